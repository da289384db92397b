/*
 * Holds one EnErrorCode value, set by the constructor, which callers can read and replace later.
 */
package com.zendanor.dmaudysseylibrary;

public class DmError {

    EnErrorCode mErrorCode;

    public DmError(EnErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorCode(EnErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    public EnErrorCode getErrorCode() {
        return mErrorCode;
    }
}
