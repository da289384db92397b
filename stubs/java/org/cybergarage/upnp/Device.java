/*
 * Stand-in for org.cybergarage.upnp.Device from CyberLink for Java (UPnP), which no registry
 * serves, including the vendor additions getAudyssey() and getAudysseyPort(). A device is built
 * from the root <device> element of its description XML; absent values read as "".
 */
package org.cybergarage.upnp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Device {

    private final String location;
    private String friendlyName = "";
    private String manufacturer = "";
    private String modelName = "";
    private String udn = "";
    private String audyssey = "";
    private String audysseyPort = "";

    /**
     * Reads the direct children of deviceElement; names are matched case-insensitively.
     */
    Device(String location, Element deviceElement) {
        this.location = location;
        NodeList children = deviceElement.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = child.getNodeName();
            String value = child.getTextContent() == null ? "" : child.getTextContent().trim();
            if (name.equalsIgnoreCase("friendlyName")) {
                friendlyName = value;
            } else if (name.equalsIgnoreCase("manufacturer")) {
                manufacturer = value;
            } else if (name.equalsIgnoreCase("modelName")) {
                modelName = value;
            } else if (name.equalsIgnoreCase("UDN")) {
                udn = value;
            } else if (name.equalsIgnoreCase("DMH:X_Audyssey")) {
                audyssey = value;
            } else if (name.equalsIgnoreCase("DMH:X_AudysseyPort")) {
                audysseyPort = value;
            }
        }
    }

    public String getLocation() {
        return location;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacture() {
        return manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public String getUDN() {
        return udn;
    }

    public String getAudyssey() {
        return audyssey;
    }

    public String getAudysseyPort() {
        return audysseyPort;
    }
}
