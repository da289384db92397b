package com.zendanor.dmaudysseylibrary;

/**
 * MultEQ Set ＜列挙子＞
 * 
 */
public enum EnMultEqSet {
	/** Off */
	EnMultEQSet_Off,			

	/** Reference */
	EnMultEQSet_Audyssey,		

	/** bypass L/R */
	EnMultEQSet_BypassLR,		

	/** Flat */
	EnMultEQSet_Flat,			
	
}
