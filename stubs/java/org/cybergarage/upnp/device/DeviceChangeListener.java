/*
 * Stand-in for org.cybergarage.upnp.device.DeviceChangeListener from CyberLink for Java (UPnP),
 * which no registry serves. Only the members the library uses.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
