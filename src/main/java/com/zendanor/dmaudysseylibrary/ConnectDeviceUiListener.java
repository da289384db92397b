package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;
import java.util.EventListener;

/**
 *ConnectDeviceUiListener
 *The ConnectDeviceUiListener abstract
 *@~Japanese
 * UIへイベントを返すリスナー

 *@~English
 * Listener to return events to UI

 *@~
 */
public interface ConnectDeviceUiListener extends EventListener {


	/**
	*@~Japanese
	 * 校正ステータス変化イベント
	 * @param calibrationStatus 校正ステータス値
	 * @param channelType 取得中のチャンネル

	*@~English
	 * Calibration status change event
	 * @param calibrationStatus Calibration status value
	 * @param channelType Channel being acquired

	*@~
	 */
	void onCalibrateGetResponseFromDmDevice(
			EnCalibrationStatus calibrationStatus, EnChannelType channelType, float progress, DmError error);

	/**
	*@~Japanese
	 * キャリブレーション完了イベント
	 * @param isSuccess true: 問題なし, false: エラー
	 * @param error エラー
	 *
	*@~English
	 * Calibration completion event
	 * @param isSuccess true: No error, false: error
	 * @param error error
	*@~
	 */
	void onCompleteCalibrationFromDmDevice(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * キャリブレーションキャンセルイベント
	 * @param isSuccess true: 問題なし, false: エラー
	 * @param error エラー
	 *
	*@~English
	 * Calibration cancel event
	 * @param isSuccess true: No error, false: error
	 * @param error error
	 *
	*@~
	 */
	void onCancelCalibrationFromDmDevice(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * キャンセル処理開始通知
	*@~English
	 * Notifies that the cancel task has started
	*@~
	 */
	void onDeviceConnectedStartCancelTask();

	/**
	*@~Japanese
	 * キャンセル処理終了通知
	*@~English
	 * Notifies that the cancel task has ended
	*@~
	 */
	void onDeviceConnectedEndCancelTask();

	/**
	*@~Japanese
	 * Conectionリスナー
	 * @param isSuccess 接続結果
	 * @param error  エラー情報
	*@~English
	 * Conection Listener
	 * @param isSuccess connection result
	 * @param error error information
	*@~
	 */
	void onDeviceConnectedFromDmDevice(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * AVRステータス取得結果
	*@~English
	 * Result of getting the AVR status
	*@~
	 */
	void onDeviceConnectedGetGetAVRStatusFromDmDevice(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * 校正対象の有効無効ステータス情報
	 * @param channelsSkippedStatusArray 校正対象の有効無効ステータス情報
	*@~English
	 * Enable / disable status information of calibration target
	 * @param channelsSkippedStatusArray Valid status information of calibration target
	*@~
	 */
	void onGetSpeakerSkipSettingResult(Channel[] channelsSkippedStatusArray);

	/**
	*@~Japanese
	 * Reverseとして判定されたチャンネル情報
	 * @param reverseChannelList Reverseとして判定されたチャンネル情報
	*@~English
	 * Channel information determined as reverse
	 * @param reverseChannelList Channel information determined as reverse
	*@~
	 */
	void onCalibrationReverseSpeakerNotificationFromDmDevice(ArrayList<Channel> reverseChannelList);

	/**
	*@~Japanese
	 * Noneとして判定されたチャンネル情報
	 * @param noneChannelList Noneとして判定されたチャンネル情報
	*@~English
	 * Channel information determined as None
	 * @param noneChannelList Channel information determined as None
	*@~
	 */
	void onCalibrationNoneSpeakerNotificationFromDmDevice(ArrayList<Channel> noneChannelList);
}
