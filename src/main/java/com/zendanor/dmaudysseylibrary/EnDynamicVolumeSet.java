package com.zendanor.dmaudysseylibrary;

/**
 * Dynamic Volume 1/2/3 の設定 ＜列挙子＞
 *
 */
public enum EnDynamicVolumeSet {
	/** ライト */
	EnDynamicVolumeSet_Light, 	
	
	/** ミディアム */
	EnDynamicVolumeSet_Midium,	

	/** ヘビー */
	EnDynamicVolumeSet_Heavy,	
}
