/*
 * Two ways to cancel a calibration: abort the current operation, or exit calibration mode.
 */
package com.zendanor.dmaudysseylibrary;

/**
 *
 * Cancel Calibration Status
 */
public enum EnCancelCalibrationStatus {

    EnCancelCalibrationStatus_AbortOperation,
    EnCancelCalibrationStatus_ExitCalibrationMode
}
