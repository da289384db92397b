package com.zendanor.dmaudysseylibrary;

/**
 * This class is device info
 */
public class DeviceInfo {

	/**
	 * All other fields are set only in the constructor. There are no setters, so changed device
	 * data needs a new instance.
	 */
	private DeviceInfo mDeviceInfo;
	private float mDolbyVersion;
	private String mInterfaceVersion;
	private EnDeviceInfoDataType mEnDeviceInfoDataType;
	private float mAdc;
	private int mSystemDelay;
	private boolean mSwLevelMatchingSupport;
	private boolean mLfcSupport;
	private int mInitTime;
	private int mFinalTime;
	private EnMultEQType mEnMultEQType;
	private boolean mAuro;
	private String mUpgradeInfo;

	/**
	 * Constructor. create device information
	 * 
	 * @param interfaceVersion
	 *            interfaceVersion
	 * @param deviceInfoDataType
	 *            deviceInfoDataType
	 * @param adc
	 *            adc
	 * @param systemDelay
	 *            systemDelay
	 * 
	 * @param multEQType
	 *            MultEQType
	 * @param swLevelMatchingSupport
	 *            swLevelMatchingSupport
	 * @param lfcSupport
	 *            lfcSupport
	 * @param initTime
	 *            initTime
	 * @param finalTime
	 *            finalTime
	 * @param auro
	 *            auro
	 * @param upgradeInfo
	 *            upgradeInfo
	 * @param DolbyVersion
	 *            DolbyVersion
	 */
	public DeviceInfo(String interfaceVersion, EnDeviceInfoDataType deviceInfoDataType, float adc, int systemDelay,
			EnMultEQType multEQType, boolean swLevelMatchingSupport, boolean lfcSupport, int initTime, int finalTime,
			boolean auro, String upgradeInfo, float DolbyVersion) {
		this.mInterfaceVersion = interfaceVersion;
		this.mEnDeviceInfoDataType = deviceInfoDataType;
		this.mAdc = adc;
		this.mSystemDelay = systemDelay;
		this.mEnMultEQType = multEQType;
		this.mSwLevelMatchingSupport = swLevelMatchingSupport;
		this.mLfcSupport = lfcSupport;
		this.mInitTime = initTime;
		this.mFinalTime = finalTime;
		this.mAuro = auro;
		this.mUpgradeInfo = upgradeInfo;
		this.mDolbyVersion = DolbyVersion;
	}

	/**
	 * getter. <br>
	 * mMultEQType
	 * 
	 * @return mEnMultEQType
	 */
	EnMultEQType getEnMultEqType() {
		// Getters other than getDeviceInfo are package-private, so only this package reads these
		// values.
		return mEnMultEQType;
	}

	/**
	 * getter. <br>
	 * mEnDeviceInfoDataType
	 * 
	 * @return mEnDeviceInfoDataType
	 */
	EnDeviceInfoDataType getDeviceInfoDataType() {
		return mEnDeviceInfoDataType;
	}

	/**
	 * getter. <br>
	 * mInterfaceVersion
	 * 
	 * @return mInterfaceVersion
	 */
	String getInterfaceVersion() {
		return mInterfaceVersion;
	}

	/**
	 * getter. <br>
	 * mAdc
	 * 
	 * @return mAdc
	 */
	float getAdc() {
		return mAdc;
	}

	/**
	 * getter. <br>
	 * mSystemDelay
	 * 
	 * @return mSystemDelay
	 */
	int getSystemDelay() {
		return mSystemDelay;
	}

	/**
	 * getter. <br>
	 * mDeviceInfo
	 * 
	 * @return mDeviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	/**
	 * getter <br>
	 * mSwLevelMatchingSupport
	 * 
	 * @return mSwLevelMatchingSupport
	 */
	boolean isSwLevelMatchingSupport() {
		return mSwLevelMatchingSupport;
	}

	/**
	 * getter <br>
	 * mLfcSupport
	 * 
	 * @return mLfcSupport
	 */
	boolean isLfcSupport() {
		return mLfcSupport;
	}

	/**
	 * getter <br>
	 * mInitTime
	 * 
	 * @return mInitTime
	 */
	int getInitTime() {
		return mInitTime;
	}

	/**
	 * getter <br>
	 * mFinalTime
	 * 
	 * @return mFinalTime
	 */
	int getFinalTime() {
		return mFinalTime;
	}

	/**
	 * getter <br>
	 * mAuro
	 * 
	 * @return mAuro
	 */
	boolean isAuro() {
		return mAuro;
	}

	/**
	 * getter <br>
	 * mUpgradeInfo
	 * 
	 * @return mUpgradeInfo
	 */
	String getUpgradeInfo() {
		return mUpgradeInfo;
	}

	/**
	 * getter <br>
	 * mDolbyVersion
	 * 
	 * @return mDolbyVersion
	 */
	float getDolbyVersion() {
		return mDolbyVersion;
	}
}
