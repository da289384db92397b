/*
 * Holds a snapshot of a device's measurement state: headphone, microphone and BT TX connection
 * flags, the amp assign type and AssignBin string, the speaker preset, the subwoofer setup, and
 * three Channel arrays. The constructor takes these values and rebuilds the incoming channel array
 * into a fixed channel-type order, keeping at most one channel per type. After that, getters and
 * setters read or replace the values; the array setters ignore null and store the array they are
 * given. The available subwoofer count is taken from the setup once, at construction, while the
 * subwoofer number is read from whichever setup is current.
 */
package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all variables that hold the Status of the Device
 *
 */
public class DeviceStatus {

	private boolean mIsMicPlugged;
	private boolean mIsHeadphonePlugged;
	private boolean mIsBTTXConnected;
	/**
	 * Measurement channels in the order built by the constructor, or whatever array
	 * setMeasurementChannels last stored; null if the constructor was given null.
	 */
	private Channel mChannelArray[];
	/**
	 * Null until setTemporaryMeasurementChannels receives a non-null array; in this class only its
	 * getter reads it.
	 */
	private Channel mTemporaryChannelArray[];
	
	private String mAssignBin;
	private EnDeviceStatusAmpAssignType mEnDeviceStatusAmpAssignType ;
	private EnSpeakerPreset mSpeakerPreset;
	private SWSetup mSubwooferSetup;
	/**
	 * Null until setNotConnectedChannelArray or setNotConnectedChannelArrayClear runs; the clear
	 * method leaves an empty array rather than null.
	 */
	private Channel mNotConnectedChannelArray[];
	/**
	 * Copied from the setup's maximum at construction and never updated afterwards, so it does not
	 * follow later calls to setSubwooferSetup.
	 */
	private int mSWCountAvailable;
	
	

	/**
	 * Creates a DeviceStatus Object
	 * 
	 * @param isHP             true if headphone is plugged
	 * @param isMic            true if microphone is plugged
	 * @param ampAssignType    Amplifier Assignment type
	 * @param assignBin        Contains AssignBin value
	 */
	
	public DeviceStatus(boolean isHP, boolean isMic, EnDeviceStatusAmpAssignType ampAssignType,
			String assignBin, Channel channelArray[],
			boolean aIsBTTXConnected, EnSpeakerPreset aSpeakerPreset,
			SWSetup aSubwooferSetup) {
		mIsBTTXConnected = aIsBTTXConnected;
		mSpeakerPreset = aSpeakerPreset;
		mIsHeadphonePlugged = isHP;
		mIsMicPlugged = isMic;
		mEnDeviceStatusAmpAssignType = ampAssignType;
		mAssignBin  = assignBin;
		mSubwooferSetup = aSubwooferSetup;
		// aSubwooferSetup must be non-null here, because its getMaxSubwoofer result is read at
		// once.
		mSWCountAvailable = mSubwooferSetup.getMaxSubwoofer();
		/// Sort Channels here :-
		if (channelArray != null) {
			// Each listed type gets its own scan of the input, and each scan stops at the first
			// match. The result therefore holds at most one channel per listed type, and it drops
			// duplicates and any type that is not listed. Every element must be non-null, because
			// getChannelType is called on it. For example, the input [SurrLeft, FrontLeft, Center,
			// FrontLeft] becomes [first FrontLeft, Center, SurrLeft].
			List<Channel> list = new ArrayList<Channel>();
			
			// Add the first Channel of each type, in this fixed order

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_Center) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontWideRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				// Going by the type names, the right-hand surround types come next: the plain one,
				// then its A, B and C variants, followed by the surround back types from right
				// through center to left.
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrRightA) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrRightB) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrRightC) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBackRight) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBackCenter) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBackLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			// The left-hand surround types run in the reverse of the right-hand order (C, B, A,
			// then plain), so the list comes back round from the back to the front left side.
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrLeftC) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrLeftB) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrLeftA) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrLeft) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontWideLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				// Height and Dolby types follow all the types above. Right-side types are listed
				// first, and the left-side ones mirror them in reverse, turning between
				// SBDolbyRight and SBDolbyLeft.
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontHeightRight) {
					list.add(channelUnSorted);
					break;
				}
			}



			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontDolbyRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopFrontRight) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopMiddleRight) {
					list.add(channelUnSorted);
					break;
				}
			}



			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrDolbyRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopBackRight) {
					list.add(channelUnSorted);
					break;
				}
			}



			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrHeightRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_RearHeightRight) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBDolbyRight) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBDolbyLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_RearHeightLeft) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrHeightLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopBackLeft) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SurrDolbyLeft) {
					list.add(channelUnSorted);
					break;
				}
			}



			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopMiddleLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_TopFrontLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontDolbyLeft) {
					list.add(channelUnSorted);
					break;
				}
			}



			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontHeightLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				// Center height, overhead, wide-height and surround-back-height types follow the
				// mirrored group, and the two Dolby center types come last before the subwoofers.
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontHeightCenter) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_Overhead) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontHeightWideRight) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBHeightRight) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBHeightLeft) {
					list.add(channelUnSorted);
					break;
				}
			}


			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontHeightWideLeft) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_FrontDolbyCenter) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SBDolbyCenter) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				// Subwoofer types come last, so every speaker channel is placed before any
				// subwoofer channel in the result; the SWMix types close the list.
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWLFE) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWLeft2sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFront2sp) {
					list.add(channelUnSorted);
					break;
				}
			}

						
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWLeft3sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFrontLeft3sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFrontLeft4sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWRight2sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFrontRight3sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFrontRight4sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWBack2sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWFront3sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWRear3sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWBackLeft4sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWBackRight4sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWMiddle2sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWLFE2sp) {
					list.add(channelUnSorted);
					break;
				}
			}
			
						

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWLFE3sp) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWMix1) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWMix2) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWMix3) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			for (Channel channelUnSorted : channelArray) {
				if (channelUnSorted.getChannelType() == EnChannelType.EnChannelType_SWMix4) {
					list.add(channelUnSorted);
					break;
				}
			}

			
			

			// Copies the ordered list into an array of exactly its size. If no input channel
			// matched a listed type, this is an empty array, not null.
			mChannelArray = new Channel[list.size()];

			for (int i = 0; i < list.size(); i++) {
				mChannelArray[i] = list.get(i);
			}
			
		}

		
		else {
			// Reached only when channelArray is null, so the measurement channels stay null and
			// callers of getMeasurementChannels must handle that.
			mChannelArray = channelArray;
					
		}
		
	}

	EnDeviceStatusAmpAssignType getAmpAssignType() {
		return mEnDeviceStatusAmpAssignType;
	}

	String getAssignBin() {
		return mAssignBin;
	}

	
	/**
	 * Returns the stored array itself, so writes to its slots change this object's measurement
	 * channels.
	 */
	Channel[] getMeasurementChannels() {
		return mChannelArray;
	}

	/**
	 * 
	 * Sets the Value of MeasurementChannels
	 * @param aChannels
	 */
	
