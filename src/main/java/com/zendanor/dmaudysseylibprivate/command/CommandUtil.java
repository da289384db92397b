/*
 * Parses received 'R' frames into ReceiveCommand objects using fixed offsets for the header, size,
 * sequence numbers, ten-byte name, cipher byte and two-byte parameter size. The parameters start
 * at offset 18. convertByteArrToReceiveCommand checks the length and header, decodes the sizes,
 * then computes parameter and checksum offsets into static fields that helper methods read. Those
 * static fields, with their public getters, hold the values from the most recent successful parse;
 * every call overwrites them, so concurrent parses share one set. It also provides the single-byte
 * conversion that CommandSender uses when building frames.
 */
package com.zendanor.dmaudysseylibprivate.command;

import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * コマンドユーティリティクラス.
 */
public class CommandUtil {

    /**
     * ログキャットのタグ名.
     */
    private static final String TAG = "CommandUtil";

    /**
     * Offsets within a received frame; END indexes are inclusive, so the name spans offsets 5 to
     * 14, which is ten bytes.
     */
    private static final int INDEX_HEADER = 0;
    private static final int INDEX_START_SIZE = 1;
    private static final int INDEX_END_SIZE = 2;
    private static final int INDEX_CURRENT_SEQ_NUM = 3;
    private static final int INDEX_LAST_SEQ_NUM = 4;
    private static final int INDEX_START_COMMAND_NAME = 5;
    private static final int INDEX_END_COMMAND_NAME = 14;
    private static final int INDEX_CIPHER = 15;
    private static final int INDEX_START_PARAMETER_SIZE = 16;
    private static final int INDEX_END_PARAMETER_SIZE = 17;
    /**
     * Marks parameter offsets as absent when the parameter size is zero.
     */
    private static final int NIL = -1;
    /**
     * パラメータの始まり位置.
     */
    private static int mIndexStartParameter;

    /**
     * パラメータの終わり位置.
     */
    private static int mIndexEndParameter;

    /**
     * パラメータの長さ.
     */
    private static int mCommandLength;

    /**
     * コマンド全体の長さ.
     */
    private static int mCommandAllLength;

    /**
     * パラメータ本体.
     */
    private static byte[] mCommandParameters;

    /**
     * チェックサムの位置.
     */
    private static int mIndexCheckSum;

    /**
     * int型を、1byteのbyte配列に変換する.
     *
     * @param source 0 - 255
     * @return byte配列
     */
    public static byte[] convertIntTo1ByteArr(int source) {
        // The cast keeps only the low 8 bits, so 300 is stored as 44 and 255 as the byte -1.
        return new byte[]{(byte) source};
    }

    /**
     * Receiveするコマンドのbyte配列をreceiveCommandに変換する.
     *
     * @param bytes receiveするコマンドのbyte配列
     * @return receiveCommand
     */
    public static ReceiveCommand convertByteArrToReceiveCommand(byte[] bytes) {

        ReceiveCommand receiveCommand = null;

        // A frame needs at least 18 bytes, offsets 0 to 17, before any field can be read.
        if (bytes == null || bytes.length <= INDEX_END_PARAMETER_SIZE) {
            return null;
        }
        // ヘッダーが 'R'(82) でなければ受信コマンドではない
        if (!String.valueOf(bytes[INDEX_HEADER]).equals("82")) {
            return null;
        }

        String commandName = extractCommandName(bytes, INDEX_START_COMMAND_NAME, INDEX_END_COMMAND_NAME);

        // Read big-endian from offsets 16 and 17, e.g. 0x00 0x02 gives 2.
        int parameterSize = calc2bytesToInt(bytes[INDEX_START_PARAMETER_SIZE], bytes[INDEX_END_PARAMETER_SIZE]);
        // Rejects sizes larger than the bytes after offset 17; a 20-byte frame allows at most 2
        // parameter bytes.
        if (parameterSize > bytes.length - (INDEX_END_PARAMETER_SIZE + 1)) {
            return null;
        }
        setCommandParameterLength(parameterSize);
        // The offsets must be set before extractParameterBytes runs, because that method reads
        // them from the static fields.
        setIndexOfParameter(parameterSize);

        // With size 2 this copies offsets 18 and 19. With size 0 both offsets are NIL, so it
        // yields null rather than an empty array.
        byte[] parameterBytes = extractParameterBytes(bytes);
        setCommandPrameter(parameterBytes);

        // The total size is taken from the frame, not from bytes.length, and it is not checked
        // against it.
        int allSize = calc2bytesToInt(bytes[INDEX_START_SIZE], bytes[INDEX_END_SIZE]);
        setCommandAllLength(allSize);
        // For allSize 21 with parameters, the checksum offset is 20. With no parameters it is
        // fixed at 18.
        setIndexOfCheckSum(parameterSize, allSize - 1);

        ReceiveCommand command = new ReceiveCommand(commandName, parameterBytes);
        command.setSize(allSize);
        // Sequence numbers and cipher are read as unsigned values, so 0xFF becomes 255 rather than
        // -1.
        command.setCurrentSequenceNumber(calc1byteToInt(bytes[INDEX_CURRENT_SEQ_NUM]));
        command.setLastSequenceNumber(calc1byteToInt(bytes[INDEX_LAST_SEQ_NUM]));
        command.setCipher(calc1byteToInt(bytes[INDEX_CIPHER]));
        command.setParameterSize(parameterSize);

        return command;
    }

