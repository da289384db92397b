package com.zendanor.dmaudysseylibrary;

/**
 * スピーカのチャンネルレベルのエラーコード
 */
public enum EnSpeakerLevelErrorCode {
		
	/** ターゲットスピーカの発見に成功 */
	EnSpeakerLevelErrorCode_Success,

	/** ターゲットスピーカが見つからない */
	EnSpeakerLevelErrorCode_TargetSpeakerNotFound,
	
	/** 範囲外 */
	EnSpeakerLevelErrorCode_OutOfRange,
}
