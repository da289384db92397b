package com.zendanor.dmaudysseylibrary;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Callbacks from the device controller for each calibration stage: channel start, position number,
 * progress and completion notices, missing or reverse-polarity speakers, and finish. Each callback
 * except the speaker lists carries a DmError beside its outcome.
 */
public interface CalibrateListener extends EventListener {

    /**
     * This method called when you started Calibration channels.
     */
    void onCalibrateStartChannelFromDeviceController(boolean result, DmError error);

    /**
     * This method called when you set position number as a response from AVR.
     */
    void onCalibrateSetPositionNumberFromDeviceController(boolean result, DmError error);

    /**
     * This method called when you getting response as a progress notification from AVR.
     */
    void onCalibrateGetResponseProgressFromDeviceController(
            EnCalibrationStatus status,
            EnChannelType channelType,
            float progress,
            DmError error);

    /**
     * This method called when you getting response as a complete notification from AVR.
     */
    void onCalibrateGetResponseFromDeviceController(
            EnCalibrationStatus status,
            EnChannelType channelType,
            float progress,
            DmError error);

    /**
     * This method called when you getting response as a speaker is none.
     */
    void onCalibrationNoneSpeakerNotificationFromDeviceController(ArrayList<Channel> channels);


    /**
     * This method called when you getting response as a finisher of calibration
     */
    void onCalibrationFinished(
            EnChannelType channelType,
            float progress,
            DmError error
    );

    /**
     * This method called when you getting response as a reverse polarity speaker is none.
     */
    void onCalibrationReverseReversePolaritySpeakerNotificationFromDeviceController(ArrayList<Channel> channels);


}
