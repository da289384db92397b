/*
 * Holds a speaker-calibration session in static fields that every instance shares, and drives the
 * shared mMultEqController with that data. The full unarchive parsers fill the fields from JSON,
 * create the controller and push each channel's responses, target curves and slot options, then
 * settle speaker sizes and distances; the lite parsers keep only the front left/right pair.
 * Setters for distance, level, crossover, speaker type, roll-off and custom curves edit the
 * Channel objects in mDetectedChannels and report through error-code fields that callers read
 * afterwards. Display methods turn controller magnitudes into plot points, caching
 * sound-correction curves in calculatedCurves under mCalculateLockSemaphore.
 */
package com.zendanor.dmaudysseylibrary;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MultEqData {
    /**
     * Set and returned by initWithTitle, unarchive and unarchiveLite, and created lazily by the
     * parsers when null. The fields the parsers fill are static, so this object is mostly a handle
     * to shared state.
     */
    static MultEqData mMultEqData;

    /**
     * initWithTitle creates this as a separate object, but every unarchive method points it at the
     * same object as mMultEqData. Nearly all data fields are static, so the two never hold
     * different parsed values.
     */
    static MultEqData mOriginalMultEqData;

    /**
     * One controller for all instances. Full parses call create with the channel count before any
     * setResponse, setTargetCurve or setTargetCurveOptions call. getPlotPointsOfFrontSpeakers
     * creates it and then deletes it, so later work has to create it again.
     */
    public static MultEqController mMultEqController = new MultEqController(0);

    /**
     * After a full parse, an entry's position here equals its index in the JSON "detectedChannels"
     * array and the channel index used in every controller call in this class. After a lite parse
     * it holds at most the front left and right channels.
     */
    public static Channel[] mDetectedChannels;

    private boolean mMultEq;

    /**
     * Set by initWithTitle and by the full parsers from "title". archiveTitle escapes backslashes
     * and quotes in this value and in no other field.
     */
    private static String mTitle;

    private static String mTargetModelName;

    private static String mInterfaceVersion;

    /**
     * The full parsers read this flag, and the dynamic-volume and LFC flags below it, from
     * required keys, and archiveTitle writes them back as JSON booleans. The LFC support flag
     * falls back to a derived value when its key is missing.
     */
    private static boolean mIsDynamicEq;

    private static boolean mIsDynamicVolume;

    private static boolean mIsLfcSupport;

    private static boolean mIsLfc;

    /**
     * Read from "systemDelay" and passed to the controller's getDistance whenever
     * getSpeakerDistance computes a distance instead of using a custom one.
     */
    private static int mSystemDelay;

    /**
     * Read from "adcLineup" and passed together with DfPreAmpGain to getTrim whenever
     * getSpeakerLevel computes a level.
     */
    private static float mAdcLineup;

    /**
     * Restored from the "enTargetCurveType" ordinal. The full parsers give it to the controller's
     * Ref slot, while the Flat slot always receives the flat curve type.
     */
    private static EnTargetCurveType mTargetCurveType;

    private static EnDeviceStatusAmpAssignType mAmpAssignType;

    /**
     * Raw "ampAssignInfo" text. A missing key gives an empty string, and archiveTitle writes the
     * value back without escaping.
     */
    private static String mAmpAssignBin;

    private static boolean mIsAuro;

	private static String mUpgradeInfo;

	private static float mDolbyVersion;

	/**
	 * Subwoofer count, mode and layout are optional in files. If any of the three keys is missing,
	 * the parsers set all three to 0 and N/A.
	 */
	private static int mSubwooferNum;

	private static EnSWMode mSubwooferMode;

	private static EnSWLayout mSubwooferLayout;

	/**
	 * Public and static. The full parsers set it from "enMultEQType". It feeds the lfcSupport
	 * fallback and the calclulate call that builds after-correction curves.
	 */
	public static EnMultEQType mMultEqType;
    
    /**
     * Fixed gain passed to getTrim for every computed level. It is an instance field but holds the
     * same constant on every instance.
     */
    private final float DfPreAmpGain = 34.6f;

    /**
     * Compared against a channel's roll-off rather than used as a bound. A roll-off equal to 20000
     * is sent to the controller as SETTING_FREQUENCY instead: 20000 becomes 24000, while 10000
     * passes through unchanged.
     */
    private static final float MINIMUM_FREQUENCY = 20000.0f;

    private static final float SETTING_FREQUENCY = 24000.0f;

    /**
     * A cutoff under 40 counts as full range. The parsers mark such a channel Large and pass 0.0
     * as the cutoff to setTargetCurveOptions. For example, 30 gives Large and 0.0, while 80 gives
     * Small and 80.
     */
    private final static float CUTOFF_VALUE = 40.0f;

    /**
     * Slot index passed to getDistance and getTrim, so every computed distance and level comes
     * from the reference slot.
     */
    private static final int CONTROLLER_RC = 0; // reference curve

    private static final int CONTROLLER_FC = 1; // flat curve

    /**
     * Monitor for calculatedCurves. clearCalculatedCurves and getSoundCorrectionDisplayingPoints
     * both synchronize on it, so any other code that reads or changes the list should hold it too.
     */
    public static Object mCalculateLockSemaphore = new Object();

    /**
     * Cache of magnitude arrays keyed by controller channel index and filled by
     * fetchMagnitudesForChannel. Entries stay until clearCalculatedCurves runs, whatever the
     * channels' calculated flags say.
     */
    public static ArrayList<CalculatedCurve> calculatedCurves = new ArrayList<>();
    
    /**
     * This map contains ampAssign type and the corresponding amp assign value
     */
    private final HashMap<EnDeviceStatusAmpAssignType, String> AMP_ASSIGN_MAP = new HashMap<EnDeviceStatusAmpAssignType, String>() {
        {
            // Labels sent to SettingData by createCopyForSetSettingData. An amp-assign type with
            // no entry here produces a null label. The anonymous subclass fills the map in an
            // instance initializer, so each MultEqData instance builds its own copy.
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Normal, "Normal");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone2, "Zone2");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone3, "Zone3");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Zone23, "Zone2_3");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_BiAmp, "BiAmp");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_ZoneMono, "ZoneMono");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_2chBiAmp, "2chBiAmp");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_2ch, "2ch");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontHeight, "FrontHi");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontWide, "FrontWi");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontB, "FrontB");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_9ch, "9ch");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_11ch, "11ch");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_PreAmp, "PreAmp");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_BiAmpZone2, "BiAmpZ2");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Free, "Free");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Atomos, "Atmos");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Auro3D, "Auro3D");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_TopFront, "TFront");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_TopMiddle, "TMiddle");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_FrontDolby, "FDolby");
            put(EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_SurroundDolby, "SDolby");
        }
    };

    /**
     * Both distance setters add this to a wireless speaker's stored custom distance, and
     * getSpeakerDistance subtracts it. Setting 3.4 m stores "41.27", which reads back as 3.4.
     */
    public final static float WIRELESS_OFFSET = 37.87f;

    /**
     * Outcome of the last distance call. getSpeakerDistance, setSpeakerDistance,
     * setSpeakerDistances, revertSpeakerDistance and revertSpeakerLevel all overwrite it, and
     * callers read it through getSpeakerDistanceError.
     */
    private EnSpeakerDistanceErrorCode mSpeakerDistanceError;

    /**
     * Outcome of the last getSpeakerLevel or setSpeakerLevel call, read through
     * getSpeakerLevelError.
     */
    private EnSpeakerLevelErrorCode mSpeakerLevelError;

    private EnDynamicVolumeSet mEnDynamicVolumeSet;

    private EnMultEqSet mEnMultEqSet;

    private boolean mAudyLfc;

    /**
     * Written by getSoundCorrectionDisplayingPoints. Each call starts it at TargetSpeakerNotFound,
     * and it becomes Success only when a point list is returned.
     */
    private EnSoundCorrectionErrorCode mSoundCorrectionDisplayingPointsError;

    /**
     * Shared by every curve-editor method. Several of them clear it to null first, so null means
     * the call reached no verdict, as when getTargetCurveDisplayingPoints finds no channel array.
     */
    private EnCurveEditorErrorCode mEnCurveEditorError;

    private EnMidrangeCompensationErrorCode mEnMidrangeCompensationError;

    private EnFrequencyRangeRolloffErrorCode mEnFrequencyRangeRolloffError;

    /**
     * Number of filter taps to be displayed on Smaller octave band
     */
    public static final int DfDisplayingFilterTapsSmallCount = 9;

    /**
     * Number of filter taps to be displayed on Larger octave band
     */
    public static final int DfDisplayingFilterTapsLargeCount = 61;

    /**
     * Drops every cached curve. Until this runs, fetchMagnitudesForChannel keeps returning the
     * cached array for a channel index, even after edits mark that channel for recalculation. The
     * clear holds the same lock as the reads.
     */
    public void clearCalculatedCurves() {
        synchronized (mCalculateLockSemaphore) {
            calculatedCurves.clear();
        }
    }

    /**
     * Every construction loads the three native libraries, the shared C++ runtime first.
     * System.loadLibrary ignores repeat calls for a library that is already loaded, so creating
     * several instances does not load them again.
     */
    public MultEqData() {
        System.loadLibrary("c++_shared");
        System.loadLibrary("meqNativeWrapper_Android");
        System.loadLibrary("meqNativeWrapperjniAndroid");
    }

    /**
     * Init with title.
     *
     * @param Title The Title
     * @return MultEqData
     */
    public static MultEqData initWithTitle(String Title) {
        // Unlike unarchive, this creates two distinct objects when both are null. It then resets
        // the shared static fields for a new session. mIsDynamicVolume and mMultEqType keep their
        // current values, and mDetectedChannels becomes null, so the length getters report zero
        // channels.
        if (null == mMultEqData) {
            mMultEqData = new MultEqData();
        }

        if (null == mOriginalMultEqData) {
            mOriginalMultEqData = new MultEqData();
        }

        mTitle = Title;
        mTargetModelName = null;
        mInterfaceVersion = null;
        mAmpAssignType = EnDeviceStatusAmpAssignType.EnDeviceStatusAmpAssignType_Normal;
        mDetectedChannels = null;
        mIsDynamicEq = false;
        mIsLfcSupport = false;
        mIsLfc = false;
        mSystemDelay = 0;
        mAdcLineup = 0.0f;
        mTargetCurveType = EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1;

        mAmpAssignBin = null;
        mIsAuro = false;
		mUpgradeInfo = null;
		mDolbyVersion = 0.0F;
		mSubwooferNum=0;
		mSubwooferMode = EnSWMode.EnSWMode_Na;
		mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
        return mMultEqData;
    }

    /**
     * Parse the json string from the specified settings file.
     *
     * @param strFIle StringBuffer Contains the json string
     * @return MultEqData
     */

    public static MultEqData unarchiveLite(StringBuffer strFIle) {
    	// Both references point to the parsed object. The parser returns mMultEqData itself, so a
    	// failed parse still returns the existing object, with whatever fields were set before the
    	// failure.
    	MultEqData multEqData = createMultEqFromJsonLite(strFIle);
        mMultEqData = multEqData;
        mOriginalMultEqData = multEqData;
        return multEqData;
    }
    
    
    public static MultEqData unarchiveLite(JsonReader jsonReader) {
    	MultEqData multEqData = createMultEqFromJsonLite(jsonReader);
        mMultEqData = multEqData;
        mOriginalMultEqData = multEqData;
        return multEqData;
    }

    /**
     * Reads only the target model name (null when absent or JSON null), the target curve ordinal
     * and the front channels, and leaves the controller untouched. Only JsonParseException is
     * caught. A missing "enTargetCurveType" or "detectedChannels" key throws a
     * NullPointerException that reaches the caller.
     */
    private static MultEqData createMultEqFromJsonLite(StringBuffer strFIle) {
    	LogUtil.d("CR: beginning of createMultEqFromJsonLite");
    	if (null == mMultEqData) {
            mMultEqData = new MultEqData();
        }

        if (null == mOriginalMultEqData) {
            mOriginalMultEqData = new MultEqData();
        }

    	
    	try {
    		Gson gson = new Gson();
        	// The whole buffer is parsed into a tree before any field is set, so malformed JSON is
        	// caught below with the earlier static values untouched.
        	JsonObject jsonObject = gson.fromJson(strFIle.toString(), JsonObject.class);

        	mTargetModelName = jsonObject.has("targetModelName") && !jsonObject.get("targetModelName").isJsonNull() ?
        			jsonObject.get("targetModelName").getAsString() : null;
        	// values()[n] turns the ordinal written by archiveTitle back into the enum. An ordinal
        	// outside the enum's range throws ArrayIndexOutOfBoundsException, which this method
        	// does not catch.
        	mTargetCurveType = EnTargetCurveType.values()[jsonObject.get("enTargetCurveType").getAsInt()];

        	JsonArray jsonDetectedChannelsArray = jsonObject.get("detectedChannels").getAsJsonArray();
        	List<Channel> desiredChannelList = new ArrayList<Channel>();

        	int channelsLength = jsonDetectedChannelsArray.size();
        	Channel channel = null;
        	// Each entry is unarchived before its type is known. The loop stops as soon as two
        	// front channels are kept, so entries after that are never parsed. For example, [SW,
        	// FL, C, FR, SL] keeps FL and FR and stops at index 3.
        	for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
        		channel = new Channel();

        		JsonObject jsonDetectedChannelsObj = jsonDetectedChannelsArray.get(channelIndex).getAsJsonObject();
        		if (0 == channelIndex) {
        			LogUtil.d("CR: channelIndex=0 start");
        		} else if (1 == channelIndex) {
        			LogUtil.d("CR: channelIndex=1 start");
        		}
        		channel.unarchive(jsonDetectedChannelsObj);
        		EnChannelType enChannelType = channel.getChannelType();
        		// For our purpose, no need to pick up SW and other front pairs.
        		if (EnChannelType.EnChannelType_FrontLeft == enChannelType || EnChannelType.EnChannelType_FrontRight == enChannelType) {
        				desiredChannelList.add(channel);

        				if (2 == desiredChannelList.size()) {
        					break;
        				}
        		}
        	}

        	// Positions in this reduced array are what getPlotPointsOfFrontSpeakers later uses as
        	// controller indices when it re-creates the controller.
        	Channel[] channels = desiredChannelList.toArray(new Channel[desiredChannelList.size()]);
        	mDetectedChannels = channels;

    	} catch (JsonParseException e) {
    		e.printStackTrace();
    	} 
    	LogUtil.d("CR: end of createMultEqFromJsonLite");
    	return mMultEqData;
    }
    
    
	/**
	 * Extracts the same fields as the StringBuffer variant, with three differences. A null reader
	 * leaves all state unchanged. Any exception is caught and printed, so a missing key does not
	 * reach the caller. The reader is closed in finally whether parsing succeeded or not.
	 */
	private static MultEqData createMultEqFromJsonLite(JsonReader jsonReader) {
		LogUtil.d("createMultEqFromJsonLite using JsonReader");
		if (null == mMultEqData) {
			mMultEqData = new MultEqData();
		}
		if (null == mOriginalMultEqData) {
			mOriginalMultEqData = new MultEqData();
		}
		if (jsonReader != null) {
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(jsonReader, JsonObject.class);
				mTargetModelName = jsonObject.has("targetModelName")
						&& !jsonObject.get("targetModelName").isJsonNull()
								? jsonObject.get("targetModelName").getAsString() : null;
				mTargetCurveType = EnTargetCurveType.values()[jsonObject.get("enTargetCurveType")
						.getAsInt()];

				JsonArray jsonDetectedChannelsArray = jsonObject.get("detectedChannels").getAsJsonArray();
				List<Channel> desiredChannelList = new ArrayList<>();

				int channelsLength = jsonDetectedChannelsArray.size();
				Channel channel;
				for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
					channel = new Channel();

					JsonObject jsonDetectedChannelsObj = jsonDetectedChannelsArray.get(channelIndex).getAsJsonObject();
					channel.unarchive(jsonDetectedChannelsObj);
					EnChannelType enChannelType = channel.getChannelType();
					// For our purpose, no need to pick up SW and other front pairs.
					if (EnChannelType.EnChannelType_FrontLeft == enChannelType
							|| EnChannelType.EnChannelType_FrontRight == enChannelType) {
						desiredChannelList.add(channel);

						if (2 == desiredChannelList.size()) {
							break;
						}
					}
				}

				mDetectedChannels = desiredChannelList.toArray(new Channel[desiredChannelList.size()]);

			} catch (Exception e) {
				// Catch both data type and IO errors
				e.printStackTrace();
			} finally {
				// Close the resource here
				try {
					jsonReader.close();
				} catch (Exception ignored) {
				}
			}
		}
		return mMultEqData;
	}

	/**
	 * Checks whether the frequency is at or below 20 Hz times sqrt(2).
	 *
	 * @param frequency
	 *            float
	 * @return boolean
	 */
	private static boolean minvValueDecide(float frequency) {
		// The bound is about 28.28 Hz, half an octave above 20 Hz. A point at 25 Hz counts as the
		// low edge, while one at 30 Hz does not.
		return (frequency <= (20.0f * Math.sqrt(2.0f)));
	}

	/**
	 * Checks whether the frequency is at or above 20 kHz divided by sqrt(2).
	 *
	 * @param frequency
	 *            float
	 * @return boolean
	 */
	private static boolean maxValueDecide(float frequency) {
		// The bound is about 14142 Hz, half an octave below 20 kHz. A point at 15000 Hz counts as
		// the high edge, while one at 12000 Hz does not.
		return (frequency >= (20000.0f / Math.sqrt(2.0f)));
	}

	/**
	 * Parse the json string from the specified settings file.
	 *
	 * @param strFIle
	 *            StringBuffer Contains the json string
	 * @return MultEqData
	 */
	public static MultEqData unarchive(StringBuffer strFIle) {
		// Parses through createMultEqFromJson, then points mOriginalMultEqData at the same object
		// as mMultEqData, so the two never differ afterwards.
		MultEqData multEqData = createMultEqFromJson(strFIle);
		mMultEqData = multEqData;
		mOriginalMultEqData = multEqData;
		return multEqData;
	}

	/**
	 * Parse the json from the specified stream.
	 *
	 * @param inputStream
	 *            Stream
	 * @return MultEqData
	 */
	public static MultEqData unarchive(InputStream inputStream) {
		System.out.println("unarchive data 2");

		// Same aliasing as the StringBuffer form. createMultEqFromInputStream reads the stream and
		// closes it.
		MultEqData multEqData = createMultEqFromInputStream(inputStream);
		mMultEqData = multEqData;
		mOriginalMultEqData = multEqData;
		return multEqData;
	}

	/**
	 * Full parse from a stream, in this order: header fields, controller create, target curves for
	 * both slots, per-channel responses and custom curves, then per-channel options. Options wait
	 * until mDetectedChannels is assigned because getCutoffFrequency searches that array for each
	 * channel's mirror partner. JsonParseException and IOException are printed; other exceptions
	 * reach the caller.
	 */
	private static MultEqData createMultEqFromInputStream(InputStream inputStream) {
		if (null == mMultEqData) {
			mMultEqData = new MultEqData();
		}

		if (null == mOriginalMultEqData) {
			mOriginalMultEqData = new MultEqData();
		}
		try {
			try {
				InputStreamReader isr = new InputStreamReader(inputStream);
				JsonReader jsonReader = new JsonReader(isr);
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(jsonReader, JsonObject.class);

				// These keys are required. get returns null for a missing key, so each getAs call
				// here then throws and ends the parse. The optional keys further down are guarded
				// with has.
				mTitle = jsonObject.get("title").getAsString();
				mTargetModelName = jsonObject.get("targetModelName").getAsString();
				mInterfaceVersion = jsonObject.get("interfaceVersion").getAsString();
				mIsDynamicEq = jsonObject.get("dynamicEq").getAsBoolean();
				mIsDynamicVolume = jsonObject.get("dynamicVolume").getAsBoolean();
				mIsLfc = jsonObject.get("lfc").getAsBoolean();
				mSystemDelay = jsonObject.get("systemDelay").getAsInt();
				mAdcLineup = jsonObject.get("adcLineup").getAsFloat();
				// Enums arrive as ordinals, matching what archiveTitle writes. Reordering
				// constants in these enums changes how saved files decode.
				mTargetCurveType = EnTargetCurveType.values()[jsonObject.get("enTargetCurveType").getAsInt()];
				mAmpAssignType = EnDeviceStatusAmpAssignType.values()[jsonObject.get("enAmpAssignType")
						.getAsInt()];
				// set mMultEqType
				mMultEqType = EnMultEQType.values()[jsonObject.get("enMultEQType").getAsInt()];

		        // Handle missing subwoofer values in the file gracefully
		        try {
		        	// Parsed from the element's string form, so both "2" (as archiveTitle writes
		        	// it) and a bare 2 are accepted. A missing key, a non-numeric value or a
		        	// missing mode or layout key throws into the catch below, which resets all
		        	// three subwoofer fields.
		        	mSubwooferNum = Integer.parseInt(jsonObject.get("subwooferNum").getAsString());
					LogUtil.d("DMS-99292>>subwooferNumber>>" + mSubwooferNum);
					final String strSubwooferMode = jsonObject.get("subwooferMode").getAsString();
					LogUtil.d("DMS-99292>>strSubwooferMode>>" + strSubwooferMode);
		        	// A mode string outside the three listed leaves mSubwooferMode at its previous
		        	// value instead of resetting it. The layout matching below behaves the same
		        	// way.
		        	if (strSubwooferMode.equalsIgnoreCase("N/A")) {
						mSubwooferMode = EnSWMode.EnSWMode_Na;
					} else if (strSubwooferMode.equalsIgnoreCase("Standard")) {
						mSubwooferMode = EnSWMode.EnSWMode_Standard;
					} else if (strSubwooferMode.equalsIgnoreCase("Directional")) {
						mSubwooferMode = EnSWMode.EnSWMode_Directional;
					}

					final String strSubwooferLayout = jsonObject.get("subwooferLayout").getAsString();
					LogUtil.d("DMS-99292>>strSubwooferLayout>>" + strSubwooferLayout);
					if (strSubwooferLayout.equalsIgnoreCase("N/A")) {
						mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
					} else if (strSubwooferLayout.equalsIgnoreCase("Left/Right")) {
						mSubwooferLayout = EnSWLayout.EnSWLayout_LeftRight;
					} else if (strSubwooferLayout.equalsIgnoreCase("Front/Rear")) {
						mSubwooferLayout = EnSWLayout.EnSWLayout_FrontRear;
					} else if (strSubwooferLayout.equalsIgnoreCase("FL/FR/Rear")) {
						mSubwooferLayout = EnSWLayout.EnSWLayout_FlFrRear;
					} else if (strSubwooferLayout.equalsIgnoreCase("FL/FR/RL/RR")) {
						mSubwooferLayout = EnSWLayout.EnSWLayout_FlFrRlRr;
					}
		        } catch (Exception e) {
					mSubwooferNum=0;
					mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
					mSubwooferMode = EnSWMode.EnSWMode_Na;
				}

				// Without an lfcSupport key, LFC support is derived from the MultEQ type and model.
				if (jsonObject.has("lfcSupport")) {
					mIsLfcSupport = jsonObject.get("lfcSupport").getAsBoolean();
				} else {
					// The fallback is true only when a model name is present, the type read above
					// equals the one type constant compared here and the name differs from the
					// single excluded literal. Any other type gives false.
					mIsLfcSupport = (null != mTargetModelName)
							&& (mMultEqType.equals(EnMultEQType.EnMultEQType_MultEQXT32))
							&& !(mTargetModelName.equals("*AVR-X3300W"));
				}

				// A missing key stores an empty string, so archiveTitle later writes "" rather
				// than the text null.
				if (jsonObject.has("ampAssignInfo")) {
					mAmpAssignBin = jsonObject.get("ampAssignInfo").getAsString();
				} else {
					mAmpAssignBin = "";
				}
				// auro, upgradeInfo and dolbyVersion are only written when their keys are present.
				// Otherwise they keep the previous session's value, or the initWithTitle default.
				if (jsonObject.has("auro")) {
					mIsAuro = jsonObject.get("auro").getAsBoolean();
				}

				if (jsonObject.has("upgradeInfo") && !jsonObject.get("upgradeInfo").isJsonNull()) {
					mUpgradeInfo = jsonObject.get("upgradeInfo").getAsString();
				}

				if (jsonObject.has("dolbyVersion")) {
					mDolbyVersion =jsonObject.get("dolbyVersion").getAsFloat();
				}
				JsonArray jsonDetectedChannelsArray = jsonObject.get("detectedChannels").getAsJsonArray();

				int channelsLength = jsonDetectedChannelsArray.size();

				// Must come before every other controller call in this parse. The Ref slot gets
				// the file's curve type and the Flat slot always gets the flat type.
				mMultEqController.create(channelsLength, mTargetModelName);

				mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Ref, mTargetCurveType);
				mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Flat,
						EnTargetCurveType.EnTargetCurveType_Flat);

				List<Channel> arrayList = new ArrayList<Channel>();

				Channel channelObject;
				JsonObject jsonDetectedChannelsObj;

				// Every entry is appended to arrayList, mix subwoofers included, so array
				// position, JSON index and controller channel index stay equal. Only non-mix
				// channels have responses and a custom target curve sent.
				for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
					channelObject = new Channel();

					jsonDetectedChannelsObj = jsonDetectedChannelsArray.get(channelIndex).getAsJsonObject();
					channelObject.unarchive(jsonDetectedChannelsObj);

					// Send Response data for all channels to model
					EnChannelType channelType = channelObject.getChannelType();
					if ((EnChannelType.EnChannelType_SWMix2 != channelType)
							&& (EnChannelType.EnChannelType_SWMix3 != channelType)
							&& (EnChannelType.EnChannelType_SWMix4 != channelType)) {
						TreeMap responseDataMap = channelObject.getResponseDataMap();
						// One setResponse call per key of the channel's response map, passing the
						// whole map each time. The raw TreeMap's keys are cast to Integer, so a
						// map with any other key type fails here with ClassCastException.
						for (int position : (Set<Integer>) responseDataMap.keySet()) {
							mMultEqController.setResponse(responseDataMap, position, channelIndex);
						}
						arrayList.add(channelObject);
						int[] channelIndics = { channelIndex };

						List<CGPoint> customTargetCurvePoints = channelObject.getCustomTargetCurvePoints();
						// Unlike setCustomTargetCurve, nothing is removed here. A 20 Hz point at
						// gain 0 goes in front when no point lies at or below about 28.28 Hz, and
						// a 20000 Hz point goes at the end when none lies at or above about 14142
						// Hz. So {100, 5000} becomes {20, 100, 5000, 20000}, written into the list
						// getCustomTargetCurvePoints returned.
						if ((null != customTargetCurvePoints) && (customTargetCurvePoints.size() > 0)) {
							ArrayList<Integer> lessthan20FreqIndexList = new ArrayList<Integer>();
							for (int lessThanIndex = 0; lessThanIndex < customTargetCurvePoints
									.size(); lessThanIndex++) {
								if (minvValueDecide(customTargetCurvePoints.get(lessThanIndex).x)) {
									lessthan20FreqIndexList.add(lessThanIndex);
								}
							}
							CGPoint minPoint = new CGPoint(20, 0);
							if (lessthan20FreqIndexList.size() == 0) {
								customTargetCurvePoints.add(0, minPoint);
							}

							ArrayList<Integer> morethan20kFreqIndexList = new ArrayList<Integer>();
							for (int moreThanIndex = 0; moreThanIndex < customTargetCurvePoints
									.size(); moreThanIndex++) {
								if (maxValueDecide(customTargetCurvePoints.get(moreThanIndex).x)) {
									morethan20kFreqIndexList.add(moreThanIndex);
								}
							}

							CGPoint maxPoint = new CGPoint(20000, 0);
							if (morethan20kFreqIndexList.size() == 0) {
								customTargetCurvePoints.add(maxPoint);
							}

							mMultEqController.setCustomTargetCurve(channelIndics,
									customTargetCurvePoints);
						} else {
							// Channels without custom points get a null curve, the same value
							// resetCustomTargetCurve sends to reset.
							mMultEqController.setCustomTargetCurve(channelIndics, null);
						}
					} else {
						arrayList.add(channelObject);
					}
				}

				Channel[] channels = arrayList.toArray(new Channel[arrayList.size()]);
				mDetectedChannels = channels;

				ArrayList<Float> distanceList = new ArrayList<Float>();

				// Runs only after mDetectedChannels is assigned, because getCutoffFrequency reads
				// it. Wired channels that are not subwoofers become Large for a cutoff under 40
				// and Small otherwise. Subwoofers and wireless speakers keep the connection they
				// were parsed with.
				for (int channelIndex = 0; channelIndex < mDetectedChannels.length; channelIndex++) {
					channelObject = mDetectedChannels[channelIndex];
					float cutoffFreq = getCutoffFrequency(channelObject.getChannelType(), channelIndex);

					if (!mMultEqController.isSubwoofer(channelObject.getChannelType())
							&& !MultEqController.isWirelessSpeaker(channelObject.getSpeakerConfig())) {
						// if cutoffFreq > CUTOFF_VALUE, not reflect to model
						if (CUTOFF_VALUE > cutoffFreq) {
							channelObject.getChannelReport().setEnSpeakerConnect(
									EnSpeakerConnect.EnSpeakerConnect_Large);
						} else {
							channelObject.getChannelReport().setEnSpeakerConnect(
									EnSpeakerConnect.EnSpeakerConnect_Small);
						}
					}

					// The Ref slot gets the channel's roll-off, with 20000 swapped for 24000,
					// while the Flat slot always gets 24000. Both slots get the cutoff, set to 0.0
					// when it is under 40.
					mMultEqController.setTargetCurveOptions(
							channelObject.isMidrangeCompensation(),
							FilterSlotType.eMeqFilterSlot_Ref.ordinal(),
							(MINIMUM_FREQUENCY == channelObject.getFrequencyRangeRolloff()) ? SETTING_FREQUENCY
									: channelObject.getFrequencyRangeRolloff(),
							channelObject.getChannelType(),
							(CUTOFF_VALUE > cutoffFreq) ? 0.0f : cutoffFreq, channelIndex);
					mMultEqController.setTargetCurveOptions(
							channelObject.isMidrangeCompensation(),
							FilterSlotType.eMeqFilterSlot_Flat.ordinal(), SETTING_FREQUENCY,
							channelObject.getChannelType(),
							(CUTOFF_VALUE > cutoffFreq) ? 0.0f : cutoffFreq, channelIndex);

					distanceList.add(channelObject.getChannelReport().getDistance());
				}

				// farest ends up holding the smallest report distance among all channels. get(0)
				// needs at least one detected channel.
				float farest = distanceList.get(0);
				for (int i = 1; i < channelsLength; i++) {
					farest = Math.min(farest, distanceList.get(i));
				}

				for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
					channelObject = mDetectedChannels[channelIndex];
					if ((EnChannelType.EnChannelType_SWMix2 != channelObject.getChannelType())
							&& (EnChannelType.EnChannelType_SWMix3 != channelObject
									.getChannelType())
							&& (EnChannelType.EnChannelType_SWMix4 != channelObject
									.getChannelType())) {
						// Caps each non-mix channel at farest plus
						// getMaxDistanceBtwCloseAndFarSpkr() through its custom distance only; the
						// report distance keeps the measured value. With a minimum of 2.5 and a
						// limit of 6.0, a channel at 10.0 gets custom distance "8.5".
						if (channelObject.getChannelReport().getDistance() > farest + getMaxDistanceBtwCloseAndFarSpkr()) {
							channelObject
									.setCustomDistance(String.valueOf(farest + getMaxDistanceBtwCloseAndFarSpkr()));
						}
					}
				}

				// Runs last, so it overrides the cutoff-based size set above. A front left or
				// right channel becomes Large when any subwoofer reports connection None or when
				// no subwoofer exists; otherwise it keeps its size.
				for (Channel channel : mDetectedChannels) {
					if (null != channel) {
						EnChannelType channelType = channel.getChannelType();
						if (channelType.equals(EnChannelType.EnChannelType_FrontLeft)
								|| channelType.equals(EnChannelType.EnChannelType_FrontRight)) {
							int number_Subs = 0;
							for (Channel subwoofer : mDetectedChannels) {
								if (null != subwoofer) {
									channelType = subwoofer.getChannelType();
									if (mMultEqController.isSubwoofer(channelType)) {
										if (subwoofer.getChannelReport().getEnSpeakerConnect().equals(
												EnSpeakerConnect.EnSpeakerConnect_None)) {
											channel.getChannelReport()
													.setEnSpeakerConnect(
															EnSpeakerConnect.EnSpeakerConnect_Large);
										}
										number_Subs++;
									}
								}
							}

							if (0 == number_Subs) {
								channel.getChannelReport().setEnSpeakerConnect(
										EnSpeakerConnect.EnSpeakerConnect_Large);
							}
						}
					}
				}
				// JsonReader.close also closes the InputStreamReader and the stream beneath it, so
				// the close calls that follow find them already closed. On JsonParseException
				// these lines are skipped and only inputStream is closed.
				jsonReader.close();
				isr.close();
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mMultEqData;
	}

	/**
	 * Same full parse as the stream variant, with three differences: subwooferNum is read with
	 * getAsInt, there is extra logging, and the distance cap uses a fixed 6.0 instead of
	 * getMaxDistanceBtwCloseAndFarSpkr(). Only JsonParseException is caught.
	 */
	private static MultEqData createMultEqFromJson(StringBuffer strFIle) {
		if (null == mMultEqData) {
			mMultEqData = new MultEqData();
		}

		if (null == mOriginalMultEqData) {
			mOriginalMultEqData = new MultEqData();
		}

		try {
			Gson gson = new Gson();
			JsonObject jsonObject = gson.fromJson(strFIle.toString(), JsonObject.class);

			mTitle = jsonObject.get("title").getAsString();
			mTargetModelName = jsonObject.get("targetModelName").getAsString();
			mInterfaceVersion = jsonObject.get("interfaceVersion").getAsString();
			mIsDynamicEq = jsonObject.get("dynamicEq").getAsBoolean();
			mIsDynamicVolume = jsonObject.get("dynamicVolume").getAsBoolean();
			mIsLfc = jsonObject.get("lfc").getAsBoolean();
			mSystemDelay = jsonObject.get("systemDelay").getAsInt();
			mAdcLineup = jsonObject.get("adcLineup").getAsFloat();
			mTargetCurveType = EnTargetCurveType.values()[jsonObject.get("enTargetCurveType").getAsInt()];
			mAmpAssignType = EnDeviceStatusAmpAssignType.values()[jsonObject.get("enAmpAssignType").getAsInt()];
			// set mMultEqType
			mMultEqType = EnMultEQType.values()[jsonObject.get("enMultEQType").getAsInt()];

			// Handle missing subwoofer values in the file gracefully
			try {
				// getAsInt accepts both a JSON number and a numeric string such as "2", the form
				// archiveTitle writes. A missing key throws into the catch, which resets the
				// subwoofer fields.
				mSubwooferNum = jsonObject.get("subwooferNum").getAsInt();
				LogUtil.d("DMS-99292>>subwooferNumber>>" + mSubwooferNum);
				final String strSubwooferMode = jsonObject.get("subwooferMode").getAsString();
				LogUtil.d("DMS-99292>>strSubwooferMode>>" + strSubwooferMode);
				if (strSubwooferMode.equalsIgnoreCase("N/A")) {
					mSubwooferMode = EnSWMode.EnSWMode_Na;
				} else if (strSubwooferMode.equalsIgnoreCase("Standard")) {
					mSubwooferMode = EnSWMode.EnSWMode_Standard;
				} else if (strSubwooferMode.equalsIgnoreCase("Directional")) {
					mSubwooferMode = EnSWMode.EnSWMode_Directional;
				}

				final String strSubwooferLayout = jsonObject.get("subwooferLayout").getAsString();
				LogUtil.d("DMS-99292>>strSubwooferLayout>>" + strSubwooferLayout);
				if (strSubwooferLayout.equalsIgnoreCase("N/A")) {
					mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
				} else if (strSubwooferLayout.equalsIgnoreCase("Left/Right")) {
					mSubwooferLayout = EnSWLayout.EnSWLayout_LeftRight;
				} else if (strSubwooferLayout.equalsIgnoreCase("Front/Rear")) {
					mSubwooferLayout = EnSWLayout.EnSWLayout_FrontRear;
				} else if (strSubwooferLayout.equalsIgnoreCase("FL/FR/Rear")) {
					mSubwooferLayout = EnSWLayout.EnSWLayout_FlFrRear;
				} else if (strSubwooferLayout.equalsIgnoreCase("FL/FR/RL/RR")) {
					mSubwooferLayout = EnSWLayout.EnSWLayout_FlFrRlRr;
				}
			} catch (Exception e) {
				mSubwooferNum=0;
				mSubwooferLayout = EnSWLayout.EnSWLayout_Na;
				mSubwooferMode = EnSWMode.EnSWMode_Na;
			}

			// Without an lfcSupport key, LFC support is derived from the MultEQ type and model.
			if (jsonObject.has("lfcSupport")) {
				mIsLfcSupport = jsonObject.get("lfcSupport").getAsBoolean();
			} else {
				mIsLfcSupport = (null != mTargetModelName)
						&& (mMultEqType.equals(EnMultEQType.EnMultEQType_MultEQXT32))
						&& !(mTargetModelName.equals("*AVR-X3300W"));
			}

			if (jsonObject.has("ampAssignInfo")) {
				mAmpAssignBin = jsonObject.get("ampAssignInfo").getAsString();
			} else {
				mAmpAssignBin = "";
			}
			if (jsonObject.has("auro")) {
				mIsAuro = jsonObject.get("auro").getAsBoolean();
			}

			if (jsonObject.has("upgradeInfo") && !jsonObject.get("upgradeInfo").isJsonNull()) {
				mUpgradeInfo = jsonObject.get("upgradeInfo").getAsString();
			}

			if (jsonObject.has("dolbyVersion")) {
				mDolbyVersion =jsonObject.get("dolbyVersion").getAsFloat();
			}

			JsonArray jsonDetectedChannelsArray = jsonObject.get("detectedChannels").getAsJsonArray();

			int channelsLength = jsonDetectedChannelsArray.size();

			mMultEqController.create(channelsLength, mTargetModelName);

			mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Ref, mTargetCurveType);
			mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Flat,
					EnTargetCurveType.EnTargetCurveType_Flat);

			List<Channel> arrayList = new ArrayList<Channel>();

			Channel channelObject;
			JsonObject jsonDetectedChannelsObj;

			for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
				channelObject = new Channel();

				jsonDetectedChannelsObj = jsonDetectedChannelsArray.get(channelIndex).getAsJsonObject();
				if (0 == channelIndex) {
					LogUtil.d("1004: channelIndex=0 start");
				} else if (1 == channelIndex) {
					LogUtil.d("1004: channelIndex=1 start");
				}
				channelObject.unarchive(jsonDetectedChannelsObj);
				if (0 == channelIndex) {
					LogUtil.d("1004: channelIndex=0 end");
				} else if (1 == channelIndex) {
					LogUtil.d("1004: channelIndex=1 end");
				}
				EnChannelType enChannelType = channelObject.getChannelType();
				if ((EnChannelType.EnChannelType_SWMix2 != enChannelType)
						&& (EnChannelType.EnChannelType_SWMix3 != enChannelType)
						&& (EnChannelType.EnChannelType_SWMix4 != enChannelType)) {
					// Send Response data for all channels to model
					TreeMap responseDataMap = channelObject.getResponseDataMap();
					for (int position : (Set<Integer>) responseDataMap.keySet()) {
						LogUtil.d("position = " + position);
						mMultEqController.setResponse(responseDataMap, position, channelIndex);
					}
					LogUtil.d("channelIndex, channel = " + channelIndex + channelObject);
					arrayList.add(channelObject);
					LogUtil.d("ChannelType = " + enChannelType);
					int[] channelIndics = { channelIndex };
					List<CGPoint> customTargetCurvePoints = channelObject.getCustomTargetCurvePoints();
					if ((null != customTargetCurvePoints) && (customTargetCurvePoints.size() > 0)) {
						ArrayList<Integer> lessthan20FreqIndexList = new ArrayList<Integer>();
						for (int lessThanIndex = 0; lessThanIndex < customTargetCurvePoints
								.size(); lessThanIndex++) {
							if (minvValueDecide(customTargetCurvePoints.get(lessThanIndex).x)) {
								lessthan20FreqIndexList.add(lessThanIndex);
							}
						}
						CGPoint minPoint = new CGPoint(20.0f, 0);
						if (lessthan20FreqIndexList.size() == 0) {
							customTargetCurvePoints.add(0, minPoint);
						}

						ArrayList<Integer> morethan20kFreqIndexList = new ArrayList<Integer>();
						for (int moreThanIndex = 0; moreThanIndex < customTargetCurvePoints
								.size(); moreThanIndex++) {
							if (maxValueDecide(customTargetCurvePoints.get(moreThanIndex).x)) {
								morethan20kFreqIndexList.add(moreThanIndex);
							}
						}

						CGPoint maxPoint = new CGPoint(20000.0f, 0);
						if (morethan20kFreqIndexList.size() == 0) {
							customTargetCurvePoints.add(maxPoint);
						}

						mMultEqController.setCustomTargetCurve(channelIndics,
								customTargetCurvePoints);
					} else {
						mMultEqController.setCustomTargetCurve(channelIndics, null);
					}
				} else {
					arrayList.add(channelObject);
					LogUtil.d("ChannelType = " +enChannelType);
				}
			}

			Channel[] channels = arrayList.toArray(new Channel[arrayList.size()]);
			mDetectedChannels = channels;

			ArrayList<Float> distanceList = new ArrayList<Float>();

			for (int channelIndex = 0; channelIndex < mDetectedChannels.length; channelIndex++) {
				channelObject = mDetectedChannels[channelIndex];
				LogUtil.d("1109: channel = " + channelObject);
				LogUtil.d("1109: channelIndex = " + channelIndex);
				float cutoffFreq = getCutoffFrequency(channelObject.getChannelType(), channelIndex);
				LogUtil.d("1107: cutoffFreq = " + channelIndex + ", " + cutoffFreq);
				if (!mMultEqController.isSubwoofer(channelObject.getChannelType())
						&& !MultEqController.isWirelessSpeaker(channelObject.getSpeakerConfig())) {
					// if cutoffFreq > CUTOFF_VALUE, not reflect to model
					if (CUTOFF_VALUE > cutoffFreq) {
						channelObject.getChannelReport().setEnSpeakerConnect(
								EnSpeakerConnect.EnSpeakerConnect_Large);
					} else {
						channelObject.getChannelReport().setEnSpeakerConnect(
								EnSpeakerConnect.EnSpeakerConnect_Small);
					}
				}

				mMultEqController.setTargetCurveOptions(
						channelObject.isMidrangeCompensation(),
						FilterSlotType.eMeqFilterSlot_Ref.ordinal(),
						(MINIMUM_FREQUENCY == channelObject.getFrequencyRangeRolloff()) ? SETTING_FREQUENCY
								: channelObject.getFrequencyRangeRolloff(),
						channelObject.getChannelType(),
						(CUTOFF_VALUE > cutoffFreq) ? 0.0f : cutoffFreq, channelIndex);
				mMultEqController.setTargetCurveOptions(
						channelObject.isMidrangeCompensation(),
						FilterSlotType.eMeqFilterSlot_Flat.ordinal(), SETTING_FREQUENCY,
						channelObject.getChannelType(),
						(CUTOFF_VALUE > cutoffFreq) ? 0.0f : cutoffFreq, channelIndex);

				distanceList.add(channelObject.getChannelReport().getDistance());
			}

			float farest = distanceList.get(0);
			for (int i = 1; i < channelsLength; i++) {
				farest = Math.min(farest, distanceList.get(i));
			}

			for (int channelIndex = 0; channelIndex < channelsLength; channelIndex++) {
				channelObject = mDetectedChannels[channelIndex];
				if ((EnChannelType.EnChannelType_SWMix2 != channelObject.getChannelType())
						&& (EnChannelType.EnChannelType_SWMix3 != channelObject
								.getChannelType())
						&& (EnChannelType.EnChannelType_SWMix4 != channelObject
								.getChannelType())) {
					// The cap here is the nearest distance plus 6.0 whatever the model: with
					// nearest 2.0, a channel at 9.0 gets custom distance "8.0".
					if (channelObject.getChannelReport().getDistance() > 6.0f + farest) {
						channelObject
								.setCustomDistance(String.valueOf(6.0f + farest));
					}
				}
			}

			for (Channel channel : mDetectedChannels) {
				if (null != channel) {
					EnChannelType channelType = channel.getChannelType();
					if (channelType.equals(EnChannelType.EnChannelType_FrontLeft)
							|| channelType.equals(EnChannelType.EnChannelType_FrontRight)) {
						int number_Subs = 0;
						for (Channel subwoofer : mDetectedChannels) {
							if (null != subwoofer) {
								channelType = subwoofer.getChannelType();
								if (mMultEqController.isSubwoofer(channelType)) {
									if (subwoofer.getChannelReport().getEnSpeakerConnect().equals(
											EnSpeakerConnect.EnSpeakerConnect_None)) {
										channel.getChannelReport()
												.setEnSpeakerConnect(
														EnSpeakerConnect.EnSpeakerConnect_Large);
									}
									number_Subs++;
								}
							}
						}

						if (0 == number_Subs) {
							channel.getChannelReport().setEnSpeakerConnect(
									EnSpeakerConnect.EnSpeakerConnect_Large);
						}
					}
				}
			}

			LogUtil.d("1004: 460");
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		LogUtil.d("1004: 467");
		return mMultEqData;
	}

    /**
     * Returns the left/right mirror of a paired channel type. Centre, subwoofer and other unpaired
     * types give null, as does a null input; callers use null to skip partner handling.
     */
    private static EnChannelType getSymmetryChannelType(EnChannelType enChannelType) {
        if (null == enChannelType) {
            return null;
        }

        switch (enChannelType) {
            case EnChannelType_FrontLeft:
                return EnChannelType.EnChannelType_FrontRight; 
            case EnChannelType_FrontRight:
                return EnChannelType.EnChannelType_FrontLeft;
            case EnChannelType_SBackLeft:
                return EnChannelType.EnChannelType_SBackRight;
            case EnChannelType_SBackRight:
                return EnChannelType.EnChannelType_SBackLeft;
            case EnChannelType_SurrLeftC:
                return EnChannelType.EnChannelType_SurrRightC;
            case EnChannelType_SurrRightC:
                return EnChannelType.EnChannelType_SurrLeftC;
            case EnChannelType_SurrLeftB:
                return EnChannelType.EnChannelType_SurrRightB;
            case EnChannelType_SurrRightB:
                return EnChannelType.EnChannelType_SurrLeftB;
            case EnChannelType_SurrLeftA:
                return EnChannelType.EnChannelType_SurrRightA;
            case EnChannelType_SurrRightA:
                return EnChannelType.EnChannelType_SurrLeftA;
            case EnChannelType_SurrLeft:
                return EnChannelType.EnChannelType_SurrRight;
            case EnChannelType_SurrRight:
                return EnChannelType.EnChannelType_SurrLeft;
            case EnChannelType_FrontWideLeft:
                return EnChannelType.EnChannelType_FrontWideRight;
            case EnChannelType_FrontWideRight:
                return EnChannelType.EnChannelType_FrontWideLeft;
            case EnChannelType_FrontHeightLeft:
                return EnChannelType.EnChannelType_FrontHeightRight;
            case EnChannelType_FrontHeightRight:
                return EnChannelType.EnChannelType_FrontHeightLeft;
            case EnChannelType_RearHeightLeft:
                return EnChannelType.EnChannelType_RearHeightRight;
            case EnChannelType_RearHeightRight:
                return EnChannelType.EnChannelType_RearHeightLeft;
            case EnChannelType_SBHeightLeft:
                return EnChannelType.EnChannelType_SBHeightRight;
            case EnChannelType_SBHeightRight:
                return EnChannelType.EnChannelType_SBHeightLeft;
            case EnChannelType_SurrHeightLeft:
                return EnChannelType.EnChannelType_SurrHeightRight;
            case EnChannelType_SurrHeightRight:
                return EnChannelType.EnChannelType_SurrHeightLeft;
            case EnChannelType_FrontHeightWideLeft:
                return EnChannelType.EnChannelType_FrontHeightWideRight;
            case EnChannelType_FrontHeightWideRight:
                return EnChannelType.EnChannelType_FrontHeightWideLeft;
            case EnChannelType_TopBackLeft:
                return EnChannelType.EnChannelType_TopBackRight;
            case EnChannelType_TopBackRight:
                return EnChannelType.EnChannelType_TopBackLeft;
            case EnChannelType_TopMiddleLeft:
                return EnChannelType.EnChannelType_TopMiddleRight;
            case EnChannelType_TopMiddleRight:
                return EnChannelType.EnChannelType_TopMiddleLeft;
            case EnChannelType_TopFrontLeft:
				return EnChannelType.EnChannelType_TopFrontRight;
            case EnChannelType_TopFrontRight:
				return EnChannelType.EnChannelType_TopFrontLeft;
            case EnChannelType_FrontDolbyLeft:
				return EnChannelType.EnChannelType_FrontDolbyRight;
            case EnChannelType_FrontDolbyRight:
				return EnChannelType.EnChannelType_FrontDolbyLeft;
            case EnChannelType_SBDolbyLeft:
				return EnChannelType.EnChannelType_SBDolbyRight;
            case EnChannelType_SBDolbyRight:
				return EnChannelType.EnChannelType_SBDolbyLeft;
            case EnChannelType_SurrDolbyLeft:
				return EnChannelType.EnChannelType_SurrDolbyRight;
            case EnChannelType_SurrDolbyRight:
				return EnChannelType.EnChannelType_SurrDolbyLeft;
            default:
                return null;
        }
    }

    /**
     * Get cutoff frequency
     *
     * @param enChannelType
     * @param channelIndex
     * @return cutoff frequencey
     */
    static float getCutoffFrequency(EnChannelType enChannelType, int channelIndex) {
        // For a left/right pair, the higher cutoff frequency of the two channels is used for both.

        // step:1 Determine the other channel of pair Eg: FL if FR is sent
        if (EnChannelType.EnChannelType_SWMix2 == enChannelType
                || EnChannelType.EnChannelType_SWMix3 == enChannelType
                || EnChannelType.EnChannelType_SWMix4 == enChannelType) {
            // Mix subwoofers SWMix2 to SWMix4 are looked up as SWMix1. SWMix1 has no mirror, so
            // they take the single-channel branch below, with the caller's index.
            enChannelType = EnChannelType.EnChannelType_SWMix1;
        }
        // Both channels of a pair get the higher cutoff: FL at 60 and FR at 80 give 80 for either.
        // When the partner is not in mDetectedChannels, otherPairIndex stays at channelIndex and
        // both queries read the same channel. mDetectedChannels must be non-null.
        EnChannelType otherChannelType = getSymmetryChannelType(enChannelType);
        if (null != otherChannelType) {
            // step-2 Get index of other channel from channels
            int otherPairIndex = channelIndex;
            for (int cnt = 0; cnt < mDetectedChannels.length; cnt++) {
                EnChannelType channelType = mDetectedChannels[cnt].getChannelType();
                if (channelType == otherChannelType) {
                    otherPairIndex = cnt;
                    break;
                }
            }

            // step-3 Get cutoff frequency of both pairs
            float crossoverFreqOfCurrPair = mMultEqController.getCutoffFrequency(enChannelType, channelIndex);
            float crossoverFreqOfOtherPair = mMultEqController.getCutoffFrequency(enChannelType,
                    otherPairIndex);

            // step-4 Return higher of two
            return (crossoverFreqOfCurrPair > crossoverFreqOfOtherPair) ? crossoverFreqOfCurrPair : crossoverFreqOfOtherPair;
        } else {
            return mMultEqController.getCutoffFrequency(enChannelType, channelIndex);
        }
    }

    /**
     * Exact, case-sensitive comparisons against a fixed list of model names; a null name throws
     * NullPointerException. getCrossover checks isFY23OrAboveAVR first, so a name on both lists is
     * treated as the newer group.
     */
    private static boolean isFY20toFy22AVR(String modelName) {
        boolean isFY20_FY22;
        isFY20_FY22 = modelName.equals("Denon AVR-S750H");
        isFY20_FY22 |= modelName.equals("Denon AVR-S950H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X1600H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X2600H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X3600H");
        isFY20_FY22 |= modelName.equals("Marantz NR1710");
        isFY20_FY22 |= modelName.equals("Marantz SR5014");
        isFY20_FY22 |= modelName.equals("Marantz SR6014");

        isFY20_FY22 |= modelName.equals("Denon AVR-S960H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X2700H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X3700H");
        isFY20_FY22 |= modelName.equals("Denon AVC-X3700H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X4700H");
        isFY20_FY22 |= modelName.equals("Denon AVC-X4700H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X6700H");
        isFY20_FY22 |= modelName.equals("Denon AVC-X6700H");
        isFY20_FY22 |= modelName.equals("Denon AVR-A110");
        isFY20_FY22 |= modelName.equals("Denon AVC-A110");
        isFY20_FY22 |= modelName.equals("Marantz NR1711");
        isFY20_FY22 |= modelName.equals("Marantz SR5015");
        isFY20_FY22 |= modelName.equals("Marantz SR6015");
        isFY20_FY22 |= modelName.equals("Marantz SR7015");
        isFY20_FY22 |= modelName.equals("Marantz SR8015");
        isFY20_FY22 |= modelName.equals("Marantz AV7706");

        isFY20_FY22 |= modelName.equals("Denon AVR-S760H");
        isFY20_FY22 |= modelName.equals("Denon AVR-X1700H");

        isFY20_FY22 |= modelName.equals("Denon AVR-X8500H");
        isFY20_FY22 |= modelName.equals("Denon AVC-X8500H");
        isFY20_FY22 |= modelName.equals("Marantz AV8805");
        return isFY20_FY22;
    }

    /**
     * Mostly exact comparisons. The entries tested with startsWith also match names that carry
     * extra trailing text after the listed prefix.
     */
    private static boolean isFY23OrAboveAVR(String modelName){
        boolean isFY23_FY32;
        isFY23_FY32 = modelName.equals("Marantz AV 10");
        isFY23_FY32 |= modelName.equals("Denon AVR-A1H");
        isFY23_FY32 |= modelName.equals("Denon AVC-A1H");
        isFY23_FY32 |= modelName.equals("Denon AVR-S970H");
        isFY23_FY32 |= modelName.equals("Denon AVR-X2800H");
        isFY23_FY32 |= modelName.equals("Denon AVR-X3800H");
        isFY23_FY32 |= modelName.equals("Denon AVC-X3800H");
        isFY23_FY32 |= modelName.equals("Denon AVR-X4800H");
        isFY23_FY32 |= modelName.equals("Denon AVC-X4800H");
        isFY23_FY32 |= modelName.equals("Marantz CINEMA 70s");
        isFY23_FY32 |= modelName.equals("Marantz CINEMA 60");
        isFY23_FY32 |= modelName.equals("Marantz CINEMA 50");
        isFY23_FY32 |= modelName.equals("Marantz CINEMA 40");
        isFY23_FY32 |= modelName.equals("Denon AVR-S770H");
        isFY23_FY32 |= modelName.equals("Denon AVR-X1800H");
        isFY23_FY32 |= modelName.equals("Denon AVC-X6800H");
        isFY23_FY32 |= modelName.equals("Denon AVR-X6800H");
        isFY23_FY32 |= modelName.equals("Marantz CINEMA 30");
        isFY23_FY32 |= modelName.equals("Denon AVR-A10H");
        isFY23_FY32 |= modelName.equals("Denon AVC-A10H");
        isFY23_FY32 |= modelName.startsWith("Marantz AV 20");
        isFY23_FY32 |= modelName.startsWith("Marantz AV 30");
        isFY23_FY32 |= modelName.startsWith("Denon AVC-X2850H");
        isFY23_FY32 |= modelName.startsWith("Denon AVR-S980H");
        isFY23_FY32 |= modelName.startsWith("Denon AVR-X2900H");
        isFY23_FY32 |= modelName.startsWith("Denon AVR-X3900H");
        isFY23_FY32 |= modelName.startsWith("Denon AVC-X3900H");
        isFY23_FY32 |= modelName.startsWith("Marantz CINEMA 70s SERIES 2");
        isFY23_FY32 |= modelName.startsWith("Marantz CINEMA 60 SERIES 2");
        isFY23_FY32 |= modelName.startsWith("Marantz CINEMA 50 SERIES 2");

        return isFY23_FY32;
    }

	public int getSubwooferNum() {
		return mSubwooferNum;
	}

	/**
	 * An instance setter that writes a static field, so every MultEqData instance sees the new
	 * value and archiveTitle writes it out.
	 */
	public void setSubwooferNum(int subwooferNum) {
		MultEqData.mSubwooferNum = subwooferNum;
	}

	public EnSWMode getSubwooferMode() {
		return mSubwooferMode;
	}

	public void setSubwooferMode(EnSWMode subwooferMode) {
		MultEqData.mSubwooferMode = subwooferMode;
	}

	public EnSWLayout getSubwooferLayout() {
		return mSubwooferLayout;
	}

	public void setSubwooferLayout(EnSWLayout subwooferLayout) {
		MultEqData.mSubwooferLayout = subwooferLayout;
	}

	public EnMultEQType getMultEQType(){
        return mMultEqType;
    }

    /**
     * Deletes the shared controller. The full parsers and getPlotPointsOfFrontSpeakers call create
     * again before using it.
     */
    public void releaseMultEQ(){
        mMultEqController.delete();
    }

    public void setMultEqType(EnMultEQType MultEqType){
        mMultEqType = MultEqType;
    }
    /**
     * Create title which is part of json string
     *
     * @return title as string
     */
    public String archiveTitle() {
        // Builds the opening of a JSON object by concatenation. It ends with a trailing comma and
        // no closing brace, so the caller must append the remaining members and close it. Only the
        // title is escaped. A null title or model name is written as the text null inside quotes.
        String strTitle = "";
        strTitle += "{\"title\":\"";
        strTitle += (null == mTitle) ? null : mTitle.replace("\\", "\\\\").replace("\"", "\\\"");
        strTitle += "\",";

        strTitle += "\"targetModelName\":\"";
        strTitle += mTargetModelName;
        strTitle += "\",";

        strTitle += "\"interfaceVersion\":\"";
        strTitle += mInterfaceVersion;
        strTitle += "\",";

        strTitle += "\"dynamicEq\":";
        strTitle += mIsDynamicEq;
        strTitle += ",";

        strTitle += "\"dynamicVolume\":";
        strTitle += mIsDynamicVolume;
        strTitle += ",";

        strTitle += "\"lfcSupport\":";
        strTitle += mIsLfcSupport;
        strTitle += ",";

        strTitle += "\"lfc\":";
        strTitle += mIsLfc;
        strTitle += ",";

        strTitle += "\"systemDelay\":";
        strTitle += mSystemDelay;
        strTitle += ",";

        strTitle += "\"adcLineup\":";
        strTitle += (double) mAdcLineup;
        strTitle += ",";

        strTitle += "\"enTargetCurveType\":";
        // Enum values are written as ordinals, which the parsers turn back with values()[n].
        // mTargetCurveType, mAmpAssignType and mMultEqType must be non-null here, or ordinal()
        // throws.
        strTitle += mTargetCurveType.ordinal();
        strTitle += ",";

        strTitle += "\"enAmpAssignType\":";
        strTitle += mAmpAssignType.ordinal();
        strTitle += ",";

        strTitle += "\"enMultEQType\":";
        strTitle += mMultEqType.ordinal();
        strTitle += ",";

        strTitle += "\"ampAssignInfo\":\"";
        strTitle += mAmpAssignBin;
        strTitle += "\",";

        strTitle += "\"auro\":";
        strTitle += mIsAuro;
        strTitle += ",";

		strTitle += "\"upgradeInfo\":\"";
		// A null upgrade info is written as "None", which the parsers read back as that string, so
		// null does not survive a save and reload.
		strTitle += (mUpgradeInfo == null)?"None": mUpgradeInfo;
		strTitle += "\",";

        strTitle += "\"dolbyVersion\":";
		strTitle += (double) mDolbyVersion;
		strTitle += ",";

		// Written as a quoted string, such as "subwooferNum":"2". Both parsers accept that form.
		strTitle += "\"subwooferNum\":\"";
		strTitle += mSubwooferNum;
		strTitle += "\",";

		strTitle += "\"subwooferMode\":\"";
		// Mode and layout are written as the same strings the parsers compare case-insensitively,
		// so they survive a save and reload. Any other value, null included, is written as "N/A".
		final String strSubwooferMode = getSubwooferMode(mSubwooferMode);
		strTitle += strSubwooferMode;
		strTitle += "\",";

		strTitle += "\"subwooferLayout\":\"";
		final String strSubwooferLayout = getSubwooferLayout(mSubwooferLayout);
		strTitle += strSubwooferLayout;
		strTitle += "\",";

        return strTitle;
    }

	/**
	 * Inverse of the mode matching in the parsers: Directional and Standard map to their names,
	 * and everything else maps to "N/A".
	 */
	private String getSubwooferMode(EnSWMode enSWMode){
		if(enSWMode == EnSWMode.EnSWMode_Directional){
			return "Directional";
		}else if(enSWMode == EnSWMode.EnSWMode_Standard){
			return "Standard";
		}else{
			return "N/A";
		}
	}

	/**
	 * Inverse of the layout matching in the parsers. A null layout or one not listed becomes
	 * "N/A", which the parsers read back as the N/A layout.
	 */
	private String getSubwooferLayout(EnSWLayout enSubwooferLayout){
		if(enSubwooferLayout == EnSWLayout.EnSWLayout_LeftRight){
			return "Left/Right";
		}else if(enSubwooferLayout == EnSWLayout.EnSWLayout_FrontRear){
			return "Front/Rear";
		}else if(enSubwooferLayout == EnSWLayout.EnSWLayout_FlFrRear){
			return "FL/FR/Rear";
		}else if(enSubwooferLayout == EnSWLayout.EnSWLayout_FlFrRlRr){
			return "FL/FR/RL/RR";
		}else{
			return "N/A";
		}
	}

    /**
     * Create Channel object and used to create json string for channel.
     *
     * @param enChannelType Channel type
     * @return Constructs JsonObject
     */
    public JsonObject archiveChannel(EnChannelType enChannelType) {
        // Every channel of the requested type archives into this one JsonObject. With no match, or
        // no channels, the object comes back empty.
        JsonObject jsonObjectDetectedChannels = new JsonObject();
        if (0 < getDetectedChannelsLength()) {
            for (Channel channel : getDetectedChannels()) {
                if (channel.getChannelType() == enChannelType) {
                    channel.archive(jsonObjectDetectedChannels);
                }
            }
        }
        return jsonObjectDetectedChannels;
    }

    private static float getMaxDistanceBtwCloseAndFarSpkr() {
        // 6.0 when isSDGUIModelAVR accepts the current model name, 18.0 otherwise. The stream
        // loader's distance cap, applyDistanceCorrection and both distance setters use this limit.
        return (DmAudysseyLibrary.isSDGUIModelAVR(mTargetModelName))? 6.0f : 18.0f;
    }

    /**
     * Pulls every channel to within the limit of the nearest one, setting both the report distance
     * and the custom distance. With nearest 2.0 and limit 6.0, a channel at 9.5 becomes 8.0. The
     * -1.0 sentinel skips the loop when there are no channels.
     */
    public void applyDistanceCorrection(){
        float minimumDistance = getMinimumDistance();
        if(-1.0f != minimumDistance){
            for (Channel channel : getDetectedChannels()) {
                if (Float.compare(channel.getChannelReport().getDistance() - minimumDistance, getMaxDistanceBtwCloseAndFarSpkr()) > 0) {
                    channel.getChannelReport().setDistance(getMaxDistanceBtwCloseAndFarSpkr() + minimumDistance);
                    channel.setCustomDistance(String.valueOf(getMaxDistanceBtwCloseAndFarSpkr() + minimumDistance));
                }
            }
        }
    }
	/**
	 * Returns the smallest report distance, or -1.0 for a null or empty array. Custom distances
	 * are ignored, so a user-set distance does not move the reference point.
	 */
	private float getMinimumDistance(){

		if(getDetectedChannels() != null && getDetectedChannels().length > 0){
               float minimumDistance = getDetectedChannels()[0].getChannelReport().getDistance();
               for(int channelIndex=1; channelIndex < getDetectedChannels().length; channelIndex++){
				   if(Float.compare(getDetectedChannels()[channelIndex].getChannelReport().getDistance(), minimumDistance) < 0){
					   minimumDistance = getDetectedChannels()[channelIndex].getChannelReport().getDistance();
				   }
			   }
			   return minimumDistance;
		} else{
			return -1.0f;
		}
	}
	/**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the mDetectedChannels
     */
    public Channel[] getDetectedChannels() {
        return mDetectedChannels;
    }

    /**
     * @param mDetectedChannels the mDetectedChannels to set
     */
    public void setDetectedChannels(Channel[] mDetectedChannels) {
        MultEqData.mDetectedChannels = mDetectedChannels;
    }

    /**
     * Get detected channels
     *
     * @param position Channel type index
     * @return Channel Type
     */
    public Channel getDetectedChannels(int position) {
        // An out-of-range position returns null instead of throwing, as does any position when no
        // channels are loaded.
        if ((0 <= position) && (getDetectedChannelsLength() > position)) {
            return getDetectedChannels()[position];
        }

        return null;
    }

    /**
     * @return the mDetectedChannelsLength
     */
    public int getDetectedChannelsLength() {
        if (null == getDetectedChannels()) {
            return 0;
        }

        return getDetectedChannels().length;
    }

    /**
     * Get Speaker distance error code.
     *
     * @return SpeakerDistance Error code type
     */
    public EnSpeakerDistanceErrorCode getSpeakerDistanceError() {
        return mSpeakerDistanceError;
    }

    /**
     * Get the speaker distance value.
     *
     * @param enChannelType  Channel type
     * @param enUnitDistance Unit type of the distance
     * @return Corresponding channel distance
     */
    @SuppressWarnings("deprecation")
    public float getSpeakerDistance(EnChannelType enChannelType, EnUnitDistanceType enUnitDistance) {
        // Uses the first channel of the type. When none exists, NaN is returned and the error
        // becomes TargetSpeakerNotFound. A custom distance takes priority over the computed one
        // and skips the delay-adjust subtraction below.
        int cnt = 0;
        boolean isFound = false;
        for (cnt = 0; cnt < mDetectedChannels.length; cnt++) {
            if (mDetectedChannels[cnt].getChannelType() == enChannelType) {
                isFound = true;
                break;
            }
        }

        if (!isFound) {
            mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_TargetSpeakerNotFound;
            return Float.NaN;
        }

        Channel extractedChannelObject = mDetectedChannels[cnt];
        float distance = 0;
        if (null != extractedChannelObject.getCustomDistance()) {

            try {
                // Custom distances are stored as strings. If parseFloat rejects the text, a
                // DecimalFormat with ',' as decimal separator tries again, so "3,4" reads as 3.4.
                // If that also fails, the distance stays 0.
                distance = Float.parseFloat(extractedChannelObject.getCustomDistance());
			} catch (NumberFormatException ne) {
				// Check to see if this device allows comma as decimal separator
				DecimalFormat format = new DecimalFormat();
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator(',');
				format.setDecimalFormatSymbols(symbols);

				Number number = null;
				try {
					number = format.parse(extractedChannelObject.getCustomDistance());
				} catch (ParseException pe) {
				}
				if (number != null) {
					distance = number.floatValue();
				}
			}

        } else {
            // isSubWoofer and isPhase180 come from the requested channel. The SWMix1 path below
            // replaces only the polarity.
            boolean isSubWoofer = mMultEqController
                    .isSubwoofer(mDetectedChannels[cnt].getChannelType());
            boolean isPhase180 = extractedChannelObject.getChannelReport()
                    .isReversePolarity();
            // A mix subwoofer reuses SWMix1's custom distance, or the distance computed at
            // SWMix1's index with SWMix1's polarity. Without an SWMix1 it gets 0.
            if ((EnChannelType.EnChannelType_SWMix2 == enChannelType)
                    || (EnChannelType.EnChannelType_SWMix3 == enChannelType)
                    || (EnChannelType.EnChannelType_SWMix4 == enChannelType)) {
                // Searching for SWMix1
                Channel swmix1Channel = null;
                int cntSw = 0;
                boolean isFoundSwmix1 = false;

                for (cntSw = 0; cntSw < mDetectedChannels.length; cntSw++) {
                    if (EnChannelType.EnChannelType_SWMix1 == mDetectedChannels[cntSw]
                            .getChannelType()) {
                        swmix1Channel = mDetectedChannels[cntSw];
                        isFoundSwmix1 = true;
                        break;
                    }
                }

                // if SWMix1 not found
                if ((false == isFoundSwmix1) || (null == swmix1Channel)) {
                    distance = 0;
                } else {
                    // if CustomDistance not present for SWMix1
                    if (null == swmix1Channel.getCustomDistance()) {
                        isPhase180 = swmix1Channel.getChannelReport().isReversePolarity();
                        float distanceTime = mMultEqController.getDistance(cntSw, CONTROLLER_RC,
                                mSystemDelay, isSubWoofer, isPhase180);
                        LogUtil.d("737: distanceTime = " + distanceTime);
                        // Scales the controller's value by 344.3 / 1000, so 10 becomes 3.443.
                        distance = distanceTime / 1000 * 344.3f;
                    } else {
                        try {
                            distance = Float.parseFloat(swmix1Channel.getCustomDistance());
						} catch (NumberFormatException ne) {
							// Check to see if this device allows comma as decimal
							// separator
							DecimalFormat format = new DecimalFormat();
							DecimalFormatSymbols symbols = new DecimalFormatSymbols();
							symbols.setDecimalSeparator(',');
							format.setDecimalFormatSymbols(symbols);

							Number number = null;
							try {
								number = format.parse(swmix1Channel.getCustomDistance());
							} catch (ParseException pe) {
							}
							if (number != null) {
								distance = number.floatValue();
							}
						}
                    }
                }
            } else {
                float distanceTime = mMultEqController.getDistance(cnt, CONTROLLER_RC, mSystemDelay,
                        isSubWoofer, isPhase180);
                LogUtil.d("737: distanceTime = " + distanceTime);
                distance = distanceTime / 1000 * 344.3f;
            }
            // Only computed distances lose the channel's delay adjust. The custom branch above
            // keeps the stored value as it is.
            distance = distance - extractedChannelObject.getDelayAdjust();
        }

        // Removes the WIRELESS_OFFSET that the setters add to a wireless speaker's stored
        // distance. It is subtracted from computed distances as well.
        if (MultEqController.isWirelessSpeaker(extractedChannelObject.getSpeakerConfig())) {
            distance -= WIRELESS_OFFSET;
        }

        LogUtil.d("737: ret1 = " + distance);
        // Clamped to 0 to 18, so a value that goes negative after the wireless offset reads as 0.
        float ret = (0 > distance) ? 0 : ((18.0f < distance) ? 18.0f
                : distance);

        // Converting to feet if unit selected is feet
        if (EnUnitDistanceType.EnUnitDistanceType_Feet == enUnitDistance) {
        	// Feet come from metres rounded half-up to two decimals, multiplied by 100,
        	// integer-divided by 3, then divided by 10 and truncated to tenths. So 3.443 m gives
        	// 3.44, 344, 114 and finally 11.4 ft. BigDecimal keeps float error out of these steps.
        	BigDecimal bigdecimal = (new BigDecimal(Float.toString(ret))).setScale(2, BigDecimal.ROUND_HALF_UP);
        	BigDecimal multiplier = new BigDecimal("100.0");
        	BigDecimal converter = new BigDecimal("3.0");
        	BigDecimal divisor = new BigDecimal("10.0");
        	ret = (bigdecimal.multiply(multiplier)).divide(converter, 0, BigDecimal.ROUND_DOWN).divide(divisor, 1, BigDecimal.ROUND_DOWN).floatValue();
        }
        else
        {
        	// Metres are rounded to two decimals, so 3.443 becomes 3.44.
        	ret = Math.round(ret * 100) * 0.01f;
        }
        mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success;
        return ret;
    }

    /**
     * Set Speaker distance.
     *
     * @param fDistance      The Speaker Distance value
     * @param enChannelType  The Channel type
     * @param enUnitDistance The Unit type of the distance
     */
    public void setSpeakerDistance(float fDistance, EnChannelType enChannelType, EnUnitDistanceType enUnitDistance) {
        // Converts to metres first. Feet are multiplied by 0.3 and rounded to tenths (11.4 ft
        // gives 3.4 m); metres are rounded to hundredths. The result must lie in 0 to 18, or
        // SpeakerDistanceError is set and nothing changes.
        float fRetDistance = 0.0f;
        mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success;

        if (EnUnitDistanceType.EnUnitDistanceType_Feet == enUnitDistance) {
            fRetDistance = Math.round((fDistance * 0.3f) * 10) * 0.1f;
        } else {
            fRetDistance = Math.round((fDistance * 100)) * 0.01f;
        }

        if ((0 <= fRetDistance) && (18.0f >= fRetDistance)) {

            List<Channel> list = new ArrayList<Channel>();

            // Checking the presence of speaker
            for (Channel channel : mDetectedChannels) {
                if (channel.getChannelType() == enChannelType) {
                    list.add(channel);
                    break;
                }
            }

            if (list.size() > 0) {
                // The spread check gathers only channels of the requested type. Each one
                // contributes its custom distance when present and its report distance otherwise.
                List<Float> listFloat = new ArrayList<Float>();
                for (Channel channel : mDetectedChannels) {
                    if (channel.getChannelType() == enChannelType) {
                        if (null != channel.getCustomDistance()) {

                            float tempDoubleFormat = 0.0f;

                            try {
                                tempDoubleFormat = Float
                                        .parseFloat(channel.getCustomDistance());
							} catch (NumberFormatException ne) {
								// Check to see if this device allows comma as decimal
								// separator
								DecimalFormat format = new DecimalFormat();
								DecimalFormatSymbols symbols = new DecimalFormatSymbols();
								symbols.setDecimalSeparator(',');
								format.setDecimalFormatSymbols(symbols);

								Number number = null;
								try {
									number = format.parse(channel.getCustomDistance());
								} catch (ParseException pe) {
								}
								if (number != null) {
									tempDoubleFormat = number.floatValue();
								}
							}
                            listFloat.add(tempDoubleFormat);
                        } else {
                            listFloat.add(channel.getChannelReport().getDistance());
                        }
                    }
                }

                float masterMax = 0;
                float masterMin = Float.MAX_VALUE;
                for (int i = 0; i < listFloat.size(); i++) {
                    float fTemp = listFloat.get(i);
                    if (fTemp > masterMax) {
                        masterMax = fTemp;
                    }
                    if (fTemp < masterMin) {
                        masterMin = fTemp;
                    }
                }

                float maxD = 0;

                // maxD is the new value minus the smallest gathered distance when the new value is
                // above all of them, the gathered spread when it is below all of them, and 0 when
                // it lies between. With an existing 3.0 and a new 10.0, maxD is 7.0, which exceeds
                // a 6.0 limit and is rejected.
                if (fRetDistance > masterMax) {
                    maxD = fRetDistance - masterMin;
                } else if (fRetDistance < masterMin) {
                    maxD = masterMax - masterMin;
                }

                float maxDifference = Math.abs(maxD);

                if (getMaxDistanceBtwCloseAndFarSpkr() < maxDifference) {
                    mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_SpeakerDistanceError;
                    return;
                }

                Channel channelObject = list.get(0);
                // Only the custom distance changes. Wireless speakers get WIRELESS_OFFSET added so
                // getSpeakerDistance can remove it; 3.4 is stored as "41.27".
                fRetDistance = fRetDistance
                        + (MultEqController.isWirelessSpeaker(channelObject.getSpeakerConfig()) ? WIRELESS_OFFSET : 0.0f);
                channelObject.setCustomDistance(String.valueOf(fRetDistance));
            } else {
                mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_TargetSpeakerNotFound;
            }
        } else {
            mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_SpeakerDistanceError;
        }
    }

    /**
     * Set array of Speakers distance(s).
     *
     * @param aryCurrentSpk  Map of channel type to speaker distance
     * @param enUnitDistance The Unit type of the distance
     */
    public void setSpeakerDistances(HashMap<EnChannelType, Float> aryCurrentSpk, EnUnitDistanceType enUnitDistance) {

        // All or nothing: every value is converted, then every value is checked, and channels are
        // written only when all pass. The caller's map is rewritten in place with the converted
        // metre values through entry.setValue, even when validation then fails.
        mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success;

        if (null == aryCurrentSpk || 0 >= aryCurrentSpk.size()) {
            mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_TargetSpeakerNotFound;
            return;
        }

        // Both start values lie outside the valid 0 to 18 range, so the first entry replaces both.
        float masterMin = 19;
        float masterMax = -1;
        Set<Map.Entry<EnChannelType, Float>> entrySet = aryCurrentSpk.entrySet();
        for (Map.Entry<EnChannelType, Float> entry : entrySet) {
            float fRetDistance = 0.0f;
            float fDistance = entry.getValue();

            if (EnUnitDistanceType.EnUnitDistanceType_Feet == enUnitDistance) {
                // Feet are rounded to tenths before the 0.3 factor, so 11.4 ft becomes 3.42 m.
                // setSpeakerDistance rounds after the factor and gives 3.4 m for the same input.
                fRetDistance = Math.round((fDistance * 10)) * 0.1f;
                fRetDistance = fRetDistance * 0.3f;
            } else {
                fRetDistance = Math.round((fDistance * 100));
                fRetDistance = fRetDistance * 0.01f;
            }

            entry.setValue(fRetDistance);
            masterMin = Math.min(masterMin, entry.getValue());
            masterMax = Math.max(masterMax, entry.getValue());
        }

        for (Map.Entry<EnChannelType, Float> entry : entrySet) {
            if ((0 <= entry.getValue()) && (18.0f >= entry.getValue())) {
                // Checking each value against both the largest and the smallest amounts to
                // requiring the spread to stay within the limit. {2.0, 9.0} with a 6.0 limit
                // fails, because 9.0 minus 2.0 is 7.0.
                if ((getMaxDistanceBtwCloseAndFarSpkr() < Math.abs(entry.getValue() - masterMax))
                        || (getMaxDistanceBtwCloseAndFarSpkr() < Math.abs(entry.getValue() - masterMin))) {
                    mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_SpeakerDistanceError;
                    return;
                }
            } else {
                mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_SpeakerDistanceError;
                return;
            }
        }

        if (mSpeakerDistanceError == EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success) {
            for (Map.Entry<EnChannelType, Float> entry : entrySet) {
                // Types not in mDetectedChannels are skipped without changing the error, which
                // stays Success.
                Channel channelObject = getChannel(entry.getKey());
                if (null != channelObject) {
                    float extraDistance = MultEqController.isWirelessSpeaker(channelObject.getSpeakerConfig()) ? WIRELESS_OFFSET : 0.0f;
                    channelObject.setCustomDistance(String.valueOf(entry.getValue() + extraDistance));
                }
            }
        }
    }

    /**
     * Returns the first channel of the type, or null. mDetectedChannels must be non-null.
     */
    private Channel getChannel(EnChannelType keyChannel) {
        for (Channel channel : mDetectedChannels) {
            if (channel.getChannelType() == keyChannel) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Revers the Speaker distance
     *
     * @param enChannelType Channel Type
     */
    public void revertSpeakerDistance(EnChannelType enChannelType) {

        // Clearing the custom distance makes getSpeakerDistance fall back to the computed value.
        // applyDistanceCorrection then runs over all channels, even when the type was not found,
        // and rewrites report and custom distances of any channel beyond the limit.
        mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success;

        List<Channel> list = new ArrayList<Channel>();

        // Checking the presence of speaker
        for (Channel channel : mDetectedChannels) {
            if (channel.getChannelType() == enChannelType) {
                list.add(channel);
                break;
            }
        }

        if (list.size() > 0) {
            Channel channelObject = list.get(0);

            channelObject.setCustomDistance(null);
        } else {
            mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_TargetSpeakerNotFound;
        }
        applyDistanceCorrection();
    }

    /**
     * Revert the Speaker level
     *
     * @param enChannelType The Channel Type
     */
    public void revertSpeakerLevel(EnChannelType enChannelType) {
        // Clearing the custom level makes getSpeakerLevel compute the trim again. The outcome is
        // recorded in mSpeakerDistanceError, which getSpeakerDistanceError returns.
        mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success;

        List<Channel> list = new ArrayList<Channel>();

        // Checking the presence of speaker
        for (Channel channel : mDetectedChannels) {
            if (channel.getChannelType() == enChannelType) {
                list.add(channel);
                break;
            }
        }

        if (list.size() > 0) {
            Channel channelObject = list.get(0);

            channelObject.setCustomLevel(null);
        } else {
            mSpeakerDistanceError = EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_TargetSpeakerNotFound;
        }
    }

    /**
     * Get the Speaker level.(single value)
     *
     * @param enChannelType The Channel Type
     * @return Returns the Speaker level(single value.)
     */
    public float getSpeakerLevel(EnChannelType enChannelType) {

        // A parsable custom level is used as stored, without the trim adjust. Otherwise the
        // controller's reference-slot trim is used, plus the channel's trim adjust. When the type
        // is missing, 0.0 is returned with TargetSpeakerNotFound; 0.0 is also a valid level, so
        // only the error code tells the two apart.
        int cnt = 0;
        boolean isFound = false;
        for (cnt = 0; cnt < mDetectedChannels.length; cnt++) {
            if (mDetectedChannels[cnt].getChannelType() == enChannelType) {
                isFound = true;
                break;
            }
        }

        if (false == isFound) {
            mSpeakerLevelError = EnSpeakerLevelErrorCode.EnSpeakerLevelErrorCode_TargetSpeakerNotFound;
            return 0.0f;
        }

        Channel extractedChannelObject = mDetectedChannels[cnt];

        float peakLevel = 0.00f;

        int curChannelIndex = cnt;

        String customLevel = mDetectedChannels[curChannelIndex].getCustomLevel();
        if (isValidFloatValue(customLevel)) {
        	peakLevel = Float.valueOf(customLevel);
        } else {
	        boolean isSubWoofer = mMultEqController.isSubwoofer(mDetectedChannels[cnt].getChannelType());
	        // Mix subwoofers read the trim at SWMix1's index. Without SWMix1 the base is 0, and
	        // only the trim adjust below is added.
	        if ((EnChannelType.EnChannelType_SWMix2 == enChannelType)
	                || (EnChannelType.EnChannelType_SWMix3 == enChannelType)
	                || (EnChannelType.EnChannelType_SWMix4 == enChannelType)) {
	            // Searching for SWMix1
	            int cntSw = 0;
	            boolean isFoundSwmix1 = false;

	            for (cntSw = 0; cntSw < mDetectedChannels.length; cntSw++) {
	                if (EnChannelType.EnChannelType_SWMix1 == mDetectedChannels[cntSw].getChannelType()) {
	                    isFoundSwmix1 = true;
	                    break;
	                }
	            }

	            // if SWMix1 found
	            if (true == isFoundSwmix1) {
	                peakLevel = mMultEqController.getTrim(cntSw, CONTROLLER_RC, DfPreAmpGain,
	                        mAdcLineup, isSubWoofer);
	            }
	        } else {
	            peakLevel = mMultEqController.getTrim(cnt, CONTROLLER_RC, DfPreAmpGain, mAdcLineup,
	                    isSubWoofer);
	        }

            if (null != extractedChannelObject) {
                peakLevel = peakLevel + extractedChannelObject.getTrimAdjust();
            }
        }

        mSpeakerLevelError = EnSpeakerLevelErrorCode.EnSpeakerLevelErrorCode_Success;
        // to 0.5 db resolution, with negative zero turned into zero
        float roundedLevel = Math.round(peakLevel * 2) * 0.5f;
        // Math.round on the doubled value gives half-dB steps: 3.3 becomes 3.5 and -0.2 becomes 0.
        // A zero result leaves peakLevel at 0.0f.
        peakLevel = 0.0f;
        if (-0.0f != roundedLevel) {
            peakLevel = roundedLevel;
        }

        // Clamped to -12 to 12, the same range setSpeakerLevel accepts.
        peakLevel = (-12 > peakLevel) ? -12 : ((12 < peakLevel) ? 12 : peakLevel);
        return peakLevel;
    }

    /**
     * Float.valueOf also accepts surrounding spaces as in " 3.5 ", and the words "NaN" and
     * "Infinity". Such values pass this check and then go through the rounding and clamping in
     * getSpeakerLevel.
     */
    private boolean isValidFloatValue(String customLevel) {
        if (customLevel == null)
            return false;
        try {
        	Float.valueOf(customLevel);
        	return true;
        } catch (Exception e) {
        	return false;
        }
    }

    /**
     * Set the Speaker level using single spinner value.
     *
     * @param fLevel        The Speaker level single value.
     * @param enChannelType The Channel Type
     */
    public void setSpeakerLevel(float fLevel, EnChannelType enChannelType) {
        // Stores the value as text without rounding. 3.3 is kept as "3.3" and later read back by
        // getSpeakerLevel as 3.5. Only the first channel of the type changes; its mirror partner
        // is left alone.
        mSpeakerLevelError = EnSpeakerLevelErrorCode.EnSpeakerLevelErrorCode_Success;

        if (!((-12 <= fLevel) && (12 >= fLevel))) {
            mSpeakerLevelError = EnSpeakerLevelErrorCode.EnSpeakerLevelErrorCode_OutOfRange;
            return;
        }

        List<Channel> list = new ArrayList<Channel>();
        // Checking the presence of speaker
        for (Channel channel : mDetectedChannels) {
            if (channel.getChannelType() == enChannelType) {
                list.add(channel);
                break;
            }
        }

        if (list.size() > 0) {
            Channel channelObject = list.get(0);
            channelObject.setCustomLevel(String.valueOf(fLevel));
        } else {
            mSpeakerLevelError = EnSpeakerLevelErrorCode.EnSpeakerLevelErrorCode_TargetSpeakerNotFound;
        }
    }

    public EnSpeakerLevelErrorCode getSpeakerLevelError() {
        return mSpeakerLevelError;
    }

    /**
     * This method is used to fetch display points over DSP
     *
     * @param enChannelType        The Channel Type
     * @param cgSize               The size of Graph bounding rect
     * @param fMinGain             minimum Gain value
     * @param fMaxGain             maximum Gain value
     * @param enDisplayingTypeEnum The flag to decide either before or after sound correction
     * @return List
     */
    public List<CGPoint> getSoundCorrectionDisplayingPoints(EnChannelType enChannelType,
            CGSize cgSize, float fMinGain, float fMaxGain,
            EnSoundCorrectionDisplayingType enDisplayingTypeEnum) {
        // The rounded width goes to the controller as nWidth, and the returned magnitudes become
        // the plotted points.
        int nWidth = Math.round(cgSize.width);
        List<CGPoint> cgPointList = new ArrayList<CGPoint>();
        float[] magnitudeArray = null;
        EnChannelType mChannelType = enChannelType;

        int cntIndex = 0;
        boolean isFound = false;

        mSoundCorrectionDisplayingPointsError = EnSoundCorrectionErrorCode.EnSoundCorrectionErrorCode_TargetSpeakerNotFound;

        for (cntIndex = 0; cntIndex < mDetectedChannels.length; cntIndex++) {
            // Mix subwoofers are redirected to SWMix1, so the curve shown for SWMix2 to SWMix4 is
            // SWMix1's curve.
            if (EnChannelType.EnChannelType_SWMix2 == mChannelType
                    || EnChannelType.EnChannelType_SWMix3 == mChannelType
                    || EnChannelType.EnChannelType_SWMix4 == mChannelType) {
                mChannelType = EnChannelType.EnChannelType_SWMix1;
            }
            if (mDetectedChannels[cntIndex].getChannelType() == mChannelType) {
                isFound = true;
                break;
            }
        }

        if (false == isFound) {
            mSoundCorrectionDisplayingPointsError = EnSoundCorrectionErrorCode.EnSoundCorrectionErrorCode_TargetSpeakerNotFound;
            return null;
        }

        Channel channelObj = null;
        if (cntIndex < mDetectedChannels.length) {
            channelObj = mDetectedChannels[cntIndex];
        }

        if (null != channelObj) {
            boolean isSubWoofer = mMultEqController.isSubwoofer(channelObj.getChannelType());

            // The lock covers the cache lookup, the one-time calculation and the cache insert, so
            // concurrent callers cannot both miss and append the same curve.
            synchronized (MultEqData.mCalculateLockSemaphore) {
                switch (enDisplayingTypeEnum) {
                    case EnSoundCorrectionDisplayingType_Before:
                        magnitudeArray = fetchMagnitudesForChannel(cntIndex, true /* before */,
                                channelObj, isSubWoofer, nWidth);
                        break;
                    case EnSoundCorrectionDisplayingType_After:
                        LogUtil.d("mMultEqType = " + mMultEqType);
                        // An after curve needs a reference-slot calculation at 48000 first.
                        // isCalculated limits this to once per channel until an edit clears the
                        // flag. A cached after curve is still returned until clearCalculatedCurves
                        // runs.
                        if (!channelObj.isCalculated()) {
                            mMultEqController.calclulate(channelObj.getChannelType(),
                                    FilterSlotType.eMeqFilterSlot_Ref, mMultEqType, 48000.0f,
                                    cntIndex);
                            channelObj.setCalculated(true);
                        }
                        magnitudeArray = fetchMagnitudesForChannel(cntIndex,
                                false /* after */, channelObj, isSubWoofer, nWidth);
                        break;
                    default:
                        mSoundCorrectionDisplayingPointsError = EnSoundCorrectionErrorCode.EnSoundCorrectionErrorCode_TargetSpeakerNotFound;
                        break;
                }
            }

            // x is the tap index and y is the gain mapped into the graph height. A null magnitude
            // array still yields an empty list with Success.
            if (null != magnitudeArray) {
                LogUtil.d("magnitudes.length = " + magnitudeArray.length);
                for (int filterTapIndex = 0; filterTapIndex < magnitudeArray.length; filterTapIndex++) {
                    CGPoint cgPoint = new CGPoint();
                    cgPoint.x = filterTapIndex;
                    cgPoint.y = convertToGainPlot(magnitudeArray[filterTapIndex], cgSize, fMinGain, fMaxGain);
                    cgPointList.add(cgPoint);
                }
            }
            mSoundCorrectionDisplayingPointsError = EnSoundCorrectionErrorCode.EnSoundCorrectionErrorCode_Success;
            return cgPointList;
        }
        mSoundCorrectionDisplayingPointsError = EnSoundCorrectionErrorCode.EnSoundCorrectionErrorCode_TargetSpeakerNotFound;
        return null;
    }


	/**
	 * Returns the first cached, non-empty array of the requested kind for this controller index.
	 * Otherwise it asks the controller and appends a new entry holding only that kind, so one
	 * channel can have separate before and after entries. The one caller holds
	 * mCalculateLockSemaphore while calling it.
	 */
	private float[] fetchMagnitudesForChannel(int cntIndex, boolean isBeforeCalculation,
											  Channel channelObj, boolean isSubWoofer, int nWidth) {
		float[] magnitudeArray;
		for (CalculatedCurve calculatedCurve : calculatedCurves) {
			if (cntIndex == calculatedCurve.channelId) {
				if (isBeforeCalculation) {
					magnitudeArray = calculatedCurve.getBeforeCgPointList();
				} else {
					magnitudeArray = calculatedCurve.getAfterCgPointList();
                }
                if (null != magnitudeArray && magnitudeArray.length > 0) {
                    return magnitudeArray;
                }
            }
        }
		CalculatedCurve calculatedCurve = new CalculatedCurve();
		if (isBeforeCalculation) {
			magnitudeArray = mMultEqController.getMagnitudeBeforeDisplay(channelObj.getChannelType(), cntIndex, nWidth,
					isSubWoofer);
			calculatedCurve.setChannelId(cntIndex);
			calculatedCurve.setBeforeCgPointList(magnitudeArray);
        } else {
            magnitudeArray = mMultEqController.getMagnitudeAfterDisplay(channelObj.getChannelType(), FilterSlotType.eMeqFilterSlot_Ref,
                    nWidth, cntIndex);
            calculatedCurve.setChannelId(cntIndex);
            calculatedCurve.setAfterCgPointList(magnitudeArray);
        }
		calculatedCurves.add(calculatedCurve);
		return magnitudeArray;
	}

	/**
     * Get the errorcode of getSoundCorrectionDisplayingPoints API
     *
     * @return EnSoundCorrectionErrorCode
     */
    public EnSoundCorrectionErrorCode getSoundCorrectionDisplayingPointsErrorCode() {
        return mSoundCorrectionDisplayingPointsError;
    }

    /**
     * This method is used to convert to frequency gain point.
     *
     * @param cgPoint point
     * @param cgSize  bounding rect
     * @param minFreq minimum frequency value
     * @param maxFreq maximum frequency value
     * @param minGain minimum gain value
     * @param maxGain maximum gain value
     * @return CGPoint
     */
    public CGPoint convertToFreqencyGainPoint(CGPoint cgPoint, CGSize cgSize, float minFreq, float maxFreq, float minGain, float maxGain) {
        CGPoint targetPoint = new CGPoint(0, 0);
        // x maps log-linearly from pixels to frequency: with width 600 and a 20 to 20000 Hz range,
        // x 300 gives 20 times 1000^0.5, about 632 Hz. y maps linearly, so 0 gives minGain and the
        // full height gives maxGain.
        targetPoint.x = (float) Math.pow(Math.E, (cgPoint.x * Math.log(maxFreq / minFreq) / cgSize.width) + Math.log(minFreq));
        targetPoint.y = cgPoint.y * (maxGain - minGain) / cgSize.height + minGain;

        return targetPoint;
    }

    /**
     * This method is used to convert frequency gain point into CGPoint.
     *
     * @param cgPoint point
     * @param cgSize  bounding rect
     * @param minFreq minimum frequency value
     * @param maxFreq maximum frequency value
     * @param minGain minimum gain value
     * @param maxGain maximum gain value
     * @return CGPoint
     */

    public CGPoint convertFrequncyGainPointToCGPoint(CGPoint cgPoint, CGSize cgSize, float minFreq, float maxFreq, float minGain, float maxGain) {
        CGPoint targetPoint = new CGPoint(0, 0);
        // Inverse of convertToFreqencyGainPoint: with the same range and width 600, 632 Hz maps
        // back to about 300.
        targetPoint.x = (float) ((Math.log(cgPoint.x) - Math.log(minFreq)) * cgSize.width / Math.log(maxFreq / minFreq));
        targetPoint.y = (cgPoint.y - minGain) * cgSize.height / (maxGain - minGain);

        return targetPoint;
    }

	/**
     * This method is used to convert to Gain plot.
     *
     * @param gain    float
     * @param cgSize  CGsize containing width and height
     * @param minGain minimum Gain value
     * @param maxGain maximum Gain value
     * @return float
     */
    private float convertToGainPlot(float gain, CGSize cgSize, float minGain, float maxGain) {
        // Linear map from gain to height: with a -20 to 20 range and height 400, a gain of 5 gives
        // 250. Nothing clamps the result; values above 1000 are only logged.
        float retVal = (gain - minGain) * cgSize.height / (maxGain - minGain);

        if (1000 < retVal) {
            LogUtil.d("CNQ: ");
        }

        return retVal;
    }

    /**
     * This method is used to get Reference Target Curve Displaying Points
     *
     * @param cgSize  CGsize containing width and height
     * @param minGain minimum Gain value
     * @param maxGain maximum Gain value
     * @return List
     */
    public List<CGPoint> getReferenceTargetCurveDisplayingPoints(CGSize cgSize,
            float minGain, float maxGain,
            EnTargetCurveType targetCurveType) {
        // Needs no channel. The controller returns magnitudes for the given curve type and width,
        // and each magnitude becomes a point with its index as x.
        int nWidth = Math.round(cgSize.width);

        List<CGPoint> cgPointList = new ArrayList<CGPoint>();

        float[] magnitudeArray =
                mMultEqController.getMagnitudeReferenceTargetCurveDisplay(nWidth, targetCurveType);

        LogUtil.d("magnitudes.length = " + magnitudeArray.length);
        for (int i = 0; i < magnitudeArray.length; i++) {
            CGPoint cgPoint = new CGPoint();
            cgPoint.x = i;
            cgPoint.y = convertToGainPlot(magnitudeArray[i], cgSize, minGain, maxGain);
            cgPointList.add(cgPoint);
        }

        return cgPointList;
    }

    /**
     * This methid is used to set Midrange Compensation Option.
     *
     * @param isMidrangeCompensation Midrange Compensation option
     * @param enChannelType          Channel type
     */
    public void setMidrangeCompensation(boolean isMidrangeCompensation, EnChannelType enChannelType) {
        // Mix subwoofers SWMix2 to SWMix4 are rejected with MixSubwooferIndexError before any
        // channel is touched.
        mEnMidrangeCompensationError = EnMidrangeCompensationErrorCode.EnMidrangeCompensationErrorCode_TargetSpeakerNotFound;

        if ((EnChannelType.EnChannelType_SWMix2 == enChannelType)
                || (EnChannelType.EnChannelType_SWMix3 == enChannelType)
                || (EnChannelType.EnChannelType_SWMix4 == enChannelType)) {
            mEnMidrangeCompensationError = EnMidrangeCompensationErrorCode.EnMidrangeCompensationErrorCode_MixSubwooferIndexError;
            return;
        }

        // Each matching channel gets both slots' options rebuilt from its current roll-off and
        // cutoff, and stores the new flag. Every channel, matching or not, is marked uncalculated,
        // so its next after-curve request recalculates in the controller.
        for (int position = 0; position < mDetectedChannels.length; position++) {
            if (mDetectedChannels[position].getChannelType() == enChannelType) {
                float cutoff = getCutoffFrequency(enChannelType, position);

                mMultEqController
                        .setTargetCurveOptions(
                                isMidrangeCompensation,
                                FilterSlotType.eMeqFilterSlot_Ref.ordinal(),
                                (MINIMUM_FREQUENCY == mDetectedChannels[position]
                                        .getFrequencyRangeRolloff()) ? SETTING_FREQUENCY
                                        : mDetectedChannels[position].getFrequencyRangeRolloff(),
                                mDetectedChannels[position].getChannelType(),
                                (CUTOFF_VALUE > cutoff) ? 0.0f : cutoff, position);
                mMultEqController
                        .setTargetCurveOptions(
                                isMidrangeCompensation,
                                FilterSlotType.eMeqFilterSlot_Flat.ordinal(),
                                SETTING_FREQUENCY,
                                mDetectedChannels[position].getChannelType(),
                                (CUTOFF_VALUE > cutoff) ? 0.0f : cutoff, position);

                mDetectedChannels[position].setMidrangeCompensation(isMidrangeCompensation);
                mEnMidrangeCompensationError = EnMidrangeCompensationErrorCode.EnMidrangeCompensationErrorCode_Success;
            }

            mDetectedChannels[position].setCalculated(false);
        }
    }

    public EnMidrangeCompensationErrorCode getMidrangeCompensationErrorCode() {
        return mEnMidrangeCompensationError;
    }

    /**
     * This method is used to get target curve display points
     *
     * @param enChannelType Channel type
     * @param cgSize        as CGSize
     * @param minGain       as float
     * @param maxGain       as float
     * @return List
     */
    public List<CGPoint> getTargetCurveDisplayingPoints(CGSize cgSize, EnChannelType enChannelType, float minGain, float maxGain) {
        // The error stays null when no channels are loaded. A missing type sets
        // TargetSpeakerNotFound and returns null. Only the first channel of the type is drawn,
        // from the Ref slot.
        mEnCurveEditorError = null;
        if (null == mDetectedChannels) {
            return null;
        }

        int curIndex = 0;
        for (int index = 0; index < mDetectedChannels.length; index++) {
            if (mDetectedChannels[index].getChannelType() == enChannelType) {
                curIndex = index;
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success;
                break;
            }
        }

        if (EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success == mEnCurveEditorError) {
            int width = Math.round(cgSize.width);

            float[] magnitudeArray =
                    mMultEqController.getMagnitudeTargetCurveDisplay(width,
                            FilterSlotType.eMeqFilterSlot_Ref, curIndex);
            List<CGPoint> cgPointList = new ArrayList<CGPoint>();

            LogUtil.d("magnitudes.length = " + magnitudeArray.length);
            for (int i = 0; i < magnitudeArray.length; i++) {
                CGPoint cgPoint = new CGPoint();
                cgPoint.x = i;
                cgPoint.y = convertToGainPlot(magnitudeArray[i], cgSize, minGain, maxGain);
                cgPointList.add(cgPoint);
            }

            return cgPointList;
        } else {
            mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_TargetSpeakerNotFound;
            return null;
        }
    }

    /**
     * This method is used to set Custom Target Curve.
     *
     * @param arrTempChannels as EnChannelType array
     * @param arrCgPoints     as CGPoint array
     * @param isFinishedDrag  as boolean
     */
    public void setCustomTargetCurve(List<EnChannelType> arrTempChannels, List<CGPoint> arrCgPoints, boolean isFinishedDrag, boolean isAddHistory) {
        // Every requested type must exist, or the call stops with TargetSpeakerNotFound before
        // reaching the controller. An empty type list leaves the error null and does nothing.
        // arrCgPoints must not be empty, because its last point is read further down.
        mEnCurveEditorError = null;

        List<Integer> arrOptChannels = new ArrayList<Integer>();

        int cntIndex = -1;

        // Each type maps to its first index in mDetectedChannels. A repeated type adds the same
        // index twice.
        for (EnChannelType enTCType : arrTempChannels) {
            boolean isFound = false;
            for (cntIndex = 0; cntIndex < mDetectedChannels.length; cntIndex++) {
                LogUtil.d("getChannelType = " + mDetectedChannels[cntIndex].getChannelType());
                if (mDetectedChannels[cntIndex].getChannelType() == enTCType) {
                    isFound = true;
                    break;
                }
            }

            if (false == isFound) {
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_TargetSpeakerNotFound;
                return;
            }

            arrOptChannels.add(cntIndex);
        }

        int[] optChannels = new int[arrOptChannels.size()];

        if (arrOptChannels.size() > 0) {
            for (int index = 0; index < optChannels.length; index++) {
                optChannels[index] = arrOptChannels.get(index);
            }
            mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success;
        }

        if (EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success == mEnCurveEditorError) {
            LogUtil.d("calling MultEqController.setCustomTargetCurve");

            // printing given cgPoint
            int lenOrg = arrCgPoints.size();

            for (int index = 0; index < lenOrg; ++index) {
                LogUtil.d("CQ: points.get(index).y = " + arrCgPoints.get(index).y);
            }

            // Works on a copy so the caller's list is neither reordered nor shortened. The CGPoint
            // objects themselves are shared with the caller's list.
            List<CGPoint> editPointsLocal = new ArrayList<CGPoint>(arrCgPoints);

            ArrayList<Integer> lessthan20FreqIndexList = new ArrayList<Integer>();
            for (int x = 0; x < editPointsLocal.size(); x++) {

                if (minvValueDecide(editPointsLocal.get(x).x)) {
                    lessthan20FreqIndexList.add(x);
                }
            }

            // Every point at or below about 28.28 Hz is removed and replaced by one 20 Hz point
            // that takes the y of the first such point in list order. With no such point, a 20 Hz
            // point at gain 0 is added. For x = {15, 25, 1000} with y = {3, 4, 0}, this step
            // yields {20 with y 3, 1000}.
            if (lessthan20FreqIndexList.size() > 0) {
                ArrayList<CGPoint> tempPointList = new ArrayList<CGPoint>();
                int lessthan20freqindex = 0;
                for (int x = 0; x < editPointsLocal.size(); x++) {
                    if (lessthan20freqindex < lessthan20FreqIndexList.size()) {
                        int index = editPointsLocal.indexOf(editPointsLocal.get(lessthan20FreqIndexList.get(lessthan20freqindex)));
                        if (x == index) {
                            lessthan20freqindex++;
                        } else {
                            tempPointList.add(editPointsLocal.get(x));
                        }
                    } else {
                        tempPointList.add(editPointsLocal.get(x));
                    }
                }

                CGPoint addedMinCgPoint = new CGPoint(20.0f, 0);
                addedMinCgPoint.y = editPointsLocal.get(lessthan20FreqIndexList.get(0)).y;
                tempPointList.add(0, addedMinCgPoint);
                editPointsLocal.clear();
                editPointsLocal.addAll(tempPointList);
            } else {
                editPointsLocal.add(0, new CGPoint(20, 0));
            }

            ArrayList<Integer> morethan20kFreqIndexList = new ArrayList<Integer>();
            for (int x = 0; x < editPointsLocal.size(); x++) {
                if (maxValueDecide(editPointsLocal.get(x).x)) {
                    morethan20kFreqIndexList.add(x);
                }
            }

            // The top edge works the same way, except the new 20000 Hz point takes the y of the
            // last point at or above about 14142 Hz. {20, 1000, 15000, 18000} becomes {20, 1000,
            // 20000}, with the y of the 18000 point.
            if (morethan20kFreqIndexList.size() > 0) {
                ArrayList<CGPoint> tempPointList = new ArrayList<CGPoint>();
                int morethan20freqindex = 0;
                for (int x = 0; x < editPointsLocal.size(); x++) {
                    if (morethan20freqindex < morethan20kFreqIndexList.size()) {
                        int index = editPointsLocal.indexOf(editPointsLocal.get(morethan20kFreqIndexList.get(morethan20freqindex)));
                        if (x == index) {
                            morethan20freqindex++;
                        } else {
                            tempPointList.add(editPointsLocal.get(x));
                        }
                    } else {
                        tempPointList.add(editPointsLocal.get(x));
                    }
                }

                CGPoint addedMaxCgPoint = new CGPoint(20000.0f, 0);
                addedMaxCgPoint.y = editPointsLocal.get(morethan20kFreqIndexList.get(morethan20kFreqIndexList.size() - 1)).y;
                tempPointList.add(addedMaxCgPoint);
                editPointsLocal.clear();
                editPointsLocal.addAll(tempPointList);
            } else {
                editPointsLocal.add(new CGPoint(20000, 0));
            }

            // Remove other points sharing the frequency of the last given point
            CGPoint lastCGPoint = arrCgPoints.get(lenOrg - 1);
            // Points are compared by reference, so the last given point stays while any other
            // point at exactly the same x is dropped, leaving one point per dragged frequency.
            List<Integer> arrIndexPointsToDeleteLocal = new ArrayList<>();
            int len = editPointsLocal.size();
            LogUtil.d("CQ: editPointsLen = "+len);
            for (int index = 0; index < len; ++index){
                CGPoint cgPoint = editPointsLocal.get(index);
                if ( lastCGPoint != cgPoint ) {
                    if (lastCGPoint.x == cgPoint.x) {
                        LogUtil.d("CQ: indexToBeChecked, addedCgPoint.x, addedCgPoint.y, checkPoint.x, checkPoint.y  = " + index +" | "+ lastCGPoint.x + ", " + lastCGPoint.y +" | "+cgPoint.x + ", " + cgPoint.y);
                        arrIndexPointsToDeleteLocal.add(index);
                    }
                }
                else {
                    LogUtil.d("CQ: 1207 addedCgPoint == checkPoint indexToBeChecked, addedCgPoint.x, addedCgPoint.y, checkPoint.x, checkPoint.y  = " + index +" | "+ lastCGPoint.x + ", " + lastCGPoint.y +" | "+cgPoint.x + ", " + cgPoint.y);
                }
            }

            len = arrIndexPointsToDeleteLocal.size();
            if (len > 0){
                // Indices are removed from the highest down, so each removal leaves the indices
                // still to be removed unchanged.
                for(int nnn= len-1;nnn>=0;nnn--){
                    int index = arrIndexPointsToDeleteLocal.get(nnn);
                    LogUtil.d("CQ: index (to be removed) = " + index);
                    editPointsLocal.remove(index);
                }
            }
            len = editPointsLocal.size();
            CGPoint []arrCgPointLocal = new CGPoint[len];
            for(int index = 0; index< len; ++index){
                arrCgPointLocal[index] = editPointsLocal.get(index);
            }

            // The controller gets the points in ascending x. Arrays.sort on objects is stable, so
            // points with equal x keep their relative order.
            Arrays.sort(arrCgPointLocal, new Comparator<CGPoint>(){
                @Override
                public int compare(CGPoint left, CGPoint right){
                    int ret = Float.compare(left.x, right.x);
                    LogUtil.d("ret = "+ret);
                    return ret;
                }
            });

            List<CGPoint> xpoints = new ArrayList<>();
            for(int index = 0; index< len; ++index){
                LogUtil.d("CQ: sortedPointArray[index] (x,y) = " +arrCgPointLocal[index].x +", "+ arrCgPointLocal[index].y);
                xpoints.add(arrCgPointLocal[index]);
            }
            mMultEqController.setCustomTargetCurve(optChannels, xpoints);

            // Only a finished drag changes channel data. History gains an entry when isAddHistory
            // is set and the new curve has at least as many points as the stored one; the stored
            // points and calculated flag change either way. During a drag only the controller sees
            // the curve.
            if (isFinishedDrag) {
                for (int targetInd = 0; targetInd < optChannels.length; targetInd++) {
                    int cntChannel = optChannels[targetInd];
                    Channel channel = mDetectedChannels[cntChannel];

                    List<List<CGPoint>> usedPointsHistory = channel.getCustomTargetCurvePointsHistory();
                    int histlen = usedPointsHistory.size();
                    List<CGPoint> usedPoints = channel.getCustomTargetCurvePoints();
                    int modlen = usedPoints.size();
                    if (xpoints.size() >= modlen) {
                        if (isAddHistory == true) {
                            channel.setCustomTargetCurvePointsHistory(histlen, xpoints);
                        }
                    }

                    channel.setCustomTargetCurvePoints(xpoints);
                    channel.setCalculated(false);
                }
            }
        }
    }

    /**
     * Reset the custom target curve
     *
     * @param arrTempChannels array contains EnChannelTypes.
     */

    public void resetCustomTargetCurve(List<EnChannelType> arrTempChannels) {
        // A mix subwoofer stops the scan, while a missing type is recorded and the scan goes on.
        // Either way the error is no longer Success, and then nothing is reset, not even the
        // channels that were found.
        mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success;
        List<Integer> optChannelList = new ArrayList<>();
        for (EnChannelType enTCType : arrTempChannels) {
            if ((EnChannelType.EnChannelType_SWMix2 == enTCType)
                    || (EnChannelType.EnChannelType_SWMix3 == enTCType)
                    || (EnChannelType.EnChannelType_SWMix4 == enTCType)) {
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_MixSubwooferIndexError;
                break;
            }

            boolean isFound = false;
            int cntIndex = 0;
            for (cntIndex = 0; cntIndex < mDetectedChannels.length; cntIndex++) {
                if (mDetectedChannels[cntIndex].getChannelType() == enTCType) {
                    isFound = true;
                    break;
                }
            }

            if (false == isFound) {
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_TargetSpeakerNotFound;
                continue;
            }

            optChannelList.add(cntIndex);
        }

        if (EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success == mEnCurveEditorError) {
            int[] optChannels = new int[optChannelList.size()];

            for (int index = 0; index < optChannels.length; index++) {
                optChannels[index] = optChannelList.get(index);
            }

            mMultEqController.setCustomTargetCurve(optChannels, null); // reset

            // Controller and channels are cleared together: the points become an empty list, the
            // history is emptied and the channel is marked for recalculation.
            for (int targetInd = 0; targetInd < optChannels.length; targetInd++) {
                int cntIndex1 = optChannels[targetInd];
                Channel channel = mDetectedChannels[cntIndex1];

                channel.setCustomTargetCurvePoints(new ArrayList<CGPoint>());
                channel.getCustomTargetCurvePointsHistory().clear();
                channel.setCalculated(false);
            }
        }
    }

    /**
     * This method is used to perform Undo operation.
     *
     * @param optChannels list of channel types
     */
    public void undoCustomTargetCurve(List<EnChannelType> optChannels) {
        // Types are handled one at a time, so a failure part-way leaves the earlier types already
        // undone. The search does not stop at the first match, so the last channel of a type in
        // the array is used.
        mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success;
        for (EnChannelType enTCType : optChannels) {
            if ((EnChannelType.EnChannelType_SWMix2 == enTCType)
                    || (EnChannelType.EnChannelType_SWMix3 == enTCType)
                    || (EnChannelType.EnChannelType_SWMix4 == enTCType)) {
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_MixSubwooferIndexError;
                return;
            }

            boolean isFound = false;

            Channel channel = null;
            int channelIndex = 0;
            int foundIndex = 0;

            for (channelIndex = 0; channelIndex < mDetectedChannels.length; channelIndex++) {
                if (mDetectedChannels[channelIndex].getChannelType() == enTCType) {
                    channel = mDetectedChannels[channelIndex];
                    foundIndex = channelIndex;
                    isFound = true;
                }
            }

            if (true == isFound) {
                List<List<CGPoint>> yClone = channel.getCustomTargetCurvePointsHistory();
                int lenYClone = yClone.size();
                LogUtil.d("-------------------------------: len befor = " + lenYClone);
                // Pops the newest history entry. If entries remain, the new newest one is
                // normalised in place and applied. If none remain, the popped entry itself is
                // applied again, so history [A, B] applies A, and history [A] also applies A and
                // leaves the history empty.
                if (lenYClone > 0) {
                    List<CGPoint> points = yClone.get(lenYClone - 1);

                    yClone.remove(lenYClone - 1);

                    lenYClone = yClone.size();
                    LogUtil.d("-------------------------------: len after = " + lenYClone);
                    List<List<CGPoint>> dataHistory = channel.getCustomTargetCurvePointsHistory();
                    int lenHistory = dataHistory.size();
                    LogUtil.d("-------------------------------: lenHistory = " + lenHistory);
                    if (lenHistory > 0) {
                        List<CGPoint> dataX = dataHistory.get(lenHistory - 1);
                        int lenPoint = dataX.size();
                        ArrayList<Integer> morethan20kFreqIndexList = new ArrayList<Integer>();
                        for (int x = 0; x < dataX.size(); x++) {
                            if (maxValueDecide(dataX.get(x).x)) {
                                morethan20kFreqIndexList.add(x);
                            }
                        }

                        // Only the top edge is normalised here, by the setCustomTargetCurve rule:
                        // points at or above about 14142 Hz collapse into one 20000 Hz point with
                        // the y of the last such point, or a 20000 Hz point at gain 0 is added.
                        if (morethan20kFreqIndexList.size() > 0) {
                            ArrayList<CGPoint> tempPointList = new ArrayList<CGPoint>();
                            int morethan20freqindex = 0;
                            for (int x = 0; x < dataX.size(); x++) {
                                if (morethan20freqindex < morethan20kFreqIndexList.size()) {
                                    int index = dataX.indexOf(dataX.get(morethan20kFreqIndexList.get(morethan20freqindex)));
                                    if (x == index) {
                                        morethan20freqindex++;
                                    } else {
                                        tempPointList.add(dataX.get(x));
                                    }
                                } else {
                                    tempPointList.add(dataX.get(x));
                                }
                            }

                            CGPoint addedMaxCgPoint = new CGPoint(20000.0f, 0);
                            addedMaxCgPoint.y = dataX.get(morethan20kFreqIndexList.get(morethan20kFreqIndexList.size() - 1)).y;
                            LogUtil.d("-------------------------------: maxPoint.y = " + addedMaxCgPoint.y);
                            tempPointList.add(addedMaxCgPoint);
                            dataX.clear();
                            dataX.addAll(tempPointList);
                        } else {
                            dataX.add(new CGPoint(20000, 0));
                        }

                        LogUtil.d("-------------------------------: lenPoint = " + lenPoint);
                        LogUtil.d("-------------------------------: points.size() = " + dataX.size());
                        // Remove other points sharing the frequency of the last point
                        CGPoint lastCGPoint = dataX.get(dataX.size() - 1);
                        // After the top-edge step the last point is the 20000 Hz point, so this
                        // removes any other point at exactly 20000 Hz.
                        List<Integer> arrIndexPointsToDeleteLocal = new ArrayList<>();
                        int len = dataX.size();
                        LogUtil.d("CQ: editPointsLen = "+len);
                        for (int index = 0; index < len; ++index){
                            CGPoint cgPoint = dataX.get(index);
                            if ( lastCGPoint != cgPoint ) {
                                if (lastCGPoint.x == cgPoint.x) {
                                    LogUtil.d("CQ: indexToBeChecked, addedCgPoint.x, addedCgPoint.y, checkPoint.x, checkPoint.y  = " + index +" | "+ lastCGPoint.x + ", " + lastCGPoint.y +" | "+cgPoint.x + ", " + cgPoint.y);
                                    arrIndexPointsToDeleteLocal.add(index);
                                }
                            }
                            else {
                                LogUtil.d("CQ: 1207 addedCgPoint == checkPoint indexToBeChecked, addedCgPoint.x, addedCgPoint.y, checkPoint.x, checkPoint.y  = " + index +" | "+ lastCGPoint.x + ", " + lastCGPoint.y +" | "+cgPoint.x + ", " + cgPoint.y);
                            }
                        }

                        len = arrIndexPointsToDeleteLocal.size();
                        if (len > 0){
                            for(int nnn= len-1;nnn>=0;nnn--){
                                int index = arrIndexPointsToDeleteLocal.get(nnn);
                                LogUtil.d("CQ: index (to be removed) = " + index);
                                dataX.remove(index);
                            }
                        }
                        len = dataX.size();
                        CGPoint []arrCgPointLocal = new CGPoint[len];
                        for(int index = 0; index< len; ++index){
                            arrCgPointLocal[index] = dataX.get(index);
                        }

                        Arrays.sort(arrCgPointLocal, new Comparator<CGPoint>(){
                            @Override
                            public int compare(CGPoint left, CGPoint right){
                                int ret = Float.compare(left.x, right.x);
                                LogUtil.d("ret = "+ret);
                                return ret;
                            }
                        });

                        List<CGPoint> xpoints = new ArrayList<>();
                        for(int index = 0; index< len; ++index){
                            LogUtil.d("CQ: sortedPointArray[index] (x,y) = " +arrCgPointLocal[index].x +", "+ arrCgPointLocal[index].y);
                            xpoints.add(arrCgPointLocal[index]);
                        }
                        // The sorted list is written back into the history entry itself, so the
                        // history now holds the normalised form.
                        dataX.clear();
                        dataX.addAll(xpoints);
                        points = dataX;
                    }

                    // The curve is applied at the controller index of the channel found above,
                    // then stored on that channel, which is flagged for recalculation.
                    int[] optChannels1 = { foundIndex };

                    mMultEqController.setCustomTargetCurve(optChannels1, points);

                    channel.setCustomTargetCurvePoints(points);
                    channel.setCalculated(false);
                }
                else {
                    mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_CustomTargetCurvePointsHistoryNone;
                }

            } else {
                mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_TargetSpeakerNotFound;
                return;
            }
        }
    }

    /**
     * Get CurveEditor errorcode
     *
     * @return EnCurveEditorErrorCode
     */
    public EnCurveEditorErrorCode getCurveEditorErrorCode() {
        return mEnCurveEditorError;
    }

    /**
     * Controller indices chosen by setCurveEditorChannel. Every curveEditor method reads them, so
     * setCurveEditorChannel must run first.
     */
    private int[] channelIndexes;

    /**
     * The axis ranges and size below are captured by setCurveEditorChannel and used by the
     * curveEditor conversion methods.
     */
    private float minFreq = 0.0f;

    private float maxFreq = 0.0f;

    private float minGain = 0.0f;

    private float maxGain = 0.0f;
    private final CGSize cgSize = new CGSize();

    /**
     * Set Curve Editor Channel Displaying Channels.
     *
     * @param aryChannels The list of channel
     * @param cgSize      The Size object
     * @param minFreq     minimum frequency value
     * @param maxFreq     maximum frequency value
     * @param minGain     minimum gain value
     * @param maxGain     maximum gain value
     */
    public void setCurveEditorChannel(ArrayList<EnChannelType> aryChannels, CGSize cgSize,
                                      float minFreq, float maxFreq, float minGain, float maxGain) {
        // Indices are packed in request order for types that exist. The array keeps the request's
        // length, so slots left over for missing types stay 0 and address the first channel.
        channelIndexes = new int[aryChannels.size()];
        int index = 0;
        for (EnChannelType enChannelType : aryChannels) {
            for (int position = 0; position < mDetectedChannels.length; position++) {
                if (mDetectedChannels[position].getChannelType() == enChannelType) {
                    channelIndexes[index] = position;
                    index++;
                    break;
                }
            }
        }

        // Width and height are copied into this object's own CGSize, so later changes to the
        // caller's object do not affect the conversions.
        this.cgSize.width = cgSize.width;
        this.cgSize.height = cgSize.height;
        this.minFreq = minFreq;
        this.maxFreq = maxFreq;
        this.minGain = minGain;
        this.maxGain = maxGain;
    }

    /**
     * Convert Curve Editor CGPOINT to Frequency Gain Point.
     *
     * @param cgPoint point
     * @return CGPoint
     */
    public CGPoint curveEditorConvertCGToFGPoint(CGPoint cgPoint) {
        CGPoint targetPoint = new CGPoint(0, 0);
        // Same log mapping as convertToFreqencyGainPoint, with x rounded to two decimals by round:
        // 632.456 becomes 632.46.
        targetPoint.x = round((float) Math.pow(
                Math.E,
                (cgPoint.x * Math.log(maxFreq / minFreq) / cgSize.width) + Math
                        .log(minFreq)));
        targetPoint.y = cgPoint.y * (maxGain - minGain) / cgSize.height
                + minGain;

        return targetPoint;
    }

    /**
     * Convert Curve Editor Frequency Gain Point to CGPOINT.
     *
     * @param cgPoint point
     * @return CGPoint
     */
    public CGPoint curveEditorConvertFGToCGPoint(CGPoint cgPoint) {
        CGPoint targetPoint = new CGPoint(0, 0);
        // Inverse of curveEditorConvertCGToFGPoint, with the pixel x rounded to two decimals by
        // round.
        targetPoint.x = round((float) ((Math.log(cgPoint.x) - Math.log(minFreq))
                * cgSize.width / Math.log(maxFreq / minFreq)));
        targetPoint.y = (cgPoint.y - minGain) * cgSize.height
                / (maxGain - minGain);

        return targetPoint;
    }

    /**
     * Same mapping as convertToGainPlot, using the ranges and height stored by
     * setCurveEditorChannel.
     */
    private float curveEditorConvertToGainPlot(float gain) {
        return (gain - minGain) * cgSize.height / (maxGain - minGain);
    }

    /**
     * Curve Editor Set Custom Target Curves with CGPoints(Frequency/Gain)
     *
     * @param cgPointList     List to hold CGPOINT values
     * @param isFinishedDrag  boolean to decide when curve editor stopped the plotting
     * @param isAddedMinMaxCG boolean to decide whether the incoming plotting is added min max
     */
    public void curveEditorSetCustomTargetCurve(List<CGPoint> cgPointList, boolean isFinishedDrag, boolean isAddedMinMaxCG) {

		// Edge points are only added, never replaced. 20 Hz is added unless some point lies below
		// about 28.28 Hz, and 20 kHz is added unless some point lies above about 14142 Hz. So
		// {100, 1000} gets both, while a point at 25 Hz prevents the 20 Hz one.
		boolean bIsLessThan20Freq = true;
		boolean bIsLessThan20kFreq = true;

        for (CGPoint cgPoint : cgPointList) {
            if (20.0 > (cgPoint.x / Math.sqrt(2.0))) {
                bIsLessThan20Freq = false;
            }
            if (20000.0 < (cgPoint.x * Math.sqrt(2.0))) {
                bIsLessThan20kFreq = false;
            }
        }

        List<CGPoint> points = new ArrayList<CGPoint>(cgPointList);

        if (bIsLessThan20Freq) {
            points.add(new CGPoint(20.0f, 0));
        }
        if (bIsLessThan20kFreq) {
            points.add(new CGPoint(20000.0f, 0));
        }

        // Sorts the copy; the caller's list keeps its order.
        Collections.sort(points, new Comparator<CGPoint>() {
            @Override
            public int compare(CGPoint lhs, CGPoint rhs) {
                return Float.compare(lhs.x, rhs.x);
            }
        });

        mMultEqController.setCustomTargetCurve(channelIndexes, points);

        // A finished drag updates every selected channel's points and calculated flag. History
        // gains the curve only when isAddedMinMaxCG is true.
        if (isFinishedDrag) {
            for (int index = 0; index < channelIndexes.length; index++) {
                Channel channel = mDetectedChannels[channelIndexes[index]];
                int historyLen = channel.getCustomTargetCurvePointsHistory().size();
                if (isAddedMinMaxCG == true) {
                    channel.setCustomTargetCurvePointsHistory(historyLen, points);
                }
                channel.setCustomTargetCurvePoints(points);
                channel.setCalculated(false);
            }
        }
    }

    /**
     * For each selected channel, the newest history entry is dropped and the one before it is
     * applied. When the history runs out, an empty list is applied, not the null that
     * curveEditorResetCustomTargetCurve sends.
     */
    public void curveEditorUndoCustomTargetCurve() {
        for (int index = 0; index < channelIndexes.length; index++) {
            Channel channel = mDetectedChannels[channelIndexes[index]];
            if (channel.getCustomTargetCurvePointsHistory().size() > 0) {
                channel.getCustomTargetCurvePointsHistory().remove(
                        channel.getCustomTargetCurvePointsHistory().size() - 1);
            }

            List<CGPoint> points = new ArrayList<CGPoint>();
            if (channel.getCustomTargetCurvePointsHistory().size() > 0) {
                points = channel.getCustomTargetCurvePointsHistory().get(
                        channel.getCustomTargetCurvePointsHistory().size() - 1);
            }

            mMultEqController.setCustomTargetCurve(new int[]{channelIndexes[index]}, points);
            channel.setCustomTargetCurvePoints(points);
            channel.setCalculated(false);
        }

    }

    /**
     * Draws only the first selected channel. An empty selection throws
     * ArrayIndexOutOfBoundsException.
     */
    public List<CGPoint> curveEditorGetTargetCurveDisplayingPoints() {

        int index = channelIndexes[0];

        int width = Math.round(cgSize.width);

        float[] magnitudeArray =
                mMultEqController.getMagnitudeTargetCurveDisplay(width,
                        FilterSlotType.eMeqFilterSlot_Ref, index);
        List<CGPoint> cgPointList = new ArrayList<CGPoint>();

        for (int i = 0; i < magnitudeArray.length; i++) {
            CGPoint cgPoint = new CGPoint();
            cgPoint.x = i;
            cgPoint.y = curveEditorConvertToGainPlot(magnitudeArray[i]);
            cgPointList.add(cgPoint);
        }

        return cgPointList;
    }

    /**
     * Resets all selected channels at once with a null curve, then clears their points and history
     * and flags them for recalculation.
     */
    public void curveEditorResetCustomTargetCurve() {
        mMultEqController.setCustomTargetCurve(channelIndexes, null); // reset

        for (int index = 0; index < channelIndexes.length; index++) {
            Channel channel = mDetectedChannels[channelIndexes[index]];

            channel.setCustomTargetCurvePoints(new ArrayList<CGPoint>());
            channel.getCustomTargetCurvePointsHistory().clear();
            channel.setCalculated(false);
        }
    }

    /**
     * Set frequency range roll off for the given Channel Type.
     *
     * @param fFrequencyRangeRolloff Frequency Range Roll off value
     * @param enChannelType          Channel Type
     */
    public void setFrequencyRangeRolloff(float fFrequencyRangeRolloff, EnChannelType enChannelType) {

        // Only the Ref slot is updated; the Flat slot keeps the 24000 set at load. The channel
        // stores the raw value, so 20000 is stored while 24000 is sent. Every channel is marked
        // uncalculated.
        mEnFrequencyRangeRolloffError = EnFrequencyRangeRolloffErrorCode.EnFrequencyRangeRolloffErrorCode_TargetSpeakerNotFound;

        if ((EnChannelType.EnChannelType_SWMix2 == enChannelType) || (EnChannelType.EnChannelType_SWMix3 == enChannelType) || (EnChannelType.EnChannelType_SWMix4 == enChannelType)) {
            mEnFrequencyRangeRolloffError = EnFrequencyRangeRolloffErrorCode.EnFrequencyRangeRolloffErrorCode_MixSubwooferIndexError;
            return;
        }

        // index counts positions in mDetectedChannels, so it matches the controller channel index.
        int index = 0;
        for (Channel channelObject : mDetectedChannels) {
            if (channelObject.getChannelType() == enChannelType) {
                float cutoff = getCutoffFrequency(enChannelType, index);
                mMultEqController
                        .setTargetCurveOptions(
                                channelObject.isMidrangeCompensation(),
                                FilterSlotType.eMeqFilterSlot_Ref.ordinal(),
                                (MINIMUM_FREQUENCY == fFrequencyRangeRolloff) ? SETTING_FREQUENCY
                                        : fFrequencyRangeRolloff,
                                enChannelType, (CUTOFF_VALUE > cutoff) ? 0.0f : cutoff, index);

                channelObject.setFrequencyRangeRolloff(fFrequencyRangeRolloff);

                mEnFrequencyRangeRolloffError = EnFrequencyRangeRolloffErrorCode.EnFrequencyRangeRolloffErrorCode_TargetSpeakerSuccess;
            }

            channelObject.setCalculated(false);

            index++;
        }
    }

    /**
     * Get frequency range roll off error code.
     *
     * @return EnFrequencyRangeRolloffErrorCode
     */
    public EnFrequencyRangeRolloffErrorCode getEnFrequencyRangeRolloffErrorCode() {
        return mEnFrequencyRangeRolloffError;
    }

    /**
     * @return the mTargetModelName
     */
    public String getTargetModelName() {
        return mTargetModelName;
    }

    /**
     * @param targetModelName the mTargetModelName to set
     */
    void setTargetModelName(String targetModelName) {
        MultEqData.mTargetModelName = targetModelName;
    }

    /**
     * @param interfaceVersion the InterfaceVersion to set
     */
    void setInterfaceVersion(String interfaceVersion) {
        MultEqData.mInterfaceVersion = interfaceVersion;
    }

    /**
     * @return the IsAuro
     */
    public boolean getIsAuro() {
        return mIsAuro;
    }

    /**
     * @param isAuro the IsAuro to set
     */
    void setIsAuro(boolean isAuro) {

        MultEqData.mIsAuro = isAuro;

	}

	public String getUpgradeInfo() {
		return mUpgradeInfo;
	}

	void setUpgradeInfo(String mUpgradeInfo) {
		MultEqData.mUpgradeInfo = mUpgradeInfo;
	}

	public float getDolbyVersion() {
		return mDolbyVersion;
	}

	void setDolbyVersion(float mDolbyVersion) {
		MultEqData.mDolbyVersion = mDolbyVersion;
	}

    /**
     * @return the isDynamicEq
     */
    public boolean isDynamicEq() {
        return mIsDynamicEq;
    }

    /**
     * @param isDynamicEq the isDynamicEq to set
     */
    public void setDynamicEq(boolean isDynamicEq) {
        MultEqData.mIsDynamicEq = isDynamicEq;
    }

    /**
     * @return the mIsDynamicVolume
     */
    public boolean isDynamicVolume() {
        return mIsDynamicVolume;
    }

    /**
     * @param isDynamicVolume the mIsDynamicVolume to set
     */
    public void setDynamicVolume(boolean isDynamicVolume) {
        MultEqData.mIsDynamicVolume = isDynamicVolume;
    }

    /**
     * @return the mIsLfcSupport
     */
    public boolean isLfcSupport() {
        return mIsLfcSupport;
    }

    public void setLfcSupport(boolean lfcSupport) {
        mIsLfcSupport = lfcSupport;
    }

    /**
     * @return the mIsLfc
     */
    public boolean isLfc() {
        return mIsLfc;
    }

    /**
     * @param isLfc the isLfc to set
     */
    public void setLfc(boolean isLfc) {
        MultEqData.mIsLfc = isLfc;
    }

    /**
     * @param systemDelay the SystemDelay to set
     */
    void setSystemDelay(int systemDelay) {
        MultEqData.mSystemDelay = systemDelay;
    }

    /**
     * @param adcLineup the adcLineup to set
     */
    void setAdcLineup(float adcLineup) {
        MultEqData.mAdcLineup = adcLineup;
    }

    /**
     * @return the mAmpAssignBin
     */
    String getAmpAssignBin() {
        return mAmpAssignBin;
    }

    /**
     * @param ampAssignBin the mAmpAssignBin to set
     */
    public void setAmpAssignBin(String ampAssignBin) {
        MultEqData.mAmpAssignBin = ampAssignBin;
    }

    /**
     * @return the mTargetCueve
     */
    public EnTargetCurveType getEnTargetCurveType() {
        return mTargetCurveType;
    }

    /**
     * Applies the curve type to the Ref slot for all channels and marks every channel for
     * recalculation. mDetectedChannels must be non-null.
     */
    public void setEnTargetCurveType(EnTargetCurveType enTargetCurveType) {
        MultEqData.mTargetCurveType = enTargetCurveType;
        mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Ref, mTargetCurveType);

        for (Channel channel : mDetectedChannels) {
            channel.setCalculated(false);
        }
    }

    /**
     * The amp-assign label comes from AMP_ASSIGN_MAP; a type with no entry there gives null.
     */
    public SettingData createCopyForSetSettingData() {
		return new SettingData(AMP_ASSIGN_MAP.get(mAmpAssignType), mDetectedChannels, mIsDynamicEq, mIsDynamicVolume,
                mMultEq, mAudyLfc);
    }

    public EnDeviceStatusAmpAssignType getAmpAssignType() {
        return mAmpAssignType;
    }

    void setAmpAssignType(EnDeviceStatusAmpAssignType ampAssignType) {
        MultEqData.mAmpAssignType = ampAssignType;
    }

    /**
     * This method is used to compute special quadratic bezier
     *
     * @param indices    as float array
     * @param indexCount as int
     * @param valCG      as float array
     * @param cgPoints   as List
     */
    public void computeSpecialQuadraticBezier(float[] indices, int indexCount, float[] valCG,
                                              List<CGPoint> cgPoints) {
        // Splits the points into parallel x and y arrays for the controller. indices, indexCount
        // and valCG are passed through untouched.
        int count = cgPoints.size();

        float[] points_x = new float[count];
        float[] points_y = new float[count];

        for (int index = 0; index < count; index++) {
            points_x[index] = cgPoints.get(index).x;
            points_y[index] = cgPoints.get(index).y;
        }

        mMultEqController.computeSpecialQuadraticBezier(indices, indexCount, valCG,
                points_x, points_y, count);
    }

    /**
     * Counts SBackLeft, SBackRight and SBackCenter channels that are not marked skip-measurement;
     * other types hit the final continue. With no channels it returns 0.
     */
    public int surroundBackCount() {
        if (null != mDetectedChannels) {
            int nSurrCount = 0;
            for (Channel channel : mDetectedChannels) {
                if (channel.getChannelType() == EnChannelType.EnChannelType_SBackLeft) {
                    if (channel.isSkipMeasurement()) {
                        continue;
                    }
                } else if (channel.getChannelType() == EnChannelType.EnChannelType_SBackRight) {
                    if (channel.isSkipMeasurement()) {
                        continue;
                    }
                } else if (channel.getChannelType() == EnChannelType.EnChannelType_SBackCenter) {
                    if (channel.isSkipMeasurement()) {
                        continue;
                    }
                } else {
                    continue;
                }
                nSurrCount++;
            }
            return nSurrCount;
        }
        return 0;
    }

    /**
     * Picks the band table by model name, newest group first. Names on neither list use the oldest
     * table.
     */
    private String getCrossover(Channel channel, int channelIndex) {
        String strOutput;
        String modelName = getTargetModelName();
        if (isFY23OrAboveAVR(modelName)) {
            strOutput = getCrossoverFromFy23AVR(channel,channelIndex);
        }
        else if(isFY20toFy22AVR(modelName)){
            strOutput = getCrossoverFromFy20ToFy22AVR(channel,channelIndex);
        }
        else{
            strOutput = getCrossoverUptoFy19AVR(channel,channelIndex);
        }
        return strOutput;
    }

    /**
     * Large maps to "F". Small maps the cutoff into bands with two-character codes, so 80 Hz gives
     * "80" and 110 Hz gives "11". Any other connection, or a cutoff of 0 or below, stays "U".
     */
    private String getCrossoverUptoFy19AVR(Channel channel, int channelIndex) {
        String strOutput = "U";

        if (EnSpeakerConnect.EnSpeakerConnect_Large == channel.getChannelReport().getEnSpeakerConnect()) {
            strOutput = "F";
        } else if (EnSpeakerConnect.EnSpeakerConnect_Small == channel
                .getChannelReport().getEnSpeakerConnect()) {
            float dFlaotValue = MultEqData.getCutoffFrequency(
                    channel.getChannelType(), channelIndex);

            if ((0 < dFlaotValue) && (30 >= dFlaotValue)) {
                strOutput = "F";
            } else if ((30 < dFlaotValue) && (50 >= dFlaotValue)) {
                strOutput = "40";
            } else if ((50 < dFlaotValue) && (70 >= dFlaotValue)) {
                strOutput = "60";
            } else if ((70 < dFlaotValue) && (85 >= dFlaotValue)) {
                strOutput = "80";
            } else if ((85 < dFlaotValue) && (95 >= dFlaotValue)) {
                strOutput = "90";
            } else if ((95 < dFlaotValue) && (105 >= dFlaotValue)) {
                strOutput = "10";
            } else if ((105 < dFlaotValue) && (115 >= dFlaotValue)) {
                strOutput = "11";
            } else if ((115 < dFlaotValue) && (135 >= dFlaotValue)) {
                strOutput = "12";
            } else if ((135 < dFlaotValue) && (175 >= dFlaotValue)) {
                strOutput = "15";
            } else if ((175 < dFlaotValue) && (225 >= dFlaotValue)) {
                strOutput = "20";
            } else if (225 < dFlaotValue) {
				strOutput = "25";
			}
		}

        return strOutput;
    }

    /**
     * Differs from the oldest table above 135 Hz by adding an "18" band for 165 to 190 Hz: 180 Hz
     * gives "18" here but "20" in getCrossoverUptoFy19AVR.
     */
    private String getCrossoverFromFy20ToFy22AVR(Channel channel, int channelIndex) {
        String strOutput="U";

        if(channel.getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_Large){
            strOutput = "F";
        }
        else if(channel.getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_Small){
            float dFlaotValue = MultEqData.getCutoffFrequency(channel.getChannelType(),channelIndex);

            if((0 < dFlaotValue) && (30 >= dFlaotValue)){
				strOutput = "F";
			}
			else if((30 < dFlaotValue) && (50 >= dFlaotValue)){
				strOutput = "40";
			}
			else if((50 < dFlaotValue) && (70 >= dFlaotValue)){
				strOutput = "60";
			}
			else if((70 < dFlaotValue) && (85 >= dFlaotValue)){
				strOutput = "80";
			}
			else if((85 < dFlaotValue) && (95 >= dFlaotValue)){
				strOutput = "90";
			}
			else if((95 < dFlaotValue) && (105 >= dFlaotValue)){
				strOutput = "10";
			}
			else if((105 < dFlaotValue) && (115 >= dFlaotValue)){
				strOutput = "11";
			}
			else if((115 < dFlaotValue) && (135 >= dFlaotValue)){
				strOutput = "12";
			}
			else if((135 < dFlaotValue) && (165 >= dFlaotValue)){
				strOutput = "15";
			}
			else if((165 < dFlaotValue) && (190 >= dFlaotValue)){
				strOutput = "18";
			}
			else if((190 < dFlaotValue) && (225 >= dFlaotValue)){
				strOutput = "20";
			}
			else if(225 < dFlaotValue){
				strOutput = "25";
			}
		}

        return strOutput;
    }

    /**
     * Adds a "70" band for 65 to 75 Hz to the middle table: 68 Hz gives "70" here but "60" in the
     * other two tables.
     */
    private String getCrossoverFromFy23AVR(Channel channel,int channelIndex){
        String strOutput="U";
        if(channel.getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_Large){
            strOutput = "F";
        }
        else if(channel.getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_Small){
            float dFlaotValue = MultEqData.getCutoffFrequency(channel.getChannelType(),channelIndex);

            if((0 < dFlaotValue) && (30 >= dFlaotValue)){
                strOutput = "F";
            }
            else if((30 < dFlaotValue) && (50 >= dFlaotValue)){
                strOutput = "40";
            }
            else if((50 < dFlaotValue) && (65 >= dFlaotValue)){
                strOutput = "60";
            }
            else if((65 < dFlaotValue) && (75 >= dFlaotValue)){
                strOutput = "70";
            }
            else if((75 < dFlaotValue) && (85 >= dFlaotValue)){
                strOutput = "80";
            }
            else if((85 < dFlaotValue) && (95 >= dFlaotValue)){
                strOutput = "90";
            }
            else if((95 < dFlaotValue) && (105 >= dFlaotValue)){
                strOutput = "10";
            }
            else if((105 < dFlaotValue) && (115 >= dFlaotValue)){
                strOutput = "11";
            }
            else if((115 < dFlaotValue) && (135 >= dFlaotValue)){
                strOutput = "12";
            }
            else if((135 < dFlaotValue) && (165 >= dFlaotValue)){
                strOutput = "15";
            }
            else if((165 < dFlaotValue) && (190 >= dFlaotValue)){
                strOutput = "18";
            }
            else if((190 < dFlaotValue) && (225 >= dFlaotValue)){
                strOutput = "20";
            }
            else if(225 < dFlaotValue){
                strOutput = "25";
            }
        }

        return strOutput;
    }

	/**
	 * Builds a temporary controller state from mDetectedChannels, computes the front-left target
	 * curve, then deletes the controller. Any controller state from an earlier full parse is gone
	 * afterwards.
	 */
	public List<CGPoint> getPlotPointsOfFrontSpeakers(CGSize cgSize, float minGain, float maxGain) {
		if(MultEqData.mDetectedChannels==null){
			// Nothing to calculate without detected channels
			return null;
		}
		// initialize
		MultEqData.mMultEqController.create(MultEqData.mDetectedChannels.length, getTargetModelName());
		MultEqData.mMultEqController.setTargetCurve(FilterSlotType.eMeqFilterSlot_Ref, MultEqData.mTargetCurveType);

		int indexOfFirstChannel = -1; // The FL channel could be anywhere in the list, not necessarily 0.
		Channel firstChannel = null;
		EnChannelType channelType;
		// Every channel with response data is sent. The front-left search keeps the last FL it
		// finds.
		for (int i = 0; i < MultEqData.mDetectedChannels.length; i++) {
			channelType = MultEqData.mDetectedChannels[i].getChannelType();

			Channel channel = MultEqData.mDetectedChannels[i];
			TreeMap responseDataMap = channel.getResponseDataMap();
			if ((null != responseDataMap) && !(responseDataMap.isEmpty())) {
				for (int position : (Set<Integer>) responseDataMap.keySet()) {
					LogUtil.d("position = " + position);
					mMultEqController.setResponse(responseDataMap, position, i);
				}
			}

			if (EnChannelType.EnChannelType_FrontLeft == channelType) {
				indexOfFirstChannel= i;
				firstChannel = channel;
			}
		}	

		// Without a front-left channel, the temporary state is deleted and null is returned.
		if (firstChannel == null){
			mMultEqController.delete();
			return null;
		}

		// set custom target curve
		int[] channelIndics = {indexOfFirstChannel};
		List<CGPoint> customTargetCurvePoints = firstChannel.getCustomTargetCurvePoints();
		// An empty or null custom curve is not sent at all, whereas the full parse sends null in
		// that case.
		if ((null != customTargetCurvePoints) && (customTargetCurvePoints.size() > 0)) {
			MultEqData.mMultEqController.setCustomTargetCurve(channelIndics, customTargetCurvePoints);
		}

		// set options
		float cutoffFreq = getCutoffFrequency(firstChannel.getChannelType(), indexOfFirstChannel);
		LogUtil.d("Thumbnail front-pair cutoff frequency = " + cutoffFreq);
		// Changes the channel's stored connection as a side effect, by the same 40 Hz rule the
		// parsers use. Only the Ref slot options are set.
		if (MultEqData.CUTOFF_VALUE > cutoffFreq) {
			firstChannel.getChannelReport().setEnSpeakerConnect(EnSpeakerConnect.EnSpeakerConnect_Large);
		} else {
			firstChannel.getChannelReport().setEnSpeakerConnect(EnSpeakerConnect.EnSpeakerConnect_Small);
		}

		MultEqData.mMultEqController.setTargetCurveOptions(firstChannel.isMidrangeCompensation(),
				FilterSlotType.eMeqFilterSlot_Ref.ordinal(),
				(firstChannel.getFrequencyRangeRolloff() == MINIMUM_FREQUENCY) ? SETTING_FREQUENCY :
						firstChannel.getFrequencyRangeRolloff(),
				firstChannel.getChannelType(),
				(MultEqData.CUTOFF_VALUE > cutoffFreq) ? 0.0f : cutoffFreq, indexOfFirstChannel);

		// get points
		List<CGPoint> targetCurveDisplayingPoints = getTargetCurveDisplayingPoints(cgSize, EnChannelType.EnChannelType_FrontLeft, minGain, maxGain);

		// FL was found above, so getTargetCurveDisplayingPoints returns a list here rather than
		// null.
		for (CGPoint cgPoint : targetCurveDisplayingPoints) {
			LogUtil.d("CR: cgPoint.y =\t" + cgPoint.y);
		}

		// delete thumbnail setting
		mMultEqController.delete();

		return targetCurveDisplayingPoints;
    }
    
	/**
	 * This method is used to to get original target curve display points
	 * 
	 * @param enChannelType
	 *            Channel type
	 * @param cgSize
	 *            as CGSize
	 * @param minGain
	 *            as float
	 * @param maxGain
	 *            as float
	 * @return List
	 */
	public List<CGPoint> getOrigianlTargetCurveDisplayingPoints(CGSize cgSize, EnChannelType enChannelType, float minGain, float maxGain) {
		// The first element is logged before the search, so an empty or null channel array throws
		// here. Otherwise it works like getTargetCurveDisplayingPoints, but reads the controller's
		// original target curve.
		mEnCurveEditorError = null;
		int curIndex = 0;

		LogUtil.d("mDetectedChannels[0].getChannelType() = " + MultEqData.mDetectedChannels[0].getChannelType());
		
		for (int index = 0; index < mDetectedChannels.length; index++) {
				if (mDetectedChannels[index].getChannelType() == enChannelType) {
						curIndex = index;
						mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success;
						break;
				}
		}

		if (EnCurveEditorErrorCode.EnCurveEditorErrorCode_Success == mEnCurveEditorError) {
			int width = Math.round(cgSize.width);

			float[] magnitudeArray = mMultEqController.getMagnitudeOriginalTargetCurveDisplay(width, curIndex, FilterSlotType.eMeqFilterSlot_Ref);

			List<CGPoint> cgPointList = new ArrayList<CGPoint>();
			LogUtil.d("magnitudes.length = " + magnitudeArray.length);
			for (int i = 0; i < magnitudeArray.length; i++) {
				CGPoint cgPoint = new CGPoint();
				cgPoint.x = i;
				cgPoint.y = convertToGainPlot(magnitudeArray[i], cgSize, minGain, maxGain);
				cgPointList.add(cgPoint);
			}

			return cgPointList;
		} else {
			mEnCurveEditorError = EnCurveEditorErrorCode.EnCurveEditorErrorCode_TargetSpeakerNotFound;
			return null;
		}
	}

	/**
	 * A stored custom crossover takes priority. Otherwise getCrossover derives one from the
	 * speaker size and cutoff, using the channel's array position. A null type or no channels
	 * gives null.
	 */
	public String getCustomCrossover(EnChannelType enChannelType) {
		String ret = null;

		if ((enChannelType == null) || (0 >= getDetectedChannelsLength())) {
			return ret;
		}

		Channel[] channels = getDetectedChannels();
		int cntIndex = 0;

		for (Channel channel : channels) {
			if (channel.getChannelType().equals(enChannelType)) {
				ret = channel.getCustomCrossover();
				if (null == ret) {
					ret = getCrossover(channel, cntIndex);
				}
				break;
			} else {
				cntIndex++;
				if (cntIndex > getDetectedChannelsLength()) {
					break;
				}
				continue;
			}
		}
		return ret;
	}

	/**
	 * Without a custom type, the connection maps to "S", "L", "N", "E", "Wireless" or
	 * "WirelessStereo". Any other connection gives null.
	 */
	public String getCustomSpeakerType(EnChannelType enChannelType) {
		String ret = null;

		if ((enChannelType == null) || (0 >= getDetectedChannelsLength())) {
			return ret;
		}

		Channel[] channels = getDetectedChannels();
		for (Channel channel : channels) {
			if (channel.getChannelType().equals(enChannelType)) {
				ret = channel.getCustomSpeakerType();
				if (ret == null) {
					// No custom speaker type; derive it from the speaker connection
					switch (channel.getChannelReport().getEnSpeakerConnect()) {
					case EnSpeakerConnect_Small:
						ret = "S";
						break;
					case EnSpeakerConnect_Large:
						ret = "L";
						break;
					case EnSpeakerConnect_None:
						ret = "N";
						break;
					case EnSpeakerConnect_Exist:
						ret = "E";
						break;
					case EnSpeakerConnect_Wireless:
						ret = "Wireless";
						break;
					case EnSpeakerConnect_WirelessStereo:
						ret = "WirelessStereo";
						break;
					}
					break;
				}
				break;
			}
		}
		return ret;
	}

    /**
     * Invalid strings are ignored without any error code. Valid ones, null included, go to the
     * first channel of the type and to its mirror partner, so this setter keeps a pair on one
     * crossover.
     */
    public void setCustomCrossover(String strCrossover, EnChannelType enChannelType) {
		if (checkCustomCrossoverSetValue(strCrossover)) {
			if ((0 < getDetectedChannelsLength())) {
				Channel[] channels = getDetectedChannels();

				for (Channel channel : channels) {
					if (channel.getChannelType().equals(enChannelType)) {
						channel.setCustomCrossover(strCrossover);

						EnChannelType otherChannelType = getSymmetryChannelType(enChannelType);


						if (null != otherChannelType) {
							// The search for the partner runs over the whole array again, and only
							// the first channel of the partner type is changed.
							channels = getDetectedChannels();

							for (Channel otherChannel : channels) {
								if (otherChannel.getChannelType().equals(otherChannelType)) {
									otherChannel.setCustomCrossover(strCrossover);

									break;
								}
							}
						}
						break;
					}
				}
			}
		}
    }

    /**
     * Accepts the codes the crossover tables can produce, plus "U". Only "U" and "F" match
     * case-insensitively, and null is accepted to clear the value.
     */
    private boolean checkCustomCrossoverSetValue(String strValue) {
        if (null == strValue) {
            // Pass null reference for reset
            return true;
        }

		return strValue.equalsIgnoreCase("U")
				|| strValue.equalsIgnoreCase("F")
				|| strValue.equals("40") || strValue.equals("60")
				|| strValue.equals("70") || strValue.equals("80")
				|| strValue.equals("90") || strValue.equals("10")
				|| strValue.equals("11") || strValue.equals("12")
				|| strValue.equals("15") || strValue.equals("18")
				|| strValue.equals("20") || strValue.equals("25");
    }

    /**
     * Sets the type on the channel and on its mirror partner. "L" forces crossover "F". Any other
     * choice, null included, turns a current "F" crossover into "40". The crossover calls pass the
     * original type, and setCustomCrossover mirrors it to the partner.
     */
    public void setCustomSpeakerType(String strSpeakerType, EnChannelType enChannelType) {
		if (checkCustomSpeakerTypeSetValue(strSpeakerType)) {
			if ((0 < getDetectedChannelsLength())) {
				Channel[] channels = getDetectedChannels();

				for (Channel channel : channels) {
					if (channel.getChannelType().equals(enChannelType)) {
						channel.setCustomSpeakerType(strSpeakerType);

						// Add special handler for speaker type "L", set crossover value to "F" accordingly
						if ((null != strSpeakerType) && strSpeakerType.equals("L")) {
							setCustomCrossover("F", enChannelType);
						} else if (getCustomCrossover(enChannelType).equals("F")) {
							// getCustomCrossover returns the effective value, custom or derived,
							// so a derived "F" from a Large speaker is also rewritten to "40". It
							// is non-null here because the channel was just found.
							setCustomCrossover("40", enChannelType);
						}

						EnChannelType otherChannelType = getSymmetryChannelType(enChannelType);
						if (null != otherChannelType) {
							channels = getDetectedChannels();

							for (Channel otherChannel : channels) {
								if (otherChannel.getChannelType().equals(otherChannelType)) {
									otherChannel.setCustomSpeakerType(strSpeakerType);

									// Add special handler for speaker type "L", set crossover value to "F" accordingly
									if ((null != strSpeakerType) && strSpeakerType.equals("L")) {
										setCustomCrossover("F", enChannelType);
									} else if (getCustomCrossover(enChannelType).equals("F")) {
										setCustomCrossover("40", enChannelType);
									}
									break;
								}
							}
						}
						break;
					}
				}
			}
		}
    }

    /**
     * Only S, L, E and N are accepted, case-insensitively. The wireless types that
     * getCustomSpeakerType can report are rejected.
     */
    private boolean checkCustomSpeakerTypeSetValue(String strValue) {
        if (null == strValue) {
            // Pass null reference for reset
            return true;
        }

		return strValue.equalsIgnoreCase("S")
				|| strValue.equalsIgnoreCase("L")
				|| strValue.equalsIgnoreCase("E")
				|| strValue.equalsIgnoreCase("N");
    }

    /**
     * Order matters: reverting the speaker type can write "40" as a custom crossover, and the
     * crossover revert that follows clears it.
     */
    public void revertCustomSpeakerTypeAndCrossover(EnChannelType channelType) {
        revertCustomSpeakerType(channelType);
        revertCustomCrossover(channelType);
    }

    public void revertCustomSpeakerType(EnChannelType enChannelType) {
        if ((enChannelType == null) || (0 >= getDetectedChannelsLength())) {
            return;
        }

        Channel[] channels = getDetectedChannels();
        for (Channel channel : channels) {
            if (channel.getChannelType().equals(enChannelType)) {
                setCustomSpeakerType(null, enChannelType);
                break;
            }
        }
    }

    public void revertCustomCrossover(EnChannelType enChannelType) {
        if ((enChannelType == null) || (0 >= getDetectedChannelsLength())) {
            return;
        }

        Channel[] channels = getDetectedChannels();
        for (Channel channel : channels) {
            if (channel.getChannelType().equals(enChannelType)) {
                setCustomCrossover(null, enChannelType);
                break;
            }
        }
    }

    /**
     * Rounds half up to two decimals for positive values: 632.456 gives 632.46 and 1.234 gives
     * 1.23. Negative values are truncated toward zero, so -1.236 gives -1.23.
     */
    static float round (float d){
        float f = d*100;
        int i = (int)((f-(int)f)>=0.5 ? (f+1):f);
        return (float)i/100;
    }
}
