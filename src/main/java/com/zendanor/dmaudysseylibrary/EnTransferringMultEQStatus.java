package com.zendanor.dmaudysseylibrary;

/**
 * 
 * MultEQフィルタ転送ステータス ＜列挙子＞
 *
 */
public enum EnTransferringMultEQStatus {
	/** デバイス情報を取得します */
	EnTransferringMultEQStatus_GetDeviceInfo,

	/** デバイス設定状態を取得します */
	EnTransferringMultEQStatus_GetDeviceStatus,

	/** キャリブレーションモード変更 */
	EnTransferringMultEQStatus_EnterCalibrationMode,

	/** PrimaryのFilterを元にFlat用のFilterを計算 */
	EnTransferringMultEQStatus_CalculateFlatFilter,

	/** スペアのFilterを元にFlat用のFilterを計算 */
	EnTransferringMultEQStatus_CalculateReferenceFilter,

	/** 設定データ転送 */
	EnTransferringMultEQStatus_SetSettingData,

	/** アプリ表示用Filter(=Audyssey用)データ転送 */
	EnTransferringMultEQStatus_SetAudysseyFilterDisplayingData,

	/** アプリ表示用Filter(=Flat)データ転送 */
	EnTransferringMultEQStatus_SetFlatFilterDisplayingData,

	/** フィルタデータ転送初期化 */
	EnTransferringMultEQStatus_InitializeCoefficient,

	/** Audysseyフィルタデータ転送 */
	EnTransferringMultEQStatus_TransferAudysseyFilterData,

	/** Flatフィルタデータ転送 */
	EnTransferringMultEQStatus_TransferFlatFilterData,

	/** フィルタ転送終了処理中<br>このステータス設定中には、エラーを送る前にLibraryからの転送終了処理を行う。 */
	EnTransferringMultEQStatus_FinalizeCoefficient,

	/** フィルタ転送成功 */
	EnTransferringMultEQStatus_FilterTransferComplete,

	/** キャリブレーションモード終了 */
	EnTransferringMultEQStatus_ExitCalibrationMode,
}
