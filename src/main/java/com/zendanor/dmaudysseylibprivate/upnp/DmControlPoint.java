/*
 * A CyberLink ControlPoint singleton that turns UPnP device additions and removals into DmDevice
 * lists for the library's UPnP device listener. Each add or remove rebuilds the list from the
 * control point's current devices; for a removal, the removed device's UDN is also stripped from
 * that list. Notifications go out only while DmAudysseyLibrary reports no search in progress and
 * the static mode flag is true. notifyManuallyAddedDevice skips that check: it clears the UPnP
 * devices and hands the given list to the HTTP device listener.
 */
package com.zendanor.dmaudysseylibprivate.upnp;

import com.zendanor.dmaudysseylibrary.DeviceUtil;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;
import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.Iterator;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class DmControlPoint extends ControlPoint
                            implements  SearchResponseListener,
                                        DeviceChangeListener {
    private static DmControlPoint mDmControlPoint = null;
    /**
     * Static and true by default; setModeToNotify changes it for all callers.
     */
    private static boolean mModeToNotify = true;

    // Register listeners.
    DmControlPoint() {
        // Registered here so CyberLink's search and device callbacks reach this instance.
        addSearchResponseListener(this);
        addDeviceChangeListener(this);
    }
    // Return instance.
    public static DmControlPoint sharedInstance() {
        if(mDmControlPoint == null) {
            mDmControlPoint = new DmControlPoint();
        }
        return mDmControlPoint;
    }

    // -----------------------------------------------------------------
    // Device Search
    // -----------------------------------------------------------------

    // DeviceChangeListener
    @Override
    public void deviceAdded(Device device) {
        String drist = "Add: ";
        drist  += "model: "	+ device.getModelName();
        drist  += "friend: "	+ device.getFriendlyName();
        LogUtil.d(drist);
        // Sends the full rebuilt list, not just the added device.
        notifyStatusChanged();
    }

    @Override
    public void deviceRemoved(Device device) {
        String drist = "Remove: ";
        drist  += "model: "	+ device.getModelName();
        drist  += "friend: "	+ device.getFriendlyName();
        LogUtil.d(drist);
        // Calls the overload that also strips this device's UDN from the list it builds.
        notifyStatusChanged(device);
    }

    // SearchResponseListener
    /*
     * M-SEARCHリクエストに対する応答を受信したときに呼ばれる
     */
    @Override
    public void deviceSearchResponseReceived(SSDPPacket 	ssdpPacket) {
    }

    private void showSsdpLog(String sHead, SSDPPacket 	ssdpPacket){
        String uuid     = ssdpPacket.getUSN();
        String target   = ssdpPacket.getST();
        String location = ssdpPacket.getLocation();
        /// Device
        String drist = sHead;
        drist  += "uuid: "	     + uuid;
        drist  += "target: "	 + target;
        drist  += "location: "	 + location;
        LogUtil.d(drist);
    }

    public void notifyStatusChanged() {
        try {
            // The list is built twice, once for the log and once to send; any exception, including
            // one thrown by the listener, is logged and dropped.
            LogUtil.d(" Search is Device list getDeviceList() :" + getDmDeviceList().size());
            notifyDevList(getDmDeviceList());
        } catch (Exception e) {
            LogUtil.d(" Search is Device list getDeviceList() Error" + e.toString());
        }
    }

    public void notifyManuallyAddedDevice(List<DmDevice> deviceList) {
        // Drops the UPnP devices found so far before reporting the HTTP list; the HTTP listener
        // must be set, or this throws.
        clearAllAddedDevice();
        DmAudysseyLibrary.sharedInstance()
                .getHttpDeviceUpdateListener()
                .httpDeviceUpdateNotification(deviceList);
    }

    public void clearAllAddedDevice() {
        // Acts on the singleton, not necessarily on this object.
        sharedInstance().removeAllDevices();
    }

    void notifyStatusChanged(Device rmDevice) {

        List<DmDevice> dmDeviceList = getDmDeviceList();

        // Logs the names before the removed device is stripped.
        LogUtil.d("Friendly N Size:" + dmDeviceList.size());
        Iterator<DmDevice> iterator = dmDeviceList.iterator();
        while (iterator.hasNext()) {
            LogUtil.d("Friendly N:" + iterator.next().getFriendlyName());
        }
        DeviceUtil.removeDevice(dmDeviceList, rmDevice.getUDN());
        notifyDevList(dmDeviceList);
    }


    void notifyDevList(List<DmDevice> dmDeviceList) {
        LogUtil.d("startDeviceSearch isAbleToNotify : " + isAbleToNotify());
        // For example, a search in progress blocks notification whatever the mode; no search and
        // mode true lets it through.
        if (isAbleToNotify()) {
            DmAudysseyLibrary.sharedInstance()
                    .getUPnPDeviceUpdateListener()
                    .uPnPDeviceUpdateNotification(dmDeviceList);
        }
    }

    private boolean isAbleToNotify() {
        boolean isSearching = DmAudysseyLibrary.sharedInstance().isSearching();

        if (isSearching) {
            return false;
        } else {
            return mModeToNotify;
        }
    }

    public void setModeToNotify(boolean modeToNotify) {
        mModeToNotify = modeToNotify;
    }

    private List<DmDevice> getDmDeviceList() {
        // Reads from the singleton, so the result is the same whichever object calls it.
        DmControlPoint dmControlPoint = DmControlPoint.sharedInstance();

        DeviceList devList = null;
        try {
            devList = dmControlPoint.getDeviceList();
        } catch (Exception ex) {
            // On failure an empty list is converted, so listeners get an empty list instead of an
            // exception.
            devList = new DeviceList();
            LogUtil.e("Error " + ex.toString());
        }
        return DeviceUtil.convDeviceListToDmDeviceList(devList);
    }

}
