package com.zendanor.dmaudysseylibrary;

/**
 * キャリブレーション終了時の処理方法 ＜列挙子＞
 */
public enum EnDeviceExitMode {
	/** 周波数特性の補正を終了する */
	EnDeviceExitMode_CompleteCalibration,
	/** 本クラスからキャリブレーションモード終了以外の画面遷移 */
	EnDeviceExitMode_CancelCalibration,
	/** キャリブレーションモード終了 */
	EnDeviceExitMode_ExitCalibration,
}
