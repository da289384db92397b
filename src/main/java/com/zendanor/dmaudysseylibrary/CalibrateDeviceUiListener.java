/*
 * Callbacks a UI receives during calibration: one with the final result or error, one with
 * per-channel status and progress.
 */
package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;

public interface CalibrateDeviceUiListener extends EventListener {
    /**
     * This method called when you finished Calibration.
     */
    void onCalibrateFromDmDevice(boolean result, DmError error);
    void onCalibrationStatusFromDmDevice(EnCalibrationStatus status, EnChannelType channelType, float progress, DmError error);
}
