/*
 * Holds the editable state of one channel pair on the config and crossover spinners: the speakers
 * it covers, the chosen configuration and crossover strings, the crossover value kept as original,
 * a previous crossover value, a subwoofer status and whether the configuration may be edited.
 * Every field is read and written through plain getters and setters.
 */
package com.zendanor.AudysseyMultEq.model;

import com.zendanor.dmaudysseylibrary.EnChannelType;

import java.util.ArrayList;

/**
 * Dataset class for Config Crossover spinners
 *
 */
public class ConfigCrossoverItem {
	
	private String channelPairName;
	
	private ArrayList<EnChannelType> speakerList;
	
	private String configurationValue;
	
	private String crossoverValue;
	
	private String crossoverOriginalValue;

	private String crossoverSmallConfigPrevValue;

	private String subwooferStatus;
	
	private boolean isConfigEditable;

	/** Constructor */
	public ConfigCrossoverItem(String channelPairName, ArrayList<EnChannelType> speakerList) {
		this.channelPairName = channelPairName;
		// Stores the caller's list reference, so later changes to that list show through
		// getSpeakerList.
		this.speakerList = speakerList;
		this.subwooferStatus = "";
		// configurationValue, crossoverValue and crossoverOriginalValue stay null until set; only
		// the subwoofer status, the editable flag and the previous crossover value get defaults
		// here.
		this.isConfigEditable = true;

		crossoverSmallConfigPrevValue = "40";
	}

	/*	 Getters and Setters 	 */
	
	public String getChannelPairName() {
		return channelPairName;
	}

	public void setChannelPairName(String channelPairName) {
		this.channelPairName = channelPairName;
	}

	public ArrayList<EnChannelType> getSpeakerList() {
		return speakerList;
	}

	public void setSpeakerList(ArrayList<EnChannelType> speakerList) {
		this.speakerList = speakerList;
	}

	public String getConfigurationValue() {
		return configurationValue;
	}

	public void setConfigurationValue(String configurationValue) {
		this.configurationValue = configurationValue;
	}

	public String getCrossoverValue() {
		return crossoverValue;
	}

	public void setCrossoverValue(String crossoverValue) {
		this.crossoverValue = crossoverValue;
	}

	public String getCrossoverOriginalValue() {
		return crossoverOriginalValue;
	}

	public void setCrossoverOriginalValue(String crossoverOriginalValue) {
		this.crossoverOriginalValue = crossoverOriginalValue;
	}

	public String getCrossoverSmallConfigPrevValue() {
		return crossoverSmallConfigPrevValue;
	}
	public void setCrossoverSmallConfigPrevValue(String crossoverSmallConfigPrevValue) {
		this.crossoverSmallConfigPrevValue = crossoverSmallConfigPrevValue;
	}

	public String getSubwooferStatus() {
		return subwooferStatus;
	}

	public void setSubwooferStatus(String subwooferStatus) {
		this.subwooferStatus = subwooferStatus;
	}

	public boolean isConfigEditable() {
		return isConfigEditable;
	}

	public void setConfigEditable(boolean isConfigEditable) {
		this.isConfigEditable = isConfigEditable;
	}
}
