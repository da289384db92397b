package com.zendanor.dmaudysseylibrary;

/**
 * 周波数特性の補正のエラーコード
 */
public enum EnSoundCorrectionErrorCode {
	
	/** ターゲットスピーカの発見に成功 */
	EnSoundCorrectionErrorCode_Success, 	

	/** ターゲットスピーカが見つからない */
	EnSoundCorrectionErrorCode_TargetSpeakerNotFound,

	/** SWミックスインデックスエラー */
	EnSoundCorrectionErrorCode_MixSubwooferIndexError,
}
