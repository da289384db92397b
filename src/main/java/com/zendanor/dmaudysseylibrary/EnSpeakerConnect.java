package com.zendanor.dmaudysseylibrary;

/**
 * スピーカータイプ ＜列挙子＞
 *
 */
public enum EnSpeakerConnect {
	/** スピーカーなし */
	EnSpeakerConnect_None,
	/** small */
	EnSpeakerConnect_Small,
	/** large */
	EnSpeakerConnect_Large,
	/** exist */
	EnSpeakerConnect_Exist,
	/** Wireless */
	EnSpeakerConnect_Wireless,
	/** Wireless Stereo */
	EnSpeakerConnect_WirelessStereo,
}
