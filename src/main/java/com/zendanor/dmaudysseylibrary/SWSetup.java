/*
 * Holds a subwoofer setup of count, mode, layout and a maximum count behind plain getters and
 * setters. The constructor sets the first three; maxSubwoofer stays 0 until setMaxSubwoofer is
 * called.
 */
package com.zendanor.dmaudysseylibrary;

public class SWSetup {

	private int subNum;
	private EnSWMode subMode;
	private EnSWLayout subLayout;

	private int maxSubwoofer;
	
	public SWSetup(int _subNum, EnSWMode _submode, EnSWLayout _sublayout) {
		subNum = _subNum;
		subMode = _submode;
		subLayout = _sublayout;
	}
	
	public int getSubNum() {
		return subNum;
	}
	
	public void setSubNum(int _subNum) {
		subNum = _subNum;
	}
	
	public EnSWMode getSubMode() {
		return subMode;
	}
	
	public void setSubMode(EnSWMode _submode) {
		subMode = _submode;
	}
	
	public EnSWLayout getSubLayout() {
		return subLayout;
	}
	
	public void setSubLayout(EnSWLayout _sublayout) {
		subLayout = _sublayout;
	}
	
	public int getMaxSubwoofer() {
		return maxSubwoofer;
	}
	
	public void setMaxSubwoofer(int _maxSubwoofer) {
		maxSubwoofer = _maxSubwoofer;		
	}
}
