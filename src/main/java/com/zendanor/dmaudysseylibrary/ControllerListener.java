package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 *ControllerListener
 *
 *@~Japanese
 *サーバから応答を受けるためのリスナ
 *DeviceController
 *
 *@~English
 *Listeners to receive response from server.
 *DeviceController
 *
 *@~
 */
public interface ControllerListener extends EventListener {

	/**
	*@~Japanese
	 * デバイス接続リスナー
	 * @param deviceInfo デバイス情報
	 * @param error エラー情報
	 *
	*@~English
	 * Device connection listener
	 * @param deviceInfo device information
	 * @param error error information
	 *
	*@~
	 */
	void onGetAVRInfoFromCommandController(DeviceInfo deviceInfo, DmError error);

	/**
	*@~Japanese
	 * デバイス接続リスナー
	 *
	 * @param isSuccess 取得結果
	 * @param deviceInfo デバイス情報
	 * @param error エラー情報
	*@~English
	 * Device connection listener
	 *
	 * @param isSuccess acquisition result
	 * @param deviceInfo device information
	 * @param error error information
	 *
	*@~
	 */
	void onGetAVRInfoFromCommandController(boolean isSuccess,DeviceInfo deviceInfo,
			DmError error);

	/**
	*@~Japanese
	 * デバイス接続リスナー
	 *
	 * @param isSuccess 取得結果
	 * @param deviceStatus デバイスステータス情報
	 * @param error エラー情報
	*@~English
	 * Device connection listener
	 *
	 * @param isSuccess acquisition result
	 * @param deviceStatus device status information
	 * @param error error information
	 *
	*@~
	 */
	void onGetAVRStatusFromCommandController(boolean isSuccess,DeviceStatus deviceStatus, DmError error);

	/**
	*@~Japanese
	 * デバイス接続リスナー
	 *
	 * @param deviceStatus デバイスステータス情報
	 * @param error エラー情報
	*@~English
	 * Device connection listener
	 *
	 * @param deviceStatus device status information
	 * @param error error information
	 *
	*@~
	 */
	void onGetAVRStatusFromCommandController(DeviceStatus deviceStatus, DmError error);

	/**
	*@~Japanese
	 * 校正ステータス変化リスナー
	 * @param status 校正ステータス
	 * @param channelType 取得中のチャンネル
	 * @param progess 取得進捗
	 *
	*@~English
	 * Calibration status change listener
	 * @param status calibration status
	 * @param channelType Channel being acquired
	 * @param progess acquisition progress
	 *
	*@~
	 */
	void onCalibrateGetResponseProgressFromCommandController(EnCalibrationStatus status, EnChannelType channelType, float progess);

