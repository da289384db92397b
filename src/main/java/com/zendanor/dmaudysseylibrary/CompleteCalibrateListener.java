package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 *CompleteCalibrateListener
 *@~Japanese
 *サーバから応答を受けるためのリスナ
 *
 *@~English
 *Listeners to receive response from server.
 *
 *@~
 */
public interface CompleteCalibrateListener extends EventListener {

	/**
	*@~Japanese
	 * キャリブレーション完了イベントを受け取るメソッド
	 *
	 * @param isSuccess キャリブレーション完了結果
	 * @param error  エラー情報
	 *
	*@~English
	 *Method to receive calibration completion event
	 *
	 *@param isSuccess Calibration completion result
	 *@param error  Error information
	 *
	*@~
	 */
	void onCompleteCalibration(boolean isSuccess, DmError error);

}
