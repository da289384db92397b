package com.zendanor.dmaudysseylibprivate.command;

/**
 * Base for sent and received frames; each field holds one field of the wire frame. Subclasses set
 * mHeader in their constructor.
 */
public class Command {
    /**
     * ヘッダー文字.
     */
    char mHeader;

    /**
     * サイズ.
     */
    int mSize;

    /**
     * カレントシーケンス番号.
     */
    int mCurrentSequenceNumber = 0;

    /**
     * ラストシーケンス番号.
     */
    int mLastSequenceNumber = 0;

    /**
     * コマンド名.
     */
    String mCommandName;

    /**
     * パラメータサイズ.
     */
    int mParameterSize;

    /**
     * パラメータ.
     */
    byte[] mParameter;

    /**
     * 暗号化フラグ.
     */
    int mCipher;

    /**
     * チェックサム.
     */
    int mCheckSum;

    /**
     * コンストラクタ.
     *
     * @param commandName コマンド名
     *                    e.g."GET_AVRINF"
     * @param parameter   パラメータ
     */
    public Command(String commandName, byte[] parameter) {
        mCommandName = commandName;
        // A null parameter is stored as null but counted as size 0, so a size of 0 may come with a
        // null getParameter().
        if (parameter == null) {
            mParameterSize = 0;
        } else {
            mParameterSize = parameter.length;
        }
        mParameter = parameter;
        // Cipher 0 means not encrypted. On receive, CommandUtil overwrites this with the frame's
        // cipher byte.
        mCipher = 0;
    }

    /**
     * ヘッダー文字を取得します.
     *
     * @return ヘッダー文字
     */
    char getHeader() {
        return mHeader;
    }

    /**
     * ヘッダー文字を設定します.
     *
     * @param header ヘッダー文字
     */
    void setHeader(char header) {
        this.mHeader = header;
    }

    /**
     * サイズを取得します.
     *
     * @return サイズ
     */
    int getSize() {
        return mSize;
    }

    /**
     * サイズを設定します.
     *
     * @param size サイズ
     */
    void setSize(int size) {
        // Whole frame length. On receive it is taken from the frame's two size bytes and is not
        // checked against the real array length.
        mSize = size;
    }

    /**
     * カレントシーケンス番号を設定します.
     *
     * @param mCurrentSequenceNumber カレントシーケンス番号
     */
    public void setCurrentSequenceNumber(int mCurrentSequenceNumber) {
        this.mCurrentSequenceNumber = mCurrentSequenceNumber;
    }

    /**
     * カレントシーケンス番号を取得します.
     *
     * @return カレントシーケンス番号
     */
    public int getCurrentSequenceNumber() {
        return mCurrentSequenceNumber;
    }

    /**
     * ラストシーケンス番号を設定します.
     *
     * @param mLastSequenceNumber ラストシーケンス番号
     */
    public void setLastSequenceNumber(int mLastSequenceNumber) {
        this.mLastSequenceNumber = mLastSequenceNumber;
    }

    /**
     * ラストシーケンス番号を取得します.
     *
     * @return ラストシーケンス番号
     */
    public int getLastSequenceNumber() {
        return mLastSequenceNumber;
    }

    /**
     * コマンド名を設定します.
     *
     * @param commandName コマンド名
     */
    void setCommandName(String commandName) {
        mCommandName = commandName;
    }

    /**
     * コマンド名を取得します.
     *
     * @return コマンド名
     */
    public String getCommandName() {
        return mCommandName;
    }

    /**
     * パラメータサイズを取得します.
     *
     * @return パラメータサイズ
     */
    public int getParameterSize() {
        return mParameterSize;
    }

    /**
     * パラメータサイズを設定します.
     *
     * @param parameterSize パラメータサイズ
     */
    void setParameterSize(int parameterSize) {
        // Not derived from mParameter; after setParameter the two can disagree unless this is also
        // set.
        mParameterSize = parameterSize;
    }

    /**
     * コマンドパラメータを設定します.
     *
     * @param parameter パラメータ
     */
    public void setParameter(byte[] parameter) {
        mParameter = parameter;
    }

    /**
     * コマンドパラメータを取得します.
     *
     * @return コマンドパラメータ
     */
    public byte[] getParameter() {
        return mParameter;
    }

    /**
     * 暗号化フラグを設定します.
     *
     * @param cipher 暗号化フラグ
     */
    void setCipher(int cipher) {
        mCipher = cipher;
    }

    /**
     * 暗号化フラグを取得します.
     *
     * @return 暗号化フラグ
     */
    int getCipher() {
        return mCipher;
    }

    /**
     * 暗号化されているかを判定します.
     *
     * @return 暗号化されている場合は true
     */
    public boolean isEncrypted() {
        // Any nonzero cipher value counts as encrypted, not only 1.
        if (mCipher != 0) {
            return true;
        }
        return false;
    }

    /**
     * チェックサムを取得します.
     *
     * @return チェックサム
     */
    int getCheckSum() {
        return mCheckSum;
    }

    /**
     * チェックサムを設定します.
     *
     * @param checkSum チェックサム
     */
    void setCheckSum(int checkSum) {
        mCheckSum = checkSum;
    }

}
