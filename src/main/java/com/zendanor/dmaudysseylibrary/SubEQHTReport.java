/*
 * Carries one subwoofer's report values: its speaker-connect state, whether its polarity is
 * reversed, and its trim and delay adjustments. The constructor sets all four fields and each has
 * a getter and a setter, so the object can be changed after it is built. The fields are
 * package-private, so code in this package can also write them directly.
 */
package com.zendanor.dmaudysseylibrary;

public class SubEQHTReport {
	EnSpeakerConnect mEnSpeakerConnect;
	boolean mIsReversePolarity;
	float mTrimAdjust;
	float mDelayAdjust;
	
	public SubEQHTReport(EnSpeakerConnect enSpeakerConnect, boolean isReversePolarity, float trimAdjust, float delayAdjust) {
		this.mEnSpeakerConnect = enSpeakerConnect;
		this.mIsReversePolarity = isReversePolarity;
		this.mTrimAdjust = trimAdjust;
		this.mDelayAdjust = delayAdjust;
	}
	
	public EnSpeakerConnect getEnSpeakerConnect() {
		return mEnSpeakerConnect;
	}
	
	public void setEnSpeakerConnect(EnSpeakerConnect enSpeakerConnect) {
		this.mEnSpeakerConnect = enSpeakerConnect;
	}
	
	public boolean getIsReversePolarity() {
		return mIsReversePolarity;
	}
	
	public void setIsReversePolarity(boolean isReversePolarity) {
		this.mIsReversePolarity = isReversePolarity;
	}
	
	public float getTrimAdjust() {
		return mTrimAdjust;
	}
	
	public void setTrimAdjust(float trimAdjust) {
		this.mTrimAdjust = trimAdjust;
	}
	
	public float getDelayAdjust() {
		return mDelayAdjust;
	}
	
	public void setDelayAdjust(float delayAdjust) {
		this.mDelayAdjust = delayAdjust;
	}
}
