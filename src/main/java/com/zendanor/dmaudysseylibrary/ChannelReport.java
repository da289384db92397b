/*
 * Holds one channel's calibration report entry: its speaker connection state, polarity flag,
 * distance, a list of sub-reports and a response coefficient. The constructor sets all values
 * together, and each one can be replaced through its setter; the object does no checking or
 * conversion. The list is stored and returned as the same reference, so changes a caller makes to
 * it show up in the report.
 */
package com.zendanor.dmaudysseylibrary;

import java.util.List;

/**
 * Class for Individual Channels Report entry
 *
 */
public class ChannelReport {
	private EnSpeakerConnect mEnSpeakerConnect;
	private boolean mIsReversePolarity;
	private float mDistance;
	/**
	 * May be null; neither the constructor nor setSubEQHTReport checks it.
	 */
	private List <SubEQHTReport> mSubEQHTReports;
	private float mResponseCoef;

	public ChannelReport(EnSpeakerConnect enSpeakerConnect,
			boolean isReversePolarity, float distance,List <SubEQHTReport> subEQHTReport,float responseCoef ) {
		mEnSpeakerConnect = enSpeakerConnect;
		mIsReversePolarity = isReversePolarity;
		mDistance = distance;
		mSubEQHTReports = subEQHTReport;
		mResponseCoef = responseCoef;
	}
	/**
	 *
	 * @return EnSpeakerConnect
	 */
	public EnSpeakerConnect getEnSpeakerConnect() {
		return mEnSpeakerConnect;
	}
	/**
	 *
	 * @param mEnSpeakerConnect
	 */
	public void setEnSpeakerConnect(EnSpeakerConnect mEnSpeakerConnect) {
		this.mEnSpeakerConnect = mEnSpeakerConnect;
	}
	/**
	 *
	 * @return boolean
	 */
	public boolean isReversePolarity() {
		return mIsReversePolarity;
	}
	/**
	 *
	 * @param mIsReversePolarity
	 */
	public void setReversePolarity(boolean mIsReversePolarity) {
		this.mIsReversePolarity = mIsReversePolarity;
	}
	/**
	 *
	 * @return float
	 */
	public float getDistance() {
		return mDistance;
	}
	/**
	 *
	 * @param mDistance
	 */
	public void setDistance(float mDistance) {
		this.mDistance = mDistance;
	}
	/**
	 *
	 * @param subEQHTReport
	 */
	public void setSubEQHTReport(List<SubEQHTReport> subEQHTReport) {
		mSubEQHTReports = subEQHTReport;
	}
	/**
	 *
	 * @return List <SubEQHTReport> type
	 */
	public List<SubEQHTReport> getSubEQHTReport() {
		return mSubEQHTReports;
	}

	/**
	 *
	 * @param responseCoef
	 */
	public void setResponseCoef(float responseCoef) {
		mResponseCoef = responseCoef;
	}

	/**
	 *
	 * @return float type
	 */
	public float getResponseCoef() {
		return mResponseCoef;
	}
}
