package com.zendanor.dmaudysseylibrary;

/** 
 * Speaker Presetの値を表します。
 */
public enum EnSpeakerPreset {
	/** Preset 1 */
	EnSpeakerPreset_1,
	
	/** Preset 2 */
	EnSpeakerPreset_2,
	
	/** Preset 1.A   Preset 1.B  */
	EnSpeakerPreset_Both,
	
	/** Speaker Presetを指定しない */
	EnSpeakerPreset_None,
	
	/** Speaker Presetをデュスプレイのセッティングを使用する*/
	EnSpeakerPreset_Get,
}
