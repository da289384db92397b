package com.zendanor.dmaudysseylibrary;

/**
 * カーブ編集のエラーコード
 */
public enum EnCurveEditorErrorCode {
	
	/** 成功 */
	EnCurveEditorErrorCode_Success,
	
	/** ターゲットチャンネルパラメータの要素が不正 */ 
	EnCurveEditorErrorCode_TargetChannelsInvalidItem,
	
	/** ターゲットスピーカが見つからない */
	EnCurveEditorErrorCode_TargetSpeakerNotFound,
	
	/** SWミックスインデックスエラー */
	EnCurveEditorErrorCode_MixSubwooferIndexError,
	
	/** カスタムターゲットカーブポイントがBeforeAftertのデータではない */
	EnCurveEditorErrorCode_CustomTargetCurvePointsHistoryNone,
}
