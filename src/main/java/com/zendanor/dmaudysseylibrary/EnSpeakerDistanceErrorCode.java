package com.zendanor.dmaudysseylibrary;

/**
 * スピーカ距離のエラーコード
 */
public enum EnSpeakerDistanceErrorCode {
	
	/** ターゲットスピーカの発見に成功 */
	EnSpeakerDistanceErrorCode_Success, 	
	
	/** ターゲットスピーカが見つからない */
	EnSpeakerDistanceErrorCode_TargetSpeakerNotFound,
	
	/** スピーカ距離エラー */
	EnSpeakerDistanceErrorCode_SpeakerDistanceError,
}
