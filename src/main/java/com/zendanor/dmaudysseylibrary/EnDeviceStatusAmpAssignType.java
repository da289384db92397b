package com.zendanor.dmaudysseylibrary;

/**
 * 
 * Amp構成 ＜列挙子＞
 *
 */
public enum EnDeviceStatusAmpAssignType {
	
	/** 0: Normal */
	EnDeviceStatusAmpAssignType_Normal,

	/** 1: Zone2 */
	EnDeviceStatusAmpAssignType_Zone2,	

	/** 2: Zone3 */
	EnDeviceStatusAmpAssignType_Zone3,

	/** 3: Zone23 */
	EnDeviceStatusAmpAssignType_Zone23,
	
	/** 4: BiAmp */
	EnDeviceStatusAmpAssignType_BiAmp,
	
	/** 5: ZoneMono */
	EnDeviceStatusAmpAssignType_ZoneMono,
	
	/** 6: 2ch BiAmp */
	EnDeviceStatusAmpAssignType_2chBiAmp,
	
	/** 7: 2ch */
	EnDeviceStatusAmpAssignType_2ch,
	
	/** 8: FrontHeight */
	EnDeviceStatusAmpAssignType_FrontHeight,
	
	/** 9: FrontWide */
	EnDeviceStatusAmpAssignType_FrontWide,
	
	/** 10: FrontB */
	EnDeviceStatusAmpAssignType_FrontB,
	
	/** 11: 9ch */
	EnDeviceStatusAmpAssignType_9ch,
	
	/** 12: 11ch */
	EnDeviceStatusAmpAssignType_11ch,

	/** 13: Pre Amp */
	EnDeviceStatusAmpAssignType_PreAmp,
	
	/** 14: BiAmpZone2 */
	EnDeviceStatusAmpAssignType_BiAmpZone2,
	
	/** 15: Free */
	EnDeviceStatusAmpAssignType_Free,
	
	/** 16: Atmos */
	EnDeviceStatusAmpAssignType_Atomos,
	
	/** 17: Auro 3D */
	EnDeviceStatusAmpAssignType_Auro3D,
	
	/** 18: TopFront */
	EnDeviceStatusAmpAssignType_TopFront,
	
	/** 19: TopMiddle */
	EnDeviceStatusAmpAssignType_TopMiddle,
	
	/** 20: FrontDolby */
	EnDeviceStatusAmpAssignType_FrontDolby,
	
	/** 21: SurroundDolby */
	EnDeviceStatusAmpAssignType_SurroundDolby,
	
}
