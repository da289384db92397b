package com.zendanor.dmaudysseylibprivate.command;

/**
 * 受信コマンドクラス.
 */
public class ReceiveCommand extends Command {
    /**
     * コンストラクタ.
     *
     * @param commandName コマンド名
     *                    e.g."GET_AVRINF"
     * @param parameter   パラメータ
     */
    public ReceiveCommand(String commandName, byte[] parameter) {
        super(commandName, parameter);
        // 'R' (82) is the header the receive parser requires.
        mHeader = 'R';
    }
}
