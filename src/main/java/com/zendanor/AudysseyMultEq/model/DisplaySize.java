/*
 * Mutable width and height as floats; both are 0 until set, and no range is checked.
 */
package com.zendanor.AudysseyMultEq.model;

/**
 * Display size in pixels.
 */
public class DisplaySize {

	private float displayWidth;
	private float displayHeight;

	public float getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(float displayWidth) {
		this.displayWidth = displayWidth;
	}

	public float getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(float displayHeight) {
		this.displayHeight = displayHeight;
	}
}
