package com.zendanor.dmaudysseylibrary;

/**
 * 
 * AVアンプの接続ステータス ＜列挙子＞
 *
 */
public enum EnConnectDeviceStatus {
	/**  機器アドレスを設定します */
	EnConnectDeviceStatus_SetDevice,	
	
	/**デバイス情報を取得します */
	EnConnectDeviceStatus_GetDeviceInfo,	
	
	/** Calibrationモードへの遷移を行う */
	EnConnectDeviceStatus_EnterCalibrationMode,
	
	/** デバイスステータス取得を行うかどうか判断する */
	EnConnectDeviceStatus_GetDeviceStatus, 
}
