package com.zendanor.dmaudysseylibrary;

/**
 * Reports whether stopping level matching succeeded, with an error code.
 */
public interface StopSwLevelMatchingListener {
	
	/**
	 * @brief Event that indicates the result of calling Stop Level Matching API
	 * @param succeeded	Delivers the result of the operation.
	 */
	public void onNotify(boolean succeeded, EnSubwooferLevelMatchingErrorCode errorCode);

}
