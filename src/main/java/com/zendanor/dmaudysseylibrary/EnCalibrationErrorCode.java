/*
 * Lists the outcomes a calibration step can report: one success value, then one failure value per
 * step, from setting the position to reading the report and response.
 */
package com.zendanor.dmaudysseylibrary;

/**
 *
 * Calibration Error Code
 */
public enum EnCalibrationErrorCode {

    EnCalibrationErrorCode_Success,
    EnCalibrationErrorCode_SetPositionError,
    EnCalibrationErrorCode_StartChannelError,
    EnCalibrationErrorCode_MeasuringMicrophoneError,
    EnCalibrationErrorCode_MeasuringHeadphoneError,
    EnCalibrationErrorCode_MeasuringNoiseError,
    EnCalibrationErrorCode_GetReportError,
    EnCalibrationErrorCode_GetResponseError
}
