package com.zendanor.dmaudysseylibrary;

/**
 * MultEQデータ転送のエラーコード
 */
public enum EnTransferMultEqDataError {
	
	/** 成功 */
	EnTransferMultEqDataErrorCode_Success,	
	
	/** 処理中断 */
	EnTransferMultEQDataErrorCode_OperationCanceled,
	
	/** ストリームを開く際のエラー */
	EnTransferMultEqDataErrorCode_OpenStreamError, 
	
	/** ターゲットモデルが一致しない */
	EnTransferMultEqDataErrorCode_TargetModelError, 
	
	/** カーブテーブルがAuroに対応していない */
	EnTransferMultEQDataErrorCode_TargetAuroModel, 
	
	/** CEQカーブのカレントモデル名がヘッダのモデル名に一致しない */
	EnTransferMultEQDataErrorCode_CurveAuroModel,
		
	/** パラメータ取得エラー */
	EnTransferMultEQDataErrorCode_GetDeviceInfoError,
	
	/** デバイストークンの一致件数(0or2件以上)エラー */
	EnTransferMultEQDataErrorCode__NeedUpdateDevice,
	
	/** 定数のCIFVerと取得したCIFVerが一致しない */
	EnTransferMultEQDataErrorCode__NeedUpdateApp,
	
	/** 計測モードへの変更失敗 */
	EnTransferMultEqDataErrorCode_EnterCalibrationModeError,
	
	/** セッティングデータの転送エラー */
	EnTransferMultEqDataErrorCode_SetSettingDataError,
		
	/** アプリ操作用フィルタセッティングのエラー */
	EnTransferMultEqDataErrorCode_SetDiaplyingAudysseyFilterDataError,
	
	/** CurveEditor用のフラットフィルターデータ転送エラー */
	EnTransferMultEqDataErrorCode_SetDiaplyingFlatFilterDataError,
	
	/** Flatフィルタ初期化時にIFCommand_InitializeCoefficientが返してきたRet */
	EnTransferMultEQDataErrorCode_InitializeCoefficientError,
	
	/** アプリ操作用フィルタデータの転送エラー */
	EnTransferMultEqDataErrorCode_TransferAudysseyFilterDataError,
	
	/** Flatデータの転送エラー */
	EnTransferMultEqDataErrorCode_TransferFlatFilterDataError,
	
	/** フィルタ転送終了要求時に返ってきたエラー */
	EnTransferMultEqDataErrorCode_FilterTransferCompleteError,
	
	/** フィルタライト時に返ってきたエラー */
	EnTransferMultEqDataErrorCode_WriteDspFlashError,
	
	/** 終了処理時にIFCommand_ExitCalibrationModeが返してきたRet。 */
	EnTransferMultEqDataErrorCode_ExitCalibrationModeError,
}
