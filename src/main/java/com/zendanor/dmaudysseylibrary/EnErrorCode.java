package com.zendanor.dmaudysseylibrary;

/**
 * 通信系のエラーコード ＜列挙子＞
 *
 */
public enum EnErrorCode {
	/** レスポンスタイムアウト */
	EnErrorCode_ResponseTimeout,
		
	/** データサイズエラー */
	EnErrorCode_DataSize,

	/** チェックサムエラー */
	EnErrorCode_CheckSum,

	/** 送信コマンドのパラメータフォーマットエラー */
	EnErrorCode_ParameterFormat,
	
	/** cybinded fail, etc */
	EnErrorCode_ConnectDevice,

	/**
	 * Declaration order fixes each constant's ordinal(), so inserting a code between existing ones
	 * shifts the ordinal of every later code.
	 */
	EnErrorCode_GetDeviceInfoError,
	
	EnErrorCode_EnterCalibrationModeError,
	
	/** NeedUpdateDevice */
	EnErrorCode_NeedUpdateDevice,
	
	/** NeedUpdateApp */
	EnErrorCode_NeedUpdateApp,

	EnErrorCode_GetDeviceStatusError,
	
	/** NACKレスポンス */
	EnErrorCode_Nack,
	
	EnErrorCode_MeasuringSetPositionError,

	EnErrorCode_MeasuringStartError,
	
	/** 2ndで距離確定した */
	EnErrorCode_SpeakerNoneErrorAfter2ndPosition,
	
	/** スピーカ位相エラー */
	EnErrorCode_SpeakerPhaseError,
	
	/** iOS のみ使用 */
	EnErrorCode_AbortCanceledError,
	
	/** レスポンス有無で処理分岐したのに無応答時 */
	EnErrorCode_GetResponseError,
	
	EnErrorCode_MeasuringMicError,
	
	/** iOS のみ使用 */
	EnErrorCode_MeasuringHeadphoneError,
	
	EnErrorCode_MeasuringNoiseError,
	
	/** スピーカー距離エラー */
	EnErrorCode_SpeakerDistanceError,
	
	/** 処理中(InProgress通知) */
	EnErrorCode_InProgress,
	
	/** null parameter */
	EnErrorCode_NullParameter,

	/** IFVer error */
	EnErrorCode_IfVerError,
	
	/** ACKレスポンス */
	EnErrorCode_Ack,
	
	/** キャリブレーション中止 */
	EnErrorCode_OperationCanceled,
	
	/** 距離確定後のスピーカ接続 */
	EnErrorCode_SpeakerNoneError,
	
	/** 正常終了 */
	EnErrorCode_NoError,
	
	/** no reponse from device */
	EnErrorCode_CannotCommunication,
	
	/**
	 * Ack, InProgress and NoError also belong to this enum, so a value of this type does not by
	 * itself mean a failure.
	 */
	EnErrorCode_MeasuringBTTXError,
}
