package com.zendanor.dmaudysseylibrary;

/**
 * スピーカ距離単位 ＜列挙子＞
 *
 */
public enum EnUnitDistanceType {
	/** フィート */
	EnUnitDistanceType_Feet,		
	/** メートル */
	EnUnitDistanceType_Meters,		
}
