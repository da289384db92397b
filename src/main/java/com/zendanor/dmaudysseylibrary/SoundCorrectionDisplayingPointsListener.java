package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;
import java.util.List;

/**
 * Reports the sampled points for a sound correction display, together with an error code.
 */
public interface SoundCorrectionDisplayingPointsListener extends EventListener{
	
	/**
	 * @brief Event that indicates the data displaying sampling points
	 * @param enType
	 * @param displayingPoints
	 * @param enSoundCorrectionErrorCode
	 */
	public void onDisplayingPointsObtained(EnSoundCorrectionDisplayingType enType,
			List<CGPoint> displayingPoints, EnSoundCorrectionErrorCode enSoundCorrectionErrorCode);
}
