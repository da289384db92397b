package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

/**
 * CancelCalibrateListener
 *
 */
public interface CancelCalibrateListener extends EventListener {
    /**
     * This method called when you finished Calibration.
     */
    /**
     *
     * @param result
     * @param error
     */
    void onCancelCalibrateListener(boolean result, DmError error);
}
