/*
 * Holds one Analyzer chosen at construction and forwards each received command to its analyze
 * method.
 */
package com.zendanor.dmaudysseylibprivate.command.analyze;

import com.zendanor.dmaudysseylibprivate.command.ReceiveCommand;

public class AnalyzeStrategy {

	private Analyzer mAnalyzer;

	public AnalyzeStrategy(Analyzer analyzer) {
		mAnalyzer = analyzer;
	}

	public void analyze(ReceiveCommand rcv) {
		mAnalyzer.analyze(rcv);
	}
}
