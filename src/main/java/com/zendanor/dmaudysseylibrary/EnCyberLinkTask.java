package com.zendanor.dmaudysseylibrary;

/**
 * CyberLinkのタスクを表します。
 *
 */
public enum EnCyberLinkTask {
	/** 検索タスク */
	EnCyberLinkTaskSearch,
}
