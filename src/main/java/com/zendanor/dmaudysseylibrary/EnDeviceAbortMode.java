package com.zendanor.dmaudysseylibrary;

/**
 * Abort後の処理方法
 *
 */
public enum EnDeviceAbortMode {
	/** アップデート処理中止からのAbort */
	EnDeviceAbortMode_AbortOperation,
	/** キャリブレーション中止からのAbort */
	EnDeviceAbortMode_CancelCalibration,
}
