package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/*
 * {@link com.zendanor.dmaudysseylibrary.SetCoefDataListener}
 * callback interface for setting data progress
 */

public interface SetCoefDataListener extends EventListener {
	/**
	 * Progress arrives as a float, so fractional steps can be reported.
	 */
	public void notifySetCoefDataProgress(float progress);
}
