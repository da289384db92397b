/*
 * Stand-in for org.cybergarage.upnp.device.SearchResponseListener from CyberLink for Java (UPnP),
 * which no registry serves. Only the members the library uses.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
