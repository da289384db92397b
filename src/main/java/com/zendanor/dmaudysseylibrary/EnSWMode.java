package com.zendanor.dmaudysseylibrary;

/**
 * Subwoofer Mode ＜列挙子＞
 * 
 */
public enum EnSWMode {
	/** Na */
	EnSWMode_Na,			

	/** Standard */
	EnSWMode_Standard,		

	/** Directional */
	EnSWMode_Directional,			
	
}
