/*
 * Two callbacks: one when an SPL value for a key is obtained, one when a send completes.
 */
package com.zendanor.dmaudysseylibrary;

public interface SwLevelMatchingCommandListener {
	public void onSplFloatValueObtained(boolean isSuccess, final DmError dmError, String splKey);
	public void onSend(boolean isSuccess, final DmError dmError);
}
