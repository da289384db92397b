package com.zendanor.dmaudysseylibrary;

/*
 * callback interface for setting data result
 */

public interface SetDatAckListener {

	/**
	 * The callback when setting the data is completed.
	 * @param isTimeout
	 * @param dmError
	 * The result of setting data is returned.
	 */
	public void notifySettingDataFin(boolean isTimeout, DmError dmError);
}
