package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 * gain is delivered along with an error code for the start request.
 */
public interface StartSwLevelMatchingListener extends EventListener {
	
	/**
	 * Event that indicates that the result of Calling Sw Level Matching starting API
	 * @param gain
	 */
	public void onNotify(float gain,EnSubwooferLevelMatchingErrorCode enSubwooferLevelMatchingErrorCode);
}