public 	void setMeasurementChannels(Channel aChannels[]) { 
	
	// A null argument is ignored and the previous array is kept. A non-null array is stored as
	// given and is not re-sorted into the constructor's order.
	if(aChannels != null) 	{
		mChannelArray = aChannels;
	}
}
	

/**
 * 
 * Sets the Value of Temporary MeasurementChannels
 * @param aChannels
 */



public	 void setTemporaryMeasurementChannels(Channel aChannels[]) {
	// Null is ignored, so once this field is set it cannot be set back to null through this
	// method.
	if(aChannels != null) {
		mTemporaryChannelArray = aChannels; 
	}
}



public	Channel[] getTemporaryMeasurementChannels() {
	return mTemporaryChannelArray; 
}

/**
 *  Sets the Value of Not Connected Channel Array 
 * @param aNotConnectedChannelArray
 */

public	void setNotConnectedChannelArray(Channel aNotConnectedChannelArray[]) {
	// Null is ignored here; setNotConnectedChannelArrayClear is the way to empty the array.
	if(aNotConnectedChannelArray != null) {
		mNotConnectedChannelArray = aNotConnectedChannelArray;
	}
} 


/**
 * 
 *  Clears the Value of Not Connected Channel Array 
 */

public	void setNotConnectedChannelArrayClear() {
	// Replaces any stored array with a new empty one, so getNotConnectedChannelArray returns
	// length 0 afterwards instead of null or the former entries.
	mNotConnectedChannelArray = new Channel[0];
} 


/**
 * 
 * @return Value of Not Connected Channel Array
 */
	
	
public	Channel[] getNotConnectedChannelArray() {
	// Returns null if neither setNotConnectedChannelArray with a non-null array nor the clear
	// method has run since construction.
	return mNotConnectedChannelArray;
	}







	boolean isMicPlugged() {
		return mIsMicPlugged;
	}

	/**
	 * The connection flags are plain fields with no checks, and each setter simply overwrites the
	 * value passed to the constructor.
	 */
	void setMicPlugged(boolean isMicPlugged) {
		this.mIsMicPlugged = isMicPlugged;
	}

	boolean isHeadPhonePlugged() {
		return mIsHeadphonePlugged;
	}

	/*BT*/
	boolean isBTTXConnected() {
		return mIsBTTXConnected;
	}

	void setHpPlugged(boolean isHpPlugged) {
		this.mIsHeadphonePlugged = isHpPlugged;
	}

	/*BT*/
	void setBTTXConnected(boolean isBTTXPlugged) {
		this.mIsBTTXConnected = isBTTXPlugged;
	}
	
	
	/**
	 * 
	 * @return Returns the Saved Speaker Preset Value
	 */
	public EnSpeakerPreset getSpeakerPreset() {
		return mSpeakerPreset;
	}
	
	/**
	 * Stores the Speaker Preset Value
	 * @param speakerPreset
	 */
	public void setSpeakerPreset(EnSpeakerPreset speakerPreset) {
		this.mSpeakerPreset = speakerPreset;
	}
	
	/**
	 * 
	 * @return Returns the Number of Subwoofer Value Assigned
	 */
	
	public int getSubwooferNumber() {
		// Read from the current setup on every call, so it follows setSubwooferSetup, unlike
		// getSWCountAvailable. It throws NullPointerException if the current setup is null.
		return mSubwooferSetup.getSubNum();	
		
	}
	
	/**
	 * 
	 * @return Returns the Max Subwoofer Available Value Assigned
	 */

	public int getSWCountAvailable() {
		// Returns the maximum captured in the constructor, even after setSubwooferSetup has
		// replaced the setup.
		return mSWCountAvailable; 
	}
	
	
	/**
	 * 
	 * @return Returns the Value of SubwooferSetup values
	 */
	public SWSetup getSubwooferSetup() {
		return  mSubwooferSetup;
	}
	
	/**
	 * 
	 * @param aSubwooferSetup
	 * Stores the Subwoofer Setup
	 */

	public void setSubwooferSetup(SWSetup aSubwooferSetup) {
		// Replaces the setup without recomputing mSWCountAvailable. No null check is made here,
		// and getSubwooferNumber dereferences this field.
		this.mSubwooferSetup = aSubwooferSetup;
	}
}