	/**
	*@~Japanese
	 * 環境測定割り込み処理実行完了通知リスナー
	 * 環境測定侵入処理の実行完了通知を受け取るメソッド
	 * @param isSuccess true 送信完了
	 * @param error エラー情報
	 *
	*@~English
	 * Abnormal processing execution completion notification listener
	 * This method receives completion notification of execution of environment measurement intrusion processing.
	 * @param isSuccess true Transmission complete
	 * @param error error information
	 *
	*@~
	 */
	void onAbortOperation(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 *キャンセル処理実行完了通知リスナー
	 *@param isSuccess true 送信完了 false 失敗
	 *@param error　エラー情報
	 *
	*@~English
	 *Cancel processing execution completion notification listener
	 *@param isSuccess true Send complete or false failure
	 *@param error error information
	 *
	*@~
	 */
	void onAbortCancelOperation(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 *キャリブレーション環境測定処理実行完了通知リスナー
	 *@param isSuccess true 送信完了 false 送信失敗
	 *@param error  エラー情報
	 *
	*@~English
	 *Calibration environment measurement processing execution completion notification listener
	 * @param isSuccess true: Transmission completed, false: transmission failure
	 * @param error error information
	 *
	*@~
	 */
	void onAbortCalibrationOperation(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 *問い合わせ処理実行完了通知リスナー
	 * @param channelType チャンネルタイプ
	 * @param channelReport チャンネルリポート
	 *
	*@~English
	 *Inquiry processing execution completion notification listener
	 * @param channelType Channel type
	 * @param channelReport Channel report
	 *
	*@~
	 */
	void onChannelReportObtainedFromCommandController(EnChannelType channelType, ChannelReport channelReport);

	/**
	*@~Japanese
	 *問い合わせ処理実行完了通知リスナー
	 * @param channelType チャンネルタイプ
	 * @param speakerConnect 接続タイプ（Err_BlockedをEnSpeakerConnect_Noneに、Err_FlatをEnSpeakerConnect_Skippedとして受信）
	 *
	*@~English
	 *Inquiry processing execution completion notification listener
	 * @param channelType Channel type
	 * @param speakerConnect Connection type (receive Err_Blocked as EnSpeakerConnect_None, Err_Flat as EnSpeakerConnect_Skipped)
	 *
	*@~
	 */
	void onChannelReportSpConnectObtainedFromCommandController(EnChannelType channelType, EnSpeakerConnect speakerConnect);

	/**
	*@~Japanese
	 *問い合わせ処理実行完了通知リスナー
	 * @param channelType 処理中のチャンネルタイプ
	 *
	*@~English
	 *Inquiry processing execution completion notification listener
	 * @param channelType Channel type in progress
	 *
	*@~
	 */
	void onChannelReportInProgressObtainedFromCommandController(EnChannelType channelType);

	/**
	*@~Japanese
	 *校正データ受信完了リスナー
	 * @param startIndex 開始インデックス
	 * @param channelType チャンネルタイプ
	 * @param dataArray 受信データ
	 *
	*@~English
	 *Calibration data reception completion listener
	 * @param startIndex start index
	 * @param channelType channel type
	 * @param dataArray received data
	 *
	*@~
	 */
	void onResponseDataObtainedFromCommandController(int startIndex, EnChannelType channelType, byte[] dataArray);

	/**
	*@~Japanese
	 *環境測定割り込み処理実行完了通知リスナー
	 * @param calibrationStatus 取得する　校正ステータス
	 * @param channelType チャンネルタイプ
	 * @param progress 進捗
	 * @param error エラー情報
	 *
	*@~English
	 *Abnormal processing execution completion notification listener
	 * @param calibrationStatus The status of calibration to be acquired
	 * @param channelType channel type
	 * @param progress progress
	 * @param error error information
	 *
	*@~
	 */
	void onCalibrateGetResponseFromCommandController(EnCalibrationStatus calibrationStatus, EnChannelType channelType, float progress, DmError error);

	/**
	*@~Japanese
	 * ポジション番号設定リスナー
	 * @param isFinish true: ポジション番号設定完了, false: エラー
	 * @param error error
	 *
	*@~English
	 * Position number setting listener
	 * @param isFinish true: Position number setting completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onCalibrateSetPositionNumberFromCommandController(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * Audysseyモード開始のリスナー
	 * @param isFinish true: 送信完了, false: エラー
	 * @param error error
	 *
	*@~English
	 * Listener for entering Audyssey mode
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onEnterAudysseyFromCommandController(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 *Calibration終了フェーズのリスナー
	 * @param isFinish true:終了(Agsetup画面に戻る), false:エラー
	 * @param error error
	 *
	*@~English
	 *Listener in Calibration end phase
	 * @param isFinish true: end (return to Agsetup screen), false: error
	 * @param error error
	 *
	*@~
	 */
	void onCompleteCalibration(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * キャリブレーションキャンセル処理のリスナー
	 * @param isFinish true: 送信完了, false: エラー
	 * @param error error
	 *
	*@~English
	 * Calibration cancellation listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onCancelCalibration(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * キャリブレーションstartのリスナー
	 * @param isFinish true: 送信完了, false: エラー
	 * @param error error 
	*@~English
	 * Listener of calibration start 
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	*@~
	 */
	void onCalibrateStartChannelFromCommandController(
			boolean isFinish, DmError error, int time);

	/**
	*@~Japanese
	 * キャリブレーションモード開始のリスナー
	 * @param isFinish true: 送信完了, false: エラー
	 * @param error error
	 *
	*@~English
	 * Listener for entering calibration mode
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onEnterCalibrationMode(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * キャリブレーションモード終了のリスナー
	 * @param isFinish true: Transmission completion, false: error
	 * @param error error
	 *
	*@~English
	 * Listener for exiting calibration mode
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onExitCalibrationMode(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * レベルマッチングのプログレスリスナー
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~English
	 * Level matching progress listener
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~
	 */
	void onStartLevelMatching(float progress, DmError error);

	/**
	*@~Japanese
	 * フィルタのプログレスリスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~English
	 * Filter progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~
	 */
	void onTransferFlatFilterData(boolean isFinish, float progress, DmError error);

	/**
	*@~Japanese
	 * フィルタのプログレスリスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~English
	 * Filter progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~
	 */
	void onTransferAudysseyFilterData(boolean isFinish, float progress, DmError error);

	/**
	*@~Japanese
	 * フィルタのプログレスリスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~English
	 * Filter progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onSetAudysseyFilterDisplayingData(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * フィルタのプログレスリスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~English
	 * Filter progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onSetFlatFilterDisplayingData(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * Coefficient Initialize progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~English
	 * Coefficient Initialize Listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~
	 */
	void onInitCoefficient(boolean isFinish, float progress, DmError error);

	/**
	*@~Japanese
	 * Write DSP Flash progress listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~English
	 * Write DSP Flash Listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param progress progress value 0.0 - 1.0
	 * @param error error
	 *
	*@~
	 */
	void onWriteDspFlash(boolean isFinish, float progress, DmError error);

	/**
	*@~Japanese
	 * セッティング完了リスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~English
	 * Setting completion listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onSettingData(boolean isFinish, DmError error);

	/**
	*@~Japanese
	 * フィルタ伝送完了リスナー
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~English
	 * Filter transmission completion listener
	 * @param isFinish true: Transmission completed, false: error
	 * @param error error
	 *
	*@~
	 */
	void onFilterTransferComplete(boolean isFinish, DmError error);
}
