package com.zendanor.dmaudysseylibrary;

/**
 * サブウーハかレベルマッチング実施状態 ＜列挙子＞
 *
 */
public enum EnSWLevelMatchingStatus {
	
	/** レベルマッチング開始 */
	EnSWLevelMatchingStatus_StartLevelMatching,
	
	/** レベルマッチング終了 */
	EnSWLevelMatchingStatus_StopLevelMatching,
}
