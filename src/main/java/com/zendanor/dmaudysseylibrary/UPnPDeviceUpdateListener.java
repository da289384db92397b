package com.zendanor.dmaudysseylibrary;

import java.util.EventListener;
import java.util.List;

/**
 * Receives the full latest list of UPnP-discovered devices on each update.
 */
@SuppressWarnings("unused")
public interface UPnPDeviceUpdateListener extends EventListener {

  /**
   * Device Information update event.
   * @param devices
   *          list of information for the latest device.
   */
  public void uPnPDeviceUpdateNotification(List<DmDevice> devices);
}
