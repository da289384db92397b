package com.zendanor.dmaudysseylibrary;

/**
 * MultEQタイプ ＜列挙子＞
 *
 */
public enum EnMultEQType {
	/** MultEQ */
	EnMultEQType_MultEQ,
	
	/** MultEQ XT */
	EnMultEQType_MultEQXT,

	/** MultEQ XT32 */
	EnMultEQType_MultEQXT32,
	
}
