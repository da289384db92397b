package com.zendanor.dmaudysseylibrary;

/**
 * 
 * Device Information データ型
 *
 */
public enum EnDeviceInfoDataType {

	/** 浮動小数点 */
	EnDeviceInfoDataType_Float,				

	/** Fixed3.12 */
	EnDeviceInfoDataType_FixedA,

	/** Fixed9.22 */
	EnDeviceInfoDataType_FixedB,
	
	/** Fixed12.52 */
	EnDeviceInfoDataType_FixedC,
}
