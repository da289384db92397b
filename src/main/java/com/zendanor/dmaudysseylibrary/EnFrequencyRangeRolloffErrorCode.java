package com.zendanor.dmaudysseylibrary;

/**
 * 周波数特性ロールオフのエラーコード
 */
public enum EnFrequencyRangeRolloffErrorCode {
	
	/** ターゲットスピーカの発見に成功 */
	EnFrequencyRangeRolloffErrorCode_TargetSpeakerSuccess, 	
	
	/** ターゲットスピーカが見つからない */
	EnFrequencyRangeRolloffErrorCode_TargetSpeakerNotFound,
	
	/** SWミックスインデックスエラー */
	EnFrequencyRangeRolloffErrorCode_MixSubwooferIndexError,
}
