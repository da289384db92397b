package com.zendanor.dmaudysseylibrary;

/**
 * 周波数特性の補正グラフ表示のタイプ ＜列挙子＞
 *
 */
public enum EnSoundCorrectionDisplayingType {
	/** 補正前のカーブ */
	EnSoundCorrectionDisplayingType_Before,
	/** ダイナミックEQを考慮したカーブ */
	EnSoundCorrectionDisplayingType_After,				
}
