/*
 * Holds the Audyssey setting values that SetSettingData reads through these getters to build the
 * JSON chunks of the SET_SETDAT command; the setters only store values, and nothing is checked or
 * converted here. Fields keep Java defaults until set, so the enums and maps stay null, and
 * SetSettingData then calls ordinal on the amp assign type and switches on the dynamic volume and
 * EQ sets, which throws on null.
 */
package com.zendanor.dmaudysseylibrary;

import java.util.LinkedHashMap;

/**
 * Setting data holding the setting value list.
 */
public class SettingData {

	// AmpAssign
	private EnDeviceStatusAmpAssignType mDeviceStatusAmpAssignType;

	/**
	 * Set by setDynamcEqReferenceLevel and sent as the plain integer AudyEqRef value.
	 */
	private int mDynamcEqReferenceLevel;
	private boolean mIsDynamicEq;
	private boolean mIsDynamicVol;
	/**
	 * These maps keep insertion order, and SetSettingData writes each one as a JSON array of
	 * one-key objects in that order.
	 */
	private LinkedHashMap<String, String> mSpeakerConfig;	
	/**
	 * Distances are sent multiplied by 100 and rounded, so 3.456 becomes 346; channel levels are
	 * multiplied by 10, so -2.5 becomes -25.
	 */
	private LinkedHashMap<String, Float> mDistance;	
	private LinkedHashMap<String, Float> mChLevel;
	/**
	 * Crossover values "U" and "F" are sent quoted, and any other value goes into the JSON
	 * unquoted, so it must be number text to keep the JSON valid.
	 */
	private LinkedHashMap<String, String> mCrossover;
	private boolean mAudysseySetupFinish;
	/**
	 * Written by both setDeviceStatusAmpAssignBin and setAmpassignBin, and returned by both
	 * getAmpAssignTypebin and getAmpassignBin.
	 */
	private String mDeviceStatusAmpAssignBin;
	private boolean mIsLfc;
	/**
	 * Written into the JSON as is, without quotes, and only when SetSettingData is run for a
	 * four-subwoofer model.
	 */
	private String mSubwooferSetup;

	private EnDynamicVolumeSet mDynamicVolumeSet;
	private boolean mMultEq;
	private EnMultEqSet mMultEqSet;
	private int mLfcLevel;
	private boolean mIsAudysseySetupFinish;

	public SettingData() {
		
	}
	
	public SettingData(String mDeviceStatusAmpAssignBin, Channel[] channels, boolean multEq, 
			boolean isLfc, boolean isDynamicVol, boolean isDynamicEq) {
		
	}
	
	public EnDeviceStatusAmpAssignType getAmpAssignType() {
		return mDeviceStatusAmpAssignType;
	}

	public String getAmpAssignTypebin() {
		return mDeviceStatusAmpAssignBin;
	}
	
	public boolean getDynamicEQ() {
		return mIsDynamicEq;
	}

	public boolean getDynamicVol() {
		return mIsDynamicVol;
	}
	
	public EnDynamicVolumeSet getDynamicVolumeSet() {
		return mDynamicVolumeSet;
	}

	public boolean getMultEQ() {
		return mMultEq;
	}

	public EnMultEqSet getMultEQSet() {
		return mMultEqSet;
	}

	public boolean getAudysseyLfc() {
		return mIsLfc;
	}

	public int getReferenceLevel() {
		return mDynamcEqReferenceLevel;
	}

	public int getAudyLfcLevel() {
		return mLfcLevel;
	}

	public String getSubwooferSetup() {
		return mSubwooferSetup;
	}
		
	/**
	 * Read for AudyFinFlg, which is sent as "Fin" when true and "NotFin" when false.
	 */
	public boolean isAudysseySetupFinish() {
		return mAudysseySetupFinish;
	}
	
	public String getAmpassignBin() {
		return mDeviceStatusAmpAssignBin;
	}
	
	/**
	 * The map passed in is stored itself, so changes the caller makes to it later show up in the
	 * data that is sent.
	 */
	void setSpeakerConfig (LinkedHashMap<String, String> spkMap) {
		mSpeakerConfig = spkMap;
	}

	public LinkedHashMap<String, String> getSpeakerConfig () {
		return mSpeakerConfig;
	}
	
	void setDistance (LinkedHashMap<String, Float> spkMap) {
		mDistance = spkMap;
	}

	public LinkedHashMap<String, Float> getDistance () {
		return mDistance;
	}
	
	void setChLevel (LinkedHashMap<String, Float> spkMap) {
		mChLevel = spkMap;
	}

	public LinkedHashMap<String, Float> getChLevel () {
		return mChLevel;
	}
	
	void setCrossover (LinkedHashMap<String, String> spkMap) {
		mCrossover = spkMap;
	}

	public LinkedHashMap<String, String> getCrossover () {
		return mCrossover;
	}
	
	public void setAudysseySetupFinish(boolean audysseySetupFinish){
		mAudysseySetupFinish = audysseySetupFinish;
	}
	
	public void setDynamcEqReferenceLevel(int uiReferenceLevelOffset){
		mDynamcEqReferenceLevel = uiReferenceLevelOffset;
	}
	
	public void setDynamicEq(boolean isDynamicEq){
		mIsDynamicEq = isDynamicEq;
	}
	
	public void setDynamicVol(boolean isDynamicVol){
		mIsDynamicVol = isDynamicVol;
	}
	
	public void setDeviceStatusAmpAssignType(EnDeviceStatusAmpAssignType mAmpAssignType){
		mDeviceStatusAmpAssignType = mAmpAssignType;
	}
	
	public void setDeviceStatusAmpAssignBin(String mAmpAssignBin){
		mDeviceStatusAmpAssignBin = mAmpAssignBin;
	}
	
	public void setMultEq (boolean multEq) {
		mMultEq = multEq;
	}
	
	public void setLfc (boolean isLfc) {
		mIsLfc = isLfc;
	}
	
	public void setAmpassignBin (String Bin) {
		mDeviceStatusAmpAssignBin = Bin;
	}
	
	public void setLfcLevel (int level) {
		mLfcLevel = level;
	}

	public void setSubwooferSetup (String setup) {
		mSubwooferSetup = setup;
	}
	
	public void setDynamicVolumeSet(EnDynamicVolumeSet dynamicVolumeSet) {
		mDynamicVolumeSet = dynamicVolumeSet;
	}
	
	public void setMultEqSet(EnMultEqSet multEqSet) {
		mMultEqSet = multEqSet;
	}
}
