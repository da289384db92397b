package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 * Reports each change in MultEq transfer state, together with the channel, the data value and any
 * error.
 */
public interface TransferMultEqListener extends EventListener {

	/**
	 * Event that tells the status of MultEq data transferring between Audyssey receiver and JAM
	 * @param enState Indicates the status of MultEq data transferring
	 * @param enChannel Indicates channel type while transferring MultEq data.
	 * @param fData Indicates received MultEq data.
	 * @param enError Indicates error while transferring MultEq data between Audyssey receiver and JAM
	 *
	 */
	public void onTransferMultEqDataStatusChanged(EnTransferMultEqDataState enState, EnChannelType enChannel, float fData, EnTransferMultEqDataError enError);
}
