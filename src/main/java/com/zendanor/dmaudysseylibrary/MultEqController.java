/*
 * Drives a native room-equalization engine through the JNI methods declared at the end of the
 * class. create builds the engine for eight channels and picks a microphone response from the
 * receiver model name. setResponse loads a measured response, the target-curve setters shape the
 * goal, calclulate computes the correction filter, and the getMagnitude and getFilter methods copy
 * results into new arrays or lists. Besides mControllerType, which is only logged, and the static
 * tap counts, all working state sits behind the native calls, and enum choices cross as ordinal()
 * integers. For the front-right channel, three of the calls pause 300 or 500 ms before reaching
 * native code.
 */
package com.zendanor.dmaudysseylibrary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MultEqController {
	/**
	 * Set once by the constructor; in this class it is read only by a log line in
	 * getMagnitudeAfterDisplay.
	 */
	private final int  mControllerType;	
    
	MultEqController(int controllerType) {
		this.mControllerType = controllerType;
	}

	/**
	 * Returns true only for an exact, case-sensitive match against the listed model strings,
	 * except one entry matched by startsWith, so longer names beginning with it also qualify; null
	 * and any unlisted name give false, which sends create down the one-point microphone path.
	 */
	private static boolean isCirrusDSP(String modelName) {
		if (null == modelName) {
			return false;
		}
		
		if (   modelName.equals("Marantz SR6013")
			|| modelName.equals("Marantz SR6014")
			|| modelName.equals("Denon AVR-X3400H")   
			|| modelName.equals("Denon AVR-X3500H")   
			|| modelName.equals("Denon AVR-X3600H")
			|| modelName.equals("Marantz SR5013")
			|| modelName.equals("Marantz SR5014")
			|| modelName.equals("Marantz NR1608")
			|| modelName.equals("Marantz NR1609")
			|| modelName.equals("Denon AVR-X2400H")
			|| modelName.equals("Denon AVR-X2500H")
			|| modelName.equals("Denon AVR-X2600H")
			|| modelName.equals("Denon AVR-S930H")
			|| modelName.equals("Denon AVR-S940H")
			|| modelName.equals("Denon AVR-S950H")
			|| modelName.equals("Denon AVR-X1400H")
			|| modelName.equals("Denon AVR-X1500H")
			|| modelName.equals("Denon AVR-X1600H")
			|| modelName.equals("Denon AVR-S730H")
			|| modelName.equals("Denon AVR-S740H")
			|| modelName.equals("Denon AVR-S750H")
			|| modelName.equals("Marantz NR1710")
			|| modelName.equals("Marantz SR5012") 
			|| modelName.equals("*AVR-S720W") 
			|| modelName.equals("*AVR-S920W") 
			|| modelName.equals("*AVR-X1300W") 
			|| modelName.equals("*AVR-X2300W") 
			|| modelName.equals("*AVR-X3300W") 
			|| modelName.equals("*NR1607") 
			|| modelName.equals("*SR5011") 
			|| modelName.equals("Denon AVR-S960H")
			|| modelName.equals("Denon AVR-X2700H")
			|| modelName.equals("Marantz SR5015")
			|| modelName.equals("Marantz NR1711")
			|| modelName.equals("Denon AVR-S760H")
			|| modelName.equals("Denon AVR-X1700H")
			|| modelName.equals("Denon AVR-S970H")
			|| modelName.equals("Denon AVR-X2800H")
			|| modelName.equals("Marantz CINEMA 70s")
			|| modelName.equals("Marantz CINEMA 60")
			|| modelName.equals("Denon AVR-S770H")
			|| modelName.equals("Denon AVR-X1800H")
			|| modelName.startsWith("Denon AVC-X2850H")
			|| modelName.equals("Denon AVR-S980H")
			|| modelName.equals("Denon AVR-X2900H")
			|| modelName.equals("Marantz CINEMA 60 SERIES 2")
			|| modelName.equals("Marantz CINEMA 70s SERIES 2"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds the native engine with eight channels and, as the slot count, the ordinal of
	 * FilterSlotType.eMeqFilterSlot_Num, then logs the library version and sets the microphone
	 * response.
	 */
	void create(int size, String modelName) {
		int channelNummax = 8;
		JNI_create(size, channelNummax, FilterSlotType.eMeqFilterSlot_Num.ordinal());
		
		int [] version = JNI_getVersionInfo();
		// The version array needs at least four entries or this line throws
		// ArrayIndexOutOfBoundsException; for example {1,2,3,4} logs as 1.2.3.4.
		LogUtil.d("MultEQ Lib Version = " + String.format("%d.%d.%d.%d",  version[0], version[1], version[2], version[3]));

		// Listed models get the dedicated native mic call with the value 0.4; every other model,
		// including a null name, gets a one-point response of 1.0 with databW 0.
		if (MultEqController.isCirrusDSP(modelName)) {
			float databWofrCirrusDSP = 0.4f;
			JNI_setMicResponseForCirrusDSP(true, databWofrCirrusDSP );
		}
		else {
			float[] newMicResponseOne = {1.0f};
			float databW = (float) 0.0;
			JNI_setMicResponse (newMicResponseOne, newMicResponseOne.length, true, databW );
		}
	}
	
	

	void delete() {
		JNI_delete();
	}
	
	/**
	 * Looks up the response stored under targetIndex and clamps it in place, so the array held by
	 * the map is changed for any later reader too; a missing key yields null and a
	 * NullPointerException at the length log.
	 */
	void setResponse(TreeMap<Integer, float[]> map, int targetIndex, int channelType) {
		float[] responseFixed = map.get(targetIndex);
		LogUtil.d("position = " + targetIndex);
		LogUtil.d("channelIndex = " + channelType);
        LogUtil.d("data.length = " + responseFixed.length);
        for ( int i = 0; i < responseFixed.length; i++ ) {
			double fmagdB = (double)(responseFixed[i]);
			// The test is strictly greater than 10 in magnitude: 12.5 and -10.5 become
			// Float.MIN_VALUE, the smallest positive float, while 10.0 and -9.8 are kept.
			if (10.0f < Math.abs(fmagdB)) {
				responseFixed[i] = Float.MIN_VALUE;
			}
        }
		JNI_setResponse(responseFixed, responseFixed.length, targetIndex, channelType, false, true);
		
		// Every response load also fixes the display range at 20 Hz to 20 kHz with unit 0 and both
		// include flags on.
		JNI_setDisplayParameters((float)20.0, (float)20000.0, 0, true, true );
		
		
	}

	float getDistance(int channelType, int targetIndex, int distanceNum, boolean true1, boolean true2) {
		float distance = -1000.0f;
	    // The -1000 preset is always overwritten here, so the caller receives exactly what the
	    // native call returns.
	    distance = JNI_getDistance(channelType, targetIndex, distanceNum, true1, true2);
  		return distance;
	}

	float getTrim(int channelType, int targetIndex, float databW, float lfeLevel, boolean reverbProtect) {
		float result = JNI_getTrim(channelType, targetIndex, databW, lfeLevel, reverbProtect); 
		return result; 
	}

	/**
	 * Fills a new zero-initialised array of dataLength floats; targetIndex is passed in the native
	 * channelIndex position and ix2CheckCutoff in its overwrite position.
	 */
	float[] getMagnitudeBeforeDisplay(EnChannelType channelType, int targetIndex, int dataLength, boolean ix2CheckCutoff) {
		LogUtil.IN();
		
		float compToneFreqMag[] = new float [dataLength];
    	// Front-right waits 300 ms first; if that sleep is interrupted the native call is skipped,
    	// the stack trace printed, and the all-zero array returned.
    	if(EnChannelType.EnChannelType_FrontRight == channelType) {
    		try {
				Thread.sleep(300);
				JNI_getMagnitudeBeforeDisplay(targetIndex, compToneFreqMag, dataLength, ix2CheckCutoff);
			} catch (InterruptedException e) {
							e.printStackTrace();
			}
		} else {
			JNI_getMagnitudeBeforeDisplay(targetIndex, compToneFreqMag, dataLength, ix2CheckCutoff);
		}
		
		return compToneFreqMag;
	}

	/**
	 * Chooses a filtering method and FIR length from the equalization type and the subwoofer test,
	 * then asks the native engine to compute the filter for targetIndex in filterSlot. Example:
	 * EnMultEQType_MultEQXT32 on a channel whose name contains _SW gives fmSubXT32 with 22*32 =
	 * 704 taps; the same type on a satellite gives fmSatXT32 with 1024.
	 */
	void calclulate(EnChannelType channelType, FilterSlotType filterSlot, EnMultEQType multEqType, float mLfeLevel, int targetIndex) {
		boolean isSubwoofer = isSubwoofer(channelType);
		
		FilteringMethod filteringMethod = FilteringMethod.fmSatFir;
		int numberOfTaps = 0;
		LogUtil.d("enMultEQType = " + multEqType);
		switch (multEqType) {
		case EnMultEQType_MultEQ:
			if (isSubwoofer) {
				filteringMethod = FilteringMethod.fmSubAlfc;
				numberOfTaps = DfFilterTaps_MultEQSubwoofer;
			} else {
				filteringMethod = FilteringMethod.fmSatFir;
				numberOfTaps = DfFilterTaps_MultEQSatellite;
			}
			break;
		case EnMultEQType_MultEQXT:
			if (isSubwoofer) {
				filteringMethod = FilteringMethod.fmSubAlfc;
				numberOfTaps = DfFilterTaps_MultEQXTSubwoofer;
			} else {
				filteringMethod = FilteringMethod.fmSatFir;
				numberOfTaps = DfFilterTaps_MultEQXTSatellite;
			}
			break;
		case EnMultEQType_MultEQXT32:
			if (isSubwoofer) {
				filteringMethod = FilteringMethod.fmSubXT32;
				numberOfTaps = DfFilterTaps_MultEQXT32Subwoofer;
			} else {
				filteringMethod = FilteringMethod.fmSatXT32;
				numberOfTaps = DfFilterTaps_MultEQXT32Satellite;
			}
			break;
		// Any other type keeps fmSatFir and zero taps, and those values still reach JNI_calculate.
		default:
			break;
		}
    	// Front-right waits 500 ms here; an interrupt during the wait means no filter is
    	// calculated by this call.
    	if(EnChannelType.EnChannelType_FrontRight == channelType) {
    		try {
				Thread.sleep(500);
				JNI_calculate(targetIndex, filterSlot.ordinal(), filteringMethod.ordinal(), numberOfTaps, mLfeLevel, isSubwoofer);
			} catch (InterruptedException e) {
							e.printStackTrace();
			}
		} else {
			JNI_calculate (targetIndex, filterSlot.ordinal(), filteringMethod.ordinal(), numberOfTaps, mLfeLevel, isSubwoofer);
		}
	}

	
	/**
	 * Reads the post-correction magnitude for filterSlot into a new array of dataLength floats,
	 * passing the subwoofer flag derived from the channel name; the front-right pause and
	 * interrupt behaviour match calclulate, leaving the array all zeros on interrupt.
	 */
	float[] getMagnitudeAfterDisplay(EnChannelType channelType, FilterSlotType filterSlot, int dataLength, int targetIndex) {
		LogUtil.IN();
		
    	float compToneFreqMagA[] = new float [dataLength];
		boolean isSubwoofer = isSubwoofer(channelType);
    	
    	LogUtil.d("0917: mControllerType = " + mControllerType + ", " + targetIndex + ", " + dataLength);
    	if(EnChannelType.EnChannelType_FrontRight == channelType) {
    		try {
				Thread.sleep(500);
				JNI_getMagnitudeAfterDisplay (targetIndex, filterSlot.ordinal(), compToneFreqMagA, dataLength, isSubwoofer);
			} catch (InterruptedException e) {
							e.printStackTrace();
			}
		} else {
			JNI_getMagnitudeAfterDisplay (targetIndex, filterSlot.ordinal(), compToneFreqMagA, dataLength, isSubwoofer);
		}
		return compToneFreqMagA;
	}
	

	/**
	 * Always asks for channel 0 and target 0; curve types other than the three handled keep the
	 * rolloff-1 default, and a null curveType throws NullPointerException at the switch.
	 */
	float[] getMagnitudeReferenceTargetCurveDisplay(int dataLength, EnTargetCurveType curveType) {
		BaseTargetCurve baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff1;
		
		switch (curveType) {
		case EnTargetCurveType_HighFrequencyRollOff1:
			baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff1;
			break;
		case EnTargetCurveType_HighFrequencyRollOff2:
			baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff2;
			break;
		case EnTargetCurveType_Flat:	
			baseTargetCurve = BaseTargetCurve.tcFlat;
			break;
		}
		int channelType = 0;
		int targetIndex = 0; 
		float[] compToneFreqMag = new float[dataLength];
		JNI_getMagnitudeReferenceTargetCurveDisplay (channelType, targetIndex, compToneFreqMag, dataLength, baseTargetCurve.ordinal());
		return compToneFreqMag;
	}

	/**
	 * A null curveType returns without any native call; types outside the three cases fall back to
	 * rolloff 1.
	 */
	void setTargetCurve(FilterSlotType filterSlot, EnTargetCurveType curveType) {
		BaseTargetCurve baseTargetCurve;

		if (curveType == null) {
			return;
		}
		
		baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff1;
		switch (curveType) {
		case EnTargetCurveType_HighFrequencyRollOff1:
			baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff1;
			break;
		case EnTargetCurveType_HighFrequencyRollOff2:
			baseTargetCurve = BaseTargetCurve.tcHighFrequencyRolloff2;
			break;
		case EnTargetCurveType_Flat:
			baseTargetCurve = BaseTargetCurve.tcFlat;
			break;
		default:
			break;
		}
		JNI_setBaseTargetCurve (filterSlot.ordinal(), baseTargetCurve.ordinal());
	}
	

	float[] getMagnitudeTargetCurveDisplay (int dataLength, FilterSlotType filterSlot, int targetIndex  ) {
		LogUtil.IN();
		
		float compToneFreqMag[] = new float [dataLength];		
		JNI_getMagnitudeTargetCurveDisplay(targetIndex, filterSlot.ordinal(), compToneFreqMag, dataLength);
		return compToneFreqMag;
	}
	
	/**
	 * Makes the same native call as getMagnitudeTargetCurveDisplay; only the order of this
	 * method's parameters differs.
	 */
	float[] getMagnitudeOriginalTargetCurveDisplay(int dataLength, int targetIndex, FilterSlotType filterSlot) {
		LogUtil.IN();
		
		float compToneFreqMag[] = new float [dataLength];		
		JNI_getMagnitudeTargetCurveDisplay(targetIndex, filterSlot.ordinal(), compToneFreqMag, dataLength);
		return compToneFreqMag;
	}

	/**
	 * Splits the points, in list order, into parallel frequency (x) and gain (y) arrays; a null
	 * list sends two empty arrays and a count of 0, while channels must not be null because its
	 * length is read. Example: points (100, -3) and (1000, 2) send freqs {100, 1000}, gains {-3,
	 * 2} and count 2.
	 */
	void setCustomTargetCurve(int[] channels, List<CGPoint> list) {
		float[] moveablePointFreq = new float[0];
		float[] moveablePointGain = new float[0];
		int moveablePointCount = 0;
		
		if (null != list) {
			moveablePointCount = list.size();
			moveablePointFreq = new float[moveablePointCount];
			moveablePointGain = new float[moveablePointCount];
			int i = 0;
			for (CGPoint cgPoint: list) {
				moveablePointFreq[i] = cgPoint.x;
				moveablePointGain[i] = cgPoint.y;
				LogUtil.d("CNQ:  frequences, gains" + moveablePointFreq[i] + ", " + moveablePointGain[i]);
				i++;
			}
		}
		JNI_setCustomTargetCurve (channels, channels.length, moveablePointFreq, moveablePointGain, moveablePointCount);
	}

	float getCutoffFrequency(EnChannelType channelType, int targetIndex) {
		// A fresh ten-slot int array is handed to the native call as subwooferIx each time.
		int[] subwooferIx = new int[10];
		boolean isSubwoofer = isSubwoofer(channelType);
		return JNI_getCutoffFrequency(subwooferIx, targetIndex, isSubwoofer);

	}


	/**
	 * The gap flag is true only for the eight channel types listed in isDolbyElevation, and zero
	 * goes out for both the moveable-point limit and the FIR size.
	 */
	void setTargetCurveOptions(boolean manualTCI, int channelIndex, float targetRef, EnChannelType channelType, float lfeLevel, int targetIndex) {
		boolean isGapAdded = isDolbyElevation(channelType);
		int numberOfTaps = 0;
		JNI_setTargetCurveOptions (targetIndex, channelIndex, manualTCI, isGapAdded, lfeLevel, targetRef, 0, numberOfTaps);
	}

	/**
	 * Any dataLength other than 9 returns the native display copied as is; only 9 triggers the
	 * banded summary below.
	 */
	ArrayList<Float> getMagnitudeFilterDisplay(int targetIndex, FilterSlotType slotType, int dataLength) {
		LogUtil.IN();
		
		ArrayList<Float> list = new ArrayList<Float>();
		
		if (9 != dataLength) {
			float[] magnitudeFilterDisplay = new float[dataLength];
			JNI_getMagnitudeFilterDisplay(targetIndex, slotType.ordinal(), magnitudeFilterDisplay, dataLength);
			for (int i = 0; i < dataLength; i++) {
				list.add(magnitudeFilterDisplay[i]);
			}
			return list;
		}
		
		// Nine bands averaged from the 61-point display; adjacent 7-point bands share their edge point
		float[] magnitudeFilterDisplay61 = new float[61];
		JNI_getMagnitudeFilterDisplay(targetIndex, slotType.ordinal(), magnitudeFilterDisplay61, 61);
		
		// Each band is the mean of its points rounded to a whole number by Math.round, which
		// rounds halves upward: seven values of -2.5 give -2, and seven of 3.6 give 4.
		float target70Hz = 0.0f;
		for (int i = 7; i <= 13; i++) {
			target70Hz += magnitudeFilterDisplay61[i];
		}
		target70Hz /= 7.0f;
		list.add((float) Math.round(target70Hz));
		
		float target150Hz = 0.0f;
		for (int i = 13; i <= 19; i++) {
			target150Hz += magnitudeFilterDisplay61[i];
		}
		target150Hz /= 7.0f;
		list.add((float) Math.round(target150Hz));
		
		float target300Hz = 0.0f;
		for (int i = 19; i <= 25; i++) {
			target300Hz += magnitudeFilterDisplay61[i];
		}
		target300Hz /= 7.0f;
		list.add((float) Math.round(target300Hz));
		
		float target500Hz = 0.0f;
		for (int i = 25; i <= 31; i++) {
			target500Hz += magnitudeFilterDisplay61[i];
		}
		target500Hz /= 7.0f;
		list.add((float) Math.round(target500Hz));
		
		float target850Hz = 0.0f;
		for (int i = 31; i <= 37; i++) {
			target850Hz += magnitudeFilterDisplay61[i];
		}
		target850Hz /= 7.0f;
		list.add((float) Math.round(target850Hz));
		float target1400Hz = 0.0f;
		for (int i = 37; i <= 43; i++) {
			target1400Hz += magnitudeFilterDisplay61[i];
		}
		target1400Hz /= 7.0f;
		list.add((float) Math.round(target1400Hz));
		
		float target2500Hz = 0.0f;
		for (int i = 43; i <= 49; i++) {
			target2500Hz += magnitudeFilterDisplay61[i];
		}
		target2500Hz /= 7.0f;
		list.add((float) Math.round(target2500Hz));
		
		float target5500Hz = 0.0f;
		for (int i = 49; i <= 55; i++) {
			target5500Hz += magnitudeFilterDisplay61[i];
		}
		target5500Hz /= 7.0f;
		list.add((float) Math.round(target5500Hz));
		
		
		// The last band takes the five points 56 through 60 and divides by 5 instead of 7.
		float target11000Hz = 0.0f;
		for (int i = 56; i <= 60; i++) {
			target11000Hz += magnitudeFilterDisplay61[i];
		}
		target11000Hz /= 5.0f;
		list.add((float) Math.round(target11000Hz));
		
		return list;
	}
	
	/**
	 * This function gets speaker present is wireless or wired.
	 * @param speakerPresent value for wired / wireless of speaker
	 * @return If wireless, this function returns true.
	 * If wired, returns false.
	 */
	public static boolean isWirelessSpeaker(EnSpeakerConnect speakerPresent) {
		// A null argument matches neither constant, so it counts as wired.
		if (EnSpeakerConnect.EnSpeakerConnect_Wireless == speakerPresent
				|| EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == speakerPresent) {
			return true;
		}
		return false;
	}

	
	/**
	 * Reads filterLength taps for the slot and scales each by 10^-0.45, about 0.354813, rounding
	 * half away from zero to six decimals; NaN or infinite taps become 0. Example: tap 1.0 gives
	 * 0.354813 and tap -2.0 gives -0.709627.
	 */
	ArrayList<Float> getFilter(int targetIndex, FilterSlotType filterSlot, int filterLength, int channelType) {
		float[] magFilterTaps = new float[filterLength];
		JNI_getFilter (targetIndex, filterSlot.ordinal(), magFilterTaps, filterLength);
		
		ArrayList<Float> list = new ArrayList<Float>();
		float gainCorrection = -0.45f;
		int place = 6;
		for (int i = 0; i < filterLength; i++) {
			if (!Float.isNaN(magFilterTaps[i]) && !Float.isInfinite(magFilterTaps[i])) {
				BigDecimal bigDecimal = new BigDecimal(magFilterTaps[i]);
				bigDecimal = bigDecimal.multiply(new BigDecimal(Math.pow(10, gainCorrection)));
				bigDecimal = bigDecimal.setScale(place, BigDecimal.ROUND_HALF_UP);
				list.add(bigDecimal.floatValue());
			} else {
				list.add(0.0f);
			}
		}
		return list;
	}

	void computeSpecialQuadraticBezier(float[] outputData, int outNumPoints, float[] outDomain, float[] mEqGraphicTargetFreq, float[] mEqGraphicTargetDb, int numOutDomain) {
		// Logging indexes the dB array with the frequency array's indices, so mEqGraphicTargetDb
		// must be at least as long or this loop throws ArrayIndexOutOfBoundsException before the
		// native call.
		for (int i = 0; i < mEqGraphicTargetFreq.length; i++) {
			LogUtil.d("xPoints[index] = " + mEqGraphicTargetFreq[i]);
			LogUtil.d("yPoints[index] = " + mEqGraphicTargetDb[i]);
		}
		JNI_computeSpecialQuadraticBezier(outputData, outNumPoints, outDomain, mEqGraphicTargetFreq, mEqGraphicTargetDb, numOutDomain);
	}
	
	/**
	 * A channel counts as a subwoofer when its string form contains "_SW", so this depends on the
	 * constant naming; a null channelType throws NullPointerException. calclulate,
	 * getMagnitudeAfterDisplay and getCutoffFrequency use it to pick subwoofer handling.
	 */
	public boolean isSubwoofer(EnChannelType channelType) {

		boolean found = channelType.toString().contains("_SW");
		return found;
	}
	

	/**
	 * Null and every channel type outside the eight listed give false.
	 */
	boolean isDolbyElevation(EnChannelType channnelType) {
		if (channnelType == null) {
			return false;
		}
		
		boolean isGapAdded = false;
		switch (channnelType) {
		case EnChannelType_FrontDolbyLeft:
		case EnChannelType_FrontDolbyCenter:
		case EnChannelType_FrontDolbyRight:
		case EnChannelType_SurrDolbyRight:
		case EnChannelType_SBDolbyRight:
		case EnChannelType_SBDolbyCenter:
		case EnChannelType_SBDolbyLeft:
		case EnChannelType_SurrDolbyLeft:
			isGapAdded = true;
			break;
		default:
			break;
		}
		return isGapAdded;
	}
	
	private final boolean UT_WITH_G_TEST_RESPONSE = false;

	/**
	 * Non-final statics shared by every instance; calclulate reads them on each call, so
	 * reassigning one changes the FIR length for all controllers.
	 */
	static int DfFilterTaps_MultEQSubwoofer = 512;
	static int DfFilterTaps_MultEQSatellite = 128;
	static int DfFilterTaps_MultEQXTSubwoofer = 512;
	static int DfFilterTaps_MultEQXTSatellite = 512;
	static int DfFilterTaps_MultEQXT32Subwoofer = (22*32);
	static int DfFilterTaps_MultEQXT32Satellite = (32*32);

	/**
	 * Only ordinal() of these constants reaches native code, so their order fixes the integers
	 * sent; reordering or inserting constants changes what the engine receives.
	 */
	private enum BaseTargetCurve {
		tcFlat, tcHighFrequencyRolloff1, tcHighFrequencyRolloff2, tcSMPTE_202M
	}
	/**
	 * Same ordinal rule: fmSubAlfc goes out as 2 and fmSatXT32 as 5.
	 */
	private enum FilteringMethod {
		fmSatFir, fmSubFir, fmSubAlfc, fmSatMultirateXT, fmSubMultirateXT, fmSatXT32, fmSubXT32
	}

	/**
	 * Implemented in native code through JNI; the methods above are wrappers that build the
	 * arguments and buffers for them.
	 */
	private native void JNI_create(int enControllerType, int channelNummax, int slotNummax);
    private native void JNI_delete();
    private native int [] JNI_getVersionInfo();
    private native void JNI_setMicResponseForCirrusDSP(boolean enableMicCal, float databWofrCirrusDSP);
    private native boolean JNI_setMicResponse(float[] newMicResponse, int numMicCalibrationFrequencies, boolean enableMicCal, float databW);
    private native boolean JNI_setResponse(float[] freqMagdB, int dataSize, int targetIndex, int channelIndex, boolean overwrite, boolean display);
    private native boolean JNI_setDisplayParameters(float displayFreqMin, float displayFreqMax, int displayUnit, boolean includeControllers, boolean includeLeqz);
    private native boolean JNI_getMagnitudeTargetCurveDisplay(int targetIndex, int filterTarget, float [] magnitudedB, int maxDataSize);
    private native boolean JNI_setBaseTargetCurve(int filterTarget, int baseTargetCurve);
    private native boolean JNI_setCustomTargetCurve(int[] channels, int channelSize, float[] moveablePointFreq, float[] moveablePointGain, int moveablePointSize);
    private native boolean JNI_setTargetCurveOptions(int targetIndex, int channelIndex, boolean manualTCI, boolean isGapAdded, float targetRef, float lfeLevel, int maxNumberOfMoveablePoints, int maxSizeOfFIRFilters);
    private native boolean JNI_calculate(int targetIndex, int filteringTarget, int filteringMethod, int fIRFilterLength, float lfeLevel, boolean isSubwoofer);
    private native float JNI_getCutoffFrequency(int [] subwooferIx, int maxNumberOfSubwoofers, boolean isSubwoofer);
    private native float JNI_getTrim(int channelIndex, int targetIndex, float databW, float lfeLevel, boolean reverbProtect);
    private native void JNI_getMagnitudeBeforeDisplay(int channelIndex, float [] compToneFreqMag, int maxDataSize, boolean overwrite);
    private native boolean JNI_getMagnitudeAfterDisplay (int targetIndex, int filterTarget, float [] magnitudedB, int maxDataSize, boolean isSubwoofer );
    private native boolean JNI_getMagnitudeFilterDisplay(int targetIndex, int filterTarget, float [] magnitudedB, int maxDataSize);
    private native void JNI_getMagnitudeReferenceTargetCurveDisplay (int channelIndex, int targetIndex, float [] compToneFreqMag, int maxDataSize, int baseTargetCurve);
    private native void JNI_getFilter(int channelIndex, int filterTarget, float [] tapValues, int maxDataSize);
    private native int JNI_getFilterLength(int channelIndex, int filterTarget);
	private native float JNI_getDistance(int channelIndex, int unit, int mux, boolean isSetDistance, boolean DistanceType);
	private native void JNI_computeSpecialQuadraticBezier(float[] outputData, int outNumPoints, float[] outDomain, float[] xPoints, float[] yPoints, int numOutDomain);
	private native float[] JNI_getTestResponse(); 
}
