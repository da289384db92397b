/*
 * Names the calibration stages: measuring, collecting measurement data, finishing and setting the
 * position.
 */
package com.zendanor.dmaudysseylibrary;

/**
 *
 * Calibration Status
 */
public enum EnCalibrationStatus {

    EnCalibrationState_Measuring,
    EnCalibrationState_GettingMeasurementData,
    EnCalibrationState_Finish,
    EnCalibrationStatus_SetPosition
}
