package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 *ConnectDeviceListener
 *Abstract method for ConnectDeviceListener
 *
 *@~Japanese
 *サーバから応答を受けるためのリスナ
 *
 *@~English
 *Listeners to receive response from server.
 *
 *@~
 */
public interface ConnectDeviceListener extends EventListener {

	/**
	*@~Japanese
	 *UIからのデバイス接続イベントを受け取るメソッド
	 *@param isSuccess デバイス接続結果
	 *@param error エラーの種類
	 *
	*@~English
	 *Method to receive device connection event from UI
	 *@param isSuccess Device connection result
	 *@param error Error type
	 *
	*@~
	 */
	void onDeviceConnectedFromDeviceController(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 *UIから取得されたAVR情報を受け取るメソッド
	 *@param isSuccess deviceInfo取得結果
	 *@param error  エラーの種類
	 *
	*@~English
	 *Method to receive AVR information obtained from UI
	 *@param isSuccess Device Info acquisition result
	 *@param error  Error type
	 *
	*@~
	 */
	void onDeviceConnectedGetAVRInfoFromDeviceController(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * Audysseyモード開始結果を受け取るメソッド
	*@~English
	 * Method to receive the result of entering Audyssey mode
	*@~
	 */
	void onDeviceConnectedEnterAudysseyFromDeviceController(boolean isSuccess, DmError error);

	/**
	*@~Japanese
	 * AVRステータス取得結果を受け取るメソッド
	*@~English
	 * Method to receive the result of getting the AVR status
	*@~
	 */
	void onDeviceConnectedGetGetAVRStatusFromDeviceController(boolean isSuccess, DmError error);
}
