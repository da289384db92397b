package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;
import java.util.List;

/**
 * Receives the full latest device list on each update, not only the devices that changed.
 */
@SuppressWarnings("unused")
public interface HttpDeviceUpdateListener extends EventListener {

  /**
   * Device Information update event.
   * @param devices
   *          list of information for the latest device.
   */
  public void httpDeviceUpdateNotification(List<DmDevice> devices);
}
