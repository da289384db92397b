package com.zendanor.dmaudysseylibrary;

/**
 * サブウーファのレベルマッチングのエラーコード
 */
public enum EnSubwooferLevelMatchingErrorCode {
		
	/** 未サポート */
	EnSubwooferLevelMatchingErrorCode_NotSupprotLevelMatching,
		
	/** 不正値 */
	EnSubwooferLevelMatchingErrorCode_SubwooferIndexInvalidValue,
		
	/** ゲットレベルエラー */
	EnSubwooferLevelMatchingErrorCode_GetSubwooferLevelError,
		
	/** 開始エラー */
	EnSubwooferLevelMatchingErrorCode_StartLevelMatchingError,
	
	/** Mic接続不良 */
	EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError,

	/** iOSのみ使用 */
	EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError,
	
	/** 停止エラー */
	EnSubwooferLevelMatchingErrorCode_StopLevelMatchingError,
	
	//Bluetooth TX エラー
	EnSubwooferLevelMatchingErrorCode_StartLevelMatchingBTTXError,
}
