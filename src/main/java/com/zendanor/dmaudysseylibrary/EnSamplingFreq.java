package com.zendanor.dmaudysseylibrary;

/**
 * サンプリング周波数
 */
public enum EnSamplingFreq {
	
	/** 32kHz */
	EnSamplingFreq_32kHz,
		
	/** 44.1kHz */
	EnSamplingFreq_441kHz,
		
	/** 48kHz */
	EnSamplingFreq_48kHz,
		
	/** 88.2kHz */
	EnSamplingFreq_882kHz,
		
	/** 96kHz */
	EnSamplingFreq_96kHz,
	
	/** サンプリング周波数の総数を表す */
	EnSamplingFreq_Max,
}
