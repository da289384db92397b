package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 *@~Japanese
 * サーバから応答を受けるためのリスナ.
 *
 *@~English
 * Listeners to receive response from server.
 *
 *@~
 */
public interface CommandListener extends EventListener {
	/**
	 *@~Japanese
	 * 送信完了イベントを受け取るメソッド.
	 *
	 * @param isSuccess 送信結果
	 * @param error エラー情報
	 *
	 *@~English
	 * Method for receiving send completion event.
	 *
	 * @param isSuccess Result of sending
	 * @param error Error information
	 *
	 *@~
	 */
	void onSend(boolean isSuccess, DmError error);
}
