/*
 * Stand-in for org.cybergarage.upnp.DeviceList from CyberLink for Java (UPnP), which no registry
 * serves. Only the members the library uses.
 */
package org.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {

    public DeviceList() {
    }

    public Device getDevice(int n) {
        return get(n);
    }
}
