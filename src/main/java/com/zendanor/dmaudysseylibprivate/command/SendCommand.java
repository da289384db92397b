package com.zendanor.dmaudysseylibprivate.command;

/**
 * 送信コマンドクラス.
 */
public class SendCommand extends Command {
    /**
     * コンストラクタ.
     *
     * @param commandName コマンド名
     *                    e.g."GET_AVRINF"
     * @param parameter   パラメータ
     */
    public SendCommand(String commandName, byte[] parameter) {
        super(commandName, parameter);
        // 'T' is written as the first byte of every sent frame.
        mHeader = 'T';
    }
}
