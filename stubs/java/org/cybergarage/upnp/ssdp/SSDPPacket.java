/*
 * Stand-in for org.cybergarage.upnp.ssdp.SSDPPacket from CyberLink for Java (UPnP), which no
 * registry serves. It holds one SSDP response (HTTP-style header lines) and reads its USN, ST and
 * LOCATION headers.
 */
package org.cybergarage.upnp.ssdp;

public class SSDPPacket {

    private final String text;

    public SSDPPacket(String text) {
        this.text = text;
    }

    public String getUSN() {
        return getHeaderValue("USN");
    }

    public String getST() {
        return getHeaderValue("ST");
    }

    public String getLocation() {
        return getHeaderValue("LOCATION");
    }

    /**
     * Header names are matched case-insensitively; returns "" when the header is absent.
     */
    private String getHeaderValue(String name) {
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }
}
