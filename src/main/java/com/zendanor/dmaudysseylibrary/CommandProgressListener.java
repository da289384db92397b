package com.zendanor.dmaudysseylibrary;

/**
 *CommandProgressListener
 *Abstract method for CommandProgressListener
 *@~Japanese
 * コマンドの送受信中の進捗状況をリスナーに通知するためのCallBackインターフェースを定義

 *@~English
 * Provide a CallBack interface for notifying listeners of the progress
 * of sending and receiving commands
 */
public interface CommandProgressListener {

	/**
	*@~japanese
	 * コマンド送信の進捗状況をリスナーに通知する
	 * @param isFinish true 送信完了
	 * @param progress 送信データの進捗状況を%表示に変換
	 * @param error DmError
	*@~english
	 * Notify the listener of the progress of command transmission.
	 * @param isFinish true Send completed
	 * @param progress Convert the progress status of the sent data to% display
	 * @param error DmError
	 *@~
	 */
	void onSend(boolean isFinish, float progress, DmError error);
}
