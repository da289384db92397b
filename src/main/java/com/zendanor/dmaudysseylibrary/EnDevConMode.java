package com.zendanor.dmaudysseylibrary;

/**
 * 
 * 再接続時の処理タイプ ＜列挙子＞
 *
 */
public enum EnDevConMode {
	/** 接続 */
	EnDevConMode_Connect,
	/** キャリブレーション（MultEQ, Dyn） */
	EnDevConMode_Calibrate,
	/** MultEQフィルタTransfer */
	EnDevConMode_Transfer,
}
