/*
 * Receives raw frame bytes, turns them into a ReceiveCommand through CommandUtil, and hands the
 * result to whichever AnalyzeStrategy was set last. A single shared instance is created eagerly.
 * CommandSender.start installs a new strategy on it before each send, so a reply goes to the
 * analyzer of the most recent start call.
 */
package com.zendanor.dmaudysseylibprivate.command;

import com.zendanor.dmaudysseylibprivate.command.analyze.AnalyzeStrategy;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * コマンド受信クラス.
 */
public class CommandReceiver {
    /**
     * 自身のインスタンス.
     */
    private static CommandReceiver ourInstance = new CommandReceiver();

    /**
     * コマンド解析戦略クラス.
     */
    private AnalyzeStrategy mAnalyzeStrategy;

    /**
     * インスタンスを取得します.
     *
     * @return インスタンス
     */
    public static CommandReceiver getInstance() {
        return ourInstance;
    }

    /**
     * コンストラクタ.
     */
    private CommandReceiver() {
    }

    /**
     * 解析戦略を設定します.
     *
     * @param analyzeStrategy AnalyzeStrategy
     */
    public void setAnalyzeStrategy(AnalyzeStrategy analyzeStrategy) {
        mAnalyzeStrategy = analyzeStrategy;
    }

    /**
     * データ受信時に呼び出されるメソッド.
     *
     * @param bytes 受信したデータ
     */
    public void notifyDataReceived(byte[] bytes) {
        LogUtil.d("Receive Data!!");
        String tmp = null;
        try {
            // The ASCII string is built only for the log line below; parsing works on the raw
            // bytes.
            tmp = new String(bytes, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.d(tmp);
        ReceiveCommand receiveCommand = CommandUtil.convertByteArrToReceiveCommand(bytes);
        // The converter returns null for short frames, non-'R' frames and frames whose parameter
        // size exceeds the data, and that null is passed on as is.
        analyzeCommand(receiveCommand);
        LogUtil.d("Receive bytes are converted!!");
    }

    /**
     * コマンドの解析を行うメソッド.
     *
     * @param command 解析コマンド
     */
    private void analyzeCommand(ReceiveCommand command) {
        // Without a strategy the frame is only logged and then dropped.
        if (mAnalyzeStrategy == null) {
            LogUtil.d("Please set AnalyzeStrategy!!");
            return;
        }
        mAnalyzeStrategy.analyze(command);
    }
}
