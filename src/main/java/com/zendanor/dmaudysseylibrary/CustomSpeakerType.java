/*
 * String codes for custom speaker type settings under the customSpeakerType key: single letters
 * for small, large, exist and none, and full words for the wireless types.
 */
package com.zendanor.dmaudysseylibrary;

/**
 * Constants for Custom SpeakerType.
 */
public class CustomSpeakerType {

	final static String CUSTOM_SPEAKER_TYPE = "customSpeakerType";
	final static String CUSTOM_SPEAKER_TYPE_SMALL = "S";
	final static String CUSTOM_SPEAKER_TYPE_LARGE = "L";
	final static String CUSTOM_SPEAKER_TYPE_EXIST = "E";
	final static String CUSTOM_SPEAKER_TYPE_NONE = "N";
	final static String CUSTOM_SPEAKER_TYPE_WIRELESS = "Wireless";
	final static String CUSTOM_SPEAKER_TYPE_WIRELESS_STEREO = "WirelessStereo";

}
