package com.zendanor.dmaudysseylibrary;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

public class DeviceUtil {

    /**
     * Check Device is Audyssey Controllable
     * @param device
     * @return true if device is Audyssey Controllable false if device is not Audyssey Controllable
     */
    private static boolean isAudysseyControllable(Device device){
    	// A null result throws here. A non-numeric string makes Integer.valueOf throw
    	// NumberFormatException.
    	String audyssey = device.getAudyssey();
    	// Checked first because Integer.valueOf throws on an empty string.
    	if (audyssey.equals("")) return false;
    	// For example, "1" is rejected and "2" or "3" is accepted.
    	if (Integer.valueOf(audyssey) >= 2) return true;

        return false;
    }
    /**
     * Check Device is Manufacturer Controllable
     * @param device
     * @return true if device is Manufacturer Controllable
     */
    private static boolean isManufacturerControllable(Device device){
    	String manufacture = device.getManufacture();
    	if (manufacture == null) return false;
    	// The match is exact and case-sensitive, so "denon" is rejected.
    	if (manufacture.equals("Denon") || manufacture.equals("Marantz"))
    		return true;
    		
            return false;
    }
    /**
     * Check Device is Controllable
     * @param device
     * @return true if device is Controllable
     */
    static boolean isDeviceControllable(Device device){
    	// Both checks must pass. The Audyssey check runs first and can throw before the
    	// manufacturer is read.
    	if (isAudysseyControllable(device) && isManufacturerControllable(device))
    		return true;
    		
    	return false;
    }
    /**
     * Remove Device from DeviceList
     * @param deviceList Target to Remove a Device
     * @param Udn UDN of removed Device
     */
    public static void removeDevice(List<DmDevice> deviceList, String Udn) {
        for (int i = 0; i < deviceList.size(); i++){
            DmDevice removedDevice = deviceList.get(i);

            // Udn must not be null, because equals is called on it. Every matching entry is
            // removed, not just the first.
            if (Udn.equals(removedDevice.getUuid())){
            	LogUtil.d("Remove UDN = " + removedDevice.getUuid());
            	deviceList.remove(i);
            	// Recheck the element that moved into this index
            	i--;
            } 
        }
    }
    /**
     * Convert the controllable Devices of a DeviceList To a DmDevice List
     * @param list Target to Convert
     * @return DeviceList converted to DmDevice List
     */
    public static List<DmDevice> convDeviceListToDmDeviceList(DeviceList list){
        DmDevice dmDevice = null;
        List<DmDevice> dmList = new ArrayList<DmDevice>();        
        
        for (int i = 0; i < list.size(); i++){
        	Device device = list.getDevice(i);
        	
        	// Devices that fail the check are skipped, so the result can be shorter than the
        	// input.
        	if (isDeviceControllable(device)){
           		// If the location cannot be resolved, the IP is an empty string rather than null.
           		dmDevice = new DmDevice(device.getModelName(),
                                        device.getUDN(),
                                        locationToIp(device.getLocation()),
                                        device.getFriendlyName(),
                                        device.getAudysseyPort());
                    dmList.add(dmDevice);
        	}
        }
        
        return dmList;
    }
    /**
     * Convert Location URL To IP Address
     * @param url URL to Convert to IP Address
     * @return IP Address
     */
    static String locationToIp(String url) { 
        InetAddress address = null;
        String ipStr = "";
        
        try {            
            // For a host name this makes a blocking DNS lookup. An IP literal is parsed without a
            // lookup.
            address = InetAddress.getByName(new URL(url).getHost());
            
        } catch (MalformedURLException e) {
            // Both failures are only printed and never rethrown, so callers see an empty string
            // instead.
            e.printStackTrace();
            
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        
        if (address != null) {
            ipStr = address.getHostAddress();
        }
        
        // Returns an empty string when the URL is malformed or the host cannot be resolved.
        return ipStr;
    }
}
