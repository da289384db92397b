/*
 * Stand-in for org.cybergarage.upnp.ControlPoint from CyberLink for Java (UPnP), which no registry
 * serves, including the vendor addition removeAllDevices(). Only the members the library calls.
 *
 * search() sends one SSDP M-SEARCH over UDP to the address and port in the system properties
 * cybergarage.ssdp.address (default 239.255.255.250) and cybergarage.ssdp.port (default 1900),
 * reads the responses for SEARCH_WINDOW_MS, fetches each new LOCATION's description XML over HTTP,
 * adds a Device built from its first <device> element and calls deviceAdded on the listeners.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class ControlPoint {

    private static final int SEARCH_WINDOW_MS = 1500;
    private static final int HTTP_TIMEOUT_MS = 2000;

    private final DeviceList deviceList = new DeviceList();
    private final List<DeviceChangeListener> deviceChangeListeners = new ArrayList<DeviceChangeListener>();
    private final List<SearchResponseListener> searchResponseListeners = new ArrayList<SearchResponseListener>();

    public ControlPoint() {
    }

    /**
     * Does nothing and returns true here, whereas CyberLink's start() opens its SSDP and HTTP
     * sockets and sends a first search. Devices appear here only through search().
     */
    public boolean start() {
        return true;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.add(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.add(listener);
    }

    /**
     * A copy of the devices found so far, so callers can read it while a search adds to it.
     */
    public DeviceList getDeviceList() {
        DeviceList copy = new DeviceList();
        synchronized (deviceList) {
            copy.addAll(deviceList);
        }
        return copy;
    }

    /**
     * Clears the list without calling deviceRemoved.
     */
    public void removeAllDevices() {
        synchronized (deviceList) {
            deviceList.clear();
        }
    }

    /**
     * Blocks the caller for up to SEARCH_WINDOW_MS and fetches each description on the calling
     * thread before returning. CyberLink's search() only sends the M-SEARCH and handles responses
     * on its own listener threads.
     */
    public void search(String target) {
        String address = System.getProperty("cybergarage.ssdp.address", "239.255.255.250");
        int port = Integer.parseInt(System.getProperty("cybergarage.ssdp.port", "1900"));
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + address + ":" + port + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\n"
                + "ST: " + target + "\r\n"
                + "\r\n";
        Set<String> seenLocations = new HashSet<String>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
            long deadline = System.currentTimeMillis() + SEARCH_WINDOW_MS;
            byte[] buffer = new byte[4096];
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(response);
                } catch (SocketTimeoutException e) {
                    break;
                }
                SSDPPacket packet = new SSDPPacket(new String(response.getData(), 0, response.getLength(), StandardCharsets.US_ASCII));
                for (SearchResponseListener listener : searchResponseListeners) {
                    listener.deviceSearchResponseReceived(packet);
                }
                String location = packet.getLocation();
                if (!location.isEmpty() && seenLocations.add(location)) {
                    addDevice(location);
                }
            }
        } catch (Exception e) {
            System.err.println("ControlPoint.search: " + e);
        }
    }

    private void addDevice(String location) {
        Device device;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            Document document;
            try (InputStream in = connection.getInputStream()) {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                connection.disconnect();
            }
            Element deviceElement = (Element) document.getElementsByTagName("device").item(0);
            if (deviceElement == null) {
                return;
            }
            device = new Device(location, deviceElement);
        } catch (Exception e) {
            System.err.println("ControlPoint: no description at " + location + ": " + e);
            return;
        }
        if (device.getUDN().isEmpty()) {
            return;
        }
        synchronized (deviceList) {
            for (Device known : deviceList) {
                if (known.getUDN().equals(device.getUDN())) {
                    return;
                }
            }
            deviceList.add(device);
        }
        for (DeviceChangeListener listener : deviceChangeListeners) {
            listener.deviceAdded(device);
        }
    }
}
