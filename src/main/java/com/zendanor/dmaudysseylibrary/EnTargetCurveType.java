package com.zendanor.dmaudysseylibrary;

/**
 * ターゲットカーブのタイプ ＜列挙子＞
 *
 */
public enum EnTargetCurveType {
	/** Flat */
	EnTargetCurveType_Flat,
	/** High Frequency Roll Off 1 */
	EnTargetCurveType_HighFrequencyRollOff1,
	/** High Frequency Roll Off 2 */
	EnTargetCurveType_HighFrequencyRollOff2,
}
