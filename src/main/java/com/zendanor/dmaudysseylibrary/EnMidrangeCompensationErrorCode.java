package com.zendanor.dmaudysseylibrary;

/**
 * ミッドレンジコンペンセーションのエラーコード
 */
public enum EnMidrangeCompensationErrorCode {
	
	/** 成功 */
	EnMidrangeCompensationErrorCode_Success,
	
	/** ターゲットスピーカが見つからない */
	EnMidrangeCompensationErrorCode_TargetSpeakerNotFound,
	
	/** SWミックスインデックスエラー */
	EnMidrangeCompensationErrorCode_MixSubwooferIndexError,
}
