/*
 * String codes for custom crossover settings, grouped under the customCrossover key, with "F" for
 * full band and "U" for unsupported.
 */
package com.zendanor.dmaudysseylibrary;

/**
 * Constants for Custom crossover.
 */
public class CustomCrossover {

	final static String CUSTOM_CROSSOVER = "customCrossover";
	final static String CUSTOM_CROSSOVER_VALUE_40HZ = "40";
	final static String CUSTOM_CROSSOVER_VALUE_60HZ = "60";
	final static String CUSTOM_CROSSOVER_VALUE_70HZ = "70";
	final static String CUSTOM_CROSSOVER_VALUE_80HZ = "80";
	final static String CUSTOM_CROSSOVER_VALUE_90HZ = "90";
	/**
	 * From 100 Hz up, the code is the frequency's first two digits, so 150 Hz is "15"; below 100
	 * Hz it is the whole number.
	 */
	final static String CUSTOM_CROSSOVER_VALUE_100HZ = "10";
	final static String CUSTOM_CROSSOVER_VALUE_110HZ = "11";
	final static String CUSTOM_CROSSOVER_VALUE_120HZ = "12";
	final static String CUSTOM_CROSSOVER_VALUE_150HZ = "15";
	final static String CUSTOM_CROSSOVER_VALUE_180HZ = "18";
	final static String CUSTOM_CROSSOVER_VALUE_200HZ = "20";
	final static String CUSTOM_CROSSOVER_VALUE_250HZ = "25";
	final static String CUSTOM_CROSSOVER_VALUE_FULL_BAND = "F";
	final static String CUSTOM_CROSSOVER_VALUE_UNSUPPORTED = "U";

}
