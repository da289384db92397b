package com.zendanor.AudysseyMultEq.interfaces;

/**
 * Interface to get callback when File is created or cancelled
 *
 */
public interface iFileCreateCallback {
	
	/**
	 * Called when the file creation process is completed properly
	 */
	void fileCreationPrceeded();

	/**
	 * Called when the file creation process cancelled
	 */
	void fileCreationCancelled();
}
