/*
 * Records the outcome of a received response. analyzeByte stores Ack when a payload is present and
 * NullParameter when it is null; analyze does nothing.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class GetResponseAnalyzer extends Analyzer {
    private static byte[] mResponceData;
    public  EnErrorCode mErrorCode;

    @Override
	public void analyze(ReceiveCommand receiveCommand) {
    }

	@Override
	public void analyzeByte(int responseType, EnChannelType mType, byte[] param) {
		if( param != null ) {
			setErrorCode(EnErrorCode.EnErrorCode_Ack);
			LogUtil.d("Get Response 100%");
		} else {
            //Error is parameter null
			setErrorCode(EnErrorCode.EnErrorCode_NullParameter);
		}
	}
    private void setErrorCode(EnErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Returns null until analyzeByte has run; each later call overwrites the stored value.
     */
    public EnErrorCode getErrorCode() {
        return mErrorCode;
    }
}