    /**
     * （デバッグ用）ログキャットにコマンドの内容を表示する.
     *
     * @param command レシーブコマンド
     */
    private static void printLogCatOfReceiveCommand(ReceiveCommand command) {
        LogUtil.d("header = " + command.getHeader());
        LogUtil.d("size = " + Integer.toString(command.getSize()));
        LogUtil.d("Current sequence number = " + Integer.toString(command.getCurrentSequenceNumber()));
        LogUtil.d("Last sequence number = " + Integer.toString(command.getLastSequenceNumber()));
        LogUtil.d("command name = " + command.getCommandName());
        LogUtil.d("cipher = " + Integer.toString(command.getCipher()));
        LogUtil.d("parameterSize = " + Integer.toString(command.getParameterSize()));
        LogUtil.d("checksum = " + Integer.toString(command.getCheckSum()));
    }

    /**
     * Receiveのbyte配列からparameterのbyte配列を抜き出す.
     *
     * @param bytes byte配列
     * @return パラメータのbyte配列
     */
    private static byte[] extractParameterBytes(byte[] bytes) {
        // Equal offsets occur only in the NIL case, since a nonzero size makes the end offset
        // greater than the start.
        if (mIndexStartParameter == mIndexEndParameter) {
            return null;
        }
        return Arrays.copyOfRange(bytes, mIndexStartParameter, mIndexEndParameter);
    }

    /**
     * チェックサムの位置を指定する.
     *
     * @param paramLength パラメータ長さ
     * @param nextIndex   次の位置
     */
    private static void setIndexOfCheckSum(int paramLength, int nextIndex) {
        if (paramLength == 0) {
            mIndexCheckSum = INDEX_END_PARAMETER_SIZE + 1;
        } else {
            mIndexCheckSum = nextIndex;
        }
    }

    /**
     * parameterの位置を指定する.
     *
     * @param paramSize パラメータサイズ
     */
    private static void setIndexOfParameter(int paramSize) {
        if (paramSize == 0) {
            mIndexStartParameter = NIL;
            mIndexEndParameter = NIL;
            return;
        }
        mIndexStartParameter = INDEX_END_PARAMETER_SIZE + 1;
        // The end offset is exclusive, matching Arrays.copyOfRange.
        mIndexEndParameter = mIndexStartParameter + paramSize;
    }

    /**
     * byte配列のコマンド名をbyteからStringにする.
     *
     * @param sourceByteArr 元となるbyte配列
     * @param start         始まりIndex
     * @param end           終わりIndex
     * @return 文字列
     */
    private static String extractCommandName(byte[] sourceByteArr, int start, int end) {
        // The end is inclusive, hence the plus one. Bytes outside ASCII decode to the replacement
        // character rather than failing.
        byte[] commandName = Arrays.copyOfRange(sourceByteArr, start, end + 1);
        String commandNameStr = "";
        try {
            commandNameStr = new String(commandName, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return commandNameStr;
    }

    /**
     * byte配列を2バイト固定長のIntに変換する.
     *
     * @param byteData1 配列の最初の位置
     * @param byteData2 配列の2番目の位置
     * @return 変換したint型
     */
    private static int calc2bytesToInt(byte byteData1, byte byteData2) {
        byte[] bytes = {byteData1, byteData2};
        int size = 0;
        for (int i = 0; i < 2; ++i) {
            // Masking stops sign extension, so 0x01 0x2C yields 256 + 44 = 300 rather than a
            // negative value.
            size = (size << 8) + (bytes[i] & 0xFF);
        }
        return size;
    }

    /**
     * パラメータ長さを設定する.
     *
     * @param parameterLength パラメータ長さ
     */
    private static void setCommandParameterLength(int parameterLength) {
        mCommandLength = parameterLength;
    }

    /**
     * パラメータ長さを取得する.
     *
     * @return パラメータ長さ
     */
    public static int getCommandParameterLength() {
        return mCommandLength;
    }

    /**
     * コマンドの全体長さを設定する.
     *
     * @param allLength コマンドの全体長さ
     */
    private static void setCommandAllLength(int allLength) {
        mCommandAllLength = allLength;
    }

    /**
     * コマンドの全体長さを取得する.
     *
     * @return コマンドの全体長さ
     */
    public static int getCommandAllLength() {
        return mCommandAllLength;
    }

    /**
     * パラメータを設定する.
     *
     * @param paramBytes パラメータ
     */
    private static void setCommandPrameter(byte[] paramBytes) {
        mCommandParameters = paramBytes;
    }

    /**
     * パラメータを取得する.
     *
     * @return パラメータ
     */
    public static byte[] getCommandPrameter() {
        return mCommandParameters;
    }

    /**
     * 1byteから int型に変換する.
     *
     * @param byteData 変換するbyte
     * @return int型
     */
    private static int calc1byteToInt(byte byteData) {
        // Masking maps the signed range -128 to 127 onto 0 to 255.
        int size = byteData & 0xFF;
        return size;
    }

}
