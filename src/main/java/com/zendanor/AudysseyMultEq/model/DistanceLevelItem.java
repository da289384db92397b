/*
 * Holds the distance and level floats for one channel type, each read and changed through getters
 * and setters.
 */
package com.zendanor.AudysseyMultEq.model;

import com.zendanor.dmaudysseylibrary.EnChannelType;

/**
 * Dataset Class to hold Distance and Level values related to each device channel 
 *
 */
public class DistanceLevelItem {
	
	/**
	 * The channel can still be changed after construction through setChannelType.
	 */
	private EnChannelType channelType;
	private float distance;
	private float level;
		
	/**
	 * distance and level start at 0.0 until their setters are called.
	 */
	public DistanceLevelItem(EnChannelType channelType) {
		this.channelType = channelType;
	}

	 
	public EnChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(EnChannelType channelType) {
		this.channelType = channelType;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public float getLevel() {
		return level;
	}
	
	public void setLevel(float level) {
		this.level = level;
	}
}
