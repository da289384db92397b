/*
 * Declares one callback that hands a listener an ArrayList of Float points.
 */
package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;

public interface MultEqControllerListener {
	public void onMagnitudeFilterDisplayObtained(ArrayList<Float> pointList);
}
