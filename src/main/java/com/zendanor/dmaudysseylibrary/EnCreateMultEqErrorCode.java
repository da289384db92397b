package com.zendanor.dmaudysseylibrary;

/**
 * MultEQデータ生成のエラーコード
 */
public enum EnCreateMultEqErrorCode {
	
	/** 成功 */
	EnCreateMultEQErrorCode_Success,
	
	/** 構成チャンネルなし */
	EnCreateMultEQErrorCode_DetectedChannelNone,
	
	/** モデル名なし */
	EnCreateMultEQErrorCode_ModelNameEmpty,
}
