package com.zendanor.dmaudysseylibrary;

/**
 * Subwoofer Layout ＜列挙子＞
 * 
 */
public enum EnSWLayout {
	/** Na */
	EnSWLayout_Na,			

	/** Left Right */
	EnSWLayout_LeftRight,		

	/** Front Rear */
	EnSWLayout_FrontRear,		

	/** FL FR Rear */
	EnSWLayout_FlFrRear,			
	
	/** FL FR RL RR */
	EnSWLayout_FlFrRlRr,			
	
}
