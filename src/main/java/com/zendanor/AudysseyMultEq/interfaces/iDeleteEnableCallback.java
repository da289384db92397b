package com.zendanor.AudysseyMultEq.interfaces;

import com.zendanor.AudysseyMultEq.model.DeviceDetails;

import java.util.List;

/**
 * Interface to enable delete button
 *
 */
public interface iDeleteEnableCallback {

    /**
     * notify the listener whether to enable the delete button or not
     * @param listOfEnables list of device details the delete button state depends on
     */
    void enableDeleteButton(List<DeviceDetails> listOfEnables);
}
