/*
 * Runs a timed DNS-SD discovery on the local network for one service type and reports each
 * resolved device to the subclass through onDeviceFound. The constructor gets the NSD service and
 * starts search at once. search takes a multicast lock, arms a timer that calls stop after
 * TIME_STOP_MS, and starts discovery with the shared BonjourListener. Each found service is
 * resolved one second later by a new Resolver, which retries while the platform reports a resolve
 * already in progress. stop ends discovery, cancels the timer and releases the lock, and the timer
 * field marks whether a search is running.
 */
package com.zendanor.dmaudysseylibrary;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BonjourSearch {

    private static final int RETRY_LIMIT = 3;
    /**
     * Auto-stop delay of 100000 ms, so a search ends by itself after 100 seconds unless stop is
     * called first.
     */
    private static final long TIME_STOP_MS = 100000;
    /**
     * Delay in milliseconds before each resolve and before each resolve retry.
     */
    private static final long RESOLVE_WAIT = 1000;
    private static final String strHeosAudio = "_heos-audio._tcp";
    private static final String strAirPlay = "_airplay._tcp";
    private static final String strSpotify = "_spotify-connect._tcp";

    public enum SearchType {
        HEOS(strHeosAudio),
        AIRPLAY(strAirPlay);

        /**
         * DNS-SD service type passed to discoverServices; search also uses it as the multicast
         * lock's tag.
         */
        private String what;

        SearchType(String what) {
            this.what = what;
        }

        public String getWhat() {
            return what;
        }
    }

    private NsdManager nsdManager;
    private BonjourListener discoveryListener;
    private WifiManager.MulticastLock multicastLock = null;

    private boolean  isDiscoveryActive  = false;
    private Timer timer;
    private SearchType searchType;

    /**
     * If the NSD service is unavailable, the listener stays null and both search and stop return
     * at their first check.
     */
    public BonjourSearch(Context context, SearchType searchType) {

        this.searchType = searchType;

        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

        if (nsdManager == null) {
            LogUtil.i(getLogTag() + "Cannot get NSD Manager");
            return;
        }

        discoveryListener = new BonjourListener();

        // Discovery starts as soon as the object is built, so callers need not call search
        // themselves.
        search(context);
    }

    public abstract void onDeviceFound(String ipAddress, String deviceName);

    /*************************************************
     *  Internal Members
     *************************************************/

    private String getLogTag() {
        // Gives a prefix such as "Bonjour_HEOS " with a trailing space, because callers
        // concatenate it directly before their messages.
        return String.format(Locale.US, "Bonjour_%s ", searchType.name());
    }


    /**
     * Perform a search for device on the LAN
     *
     * @param context   Application context
     */
    public void search(Context context) {

        if (nsdManager == null) {
            Log.i(getLogTag(), "Search Error: NSD Manager is not available");
            return;
        }

        // A non-null timer means a search is running; stop clears it, which lets a later search
        // start.
        if (timer != null) {
            Log.i(getLogTag(), "Search: Search is already in progress");
            return;
        }

        LogUtil.i(getLogTag() + "Search");

        // Discovery only starts when the lock field is empty; if an earlier stop left it set, this
        // call does nothing.
        if (multicastLock == null) {
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context
                            .WIFI_SERVICE);

            multicastLock = wifiManager.createMulticastLock(searchType.what);

            // The lock is acquired once here and released once in stop, so the reference count
            // returns to zero after each search.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();

            // The timer's task runs stop on the timer's own background thread, not on the caller's
            // thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   stop();
                               }
                           },
                    TIME_STOP_MS);

            // Results arrive asynchronously through the discoveryListener callbacks.
            nsdManager.discoverServices(searchType.getWhat(), NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    /**
     * Stop Search
     */
    public void stop() {

        Log.i(getLogTag(), "Stop");

        if (nsdManager == null) {
            Log.i(getLogTag(), "Stop Error: NSD Manager is not available");
            return;
        }

        if (timer == null) {
            Log.i(getLogTag(), "Stop: Already stopped");
            return;
        }

        try {
            // A discovery that failed to start has no listener left, and stopping it throws. Timer
            // and lock are released all the same; any other exception skips that, and is logged.
            try {
                nsdManager.stopServiceDiscovery(discoveryListener);
            }
            catch (IllegalArgumentException e) {
                Log.i(getLogTag(), "Stop: discovery was not running", e);
            }
            // Clearing the timer is what lets search accept a new start from here on.
            timer.cancel();
            timer = null;

            // Release is skipped when the lock was never acquired or is already released, and the
            // field then keeps its value.
            if (multicastLock != null  &&  multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
            }
            else {
                LogUtil.i(getLogTag() + "Already stopped");
            }
        }
        catch (Exception e) {
            Log.i(getLogTag(), "Error in stop", e);
        }
    }

    /**
     * Resolves one service; a fresh instance is created for each resolve attempt.
     */
    private class Resolver implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

            LogUtil.i(getLogTag() + String.format(Locale.US, "onResolveFailed(%s, %d)", serviceInfo, errorCode));

            if (nsdManager == null) {
                return;
            }

            // Only a resolve that is already in progress is retried, after RESOLVE_WAIT and with
            // no limit on attempts; any other error ends with the log line.
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                final NsdServiceInfo info = serviceInfo;

                // new Handler() binds to the looper of the thread running this callback, so that
                // thread must have one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        LogUtil.i(getLogTag() + String.format(Locale.US, "TRY RESOLVE AGAIN: %s", info));
                        nsdManager.resolveService(info, new Resolver());
                    }
                }, RESOLVE_WAIT);
            }
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

            LogUtil.i(getLogTag() + String.format(Locale.US, "onServiceResolved(%s)", serviceInfo));
            LogUtil.i(getLogTag() + String.format(Locale.US, "ServiceInfo-(%s)",serviceInfo.getServiceName()));

            // Passes the host's textual IP address together with the advertised service name.
            String ipAddress = serviceInfo.getHost().getHostAddress();
            onDeviceFound(ipAddress, serviceInfo.getServiceName());

        }
    }

    private class BonjourListener implements NsdManager.DiscoveryListener {

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            LogUtil.i(getLogTag() + String.format(Locale.US, "onStartDiscoveryFailed(%s, %d)", serviceType, errorCode));
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            LogUtil.i(getLogTag() + String.format(Locale.US, "onStopDiscoveryFailed(%s, %d)", serviceType, errorCode));
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            LogUtil.i(getLogTag() + String.format(Locale.US, "onDiscoveryStarted(%s)", serviceType));

            // Follows the platform's started and stopped callbacks for the current discovery.
            isDiscoveryActive = true;
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            LogUtil.i(getLogTag() + String.format(Locale.US, "onDiscoveryStopped(%s)", serviceType));

            isDiscoveryActive = false;
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            LogUtil.i(getLogTag() + String.format(Locale.US, "onServiceLost(%s)", serviceInfo));
        }

        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {

            LogUtil.i(getLogTag() + String.format(Locale.US, "onServiceFound(%s)", serviceInfo));

            final NsdServiceInfo finalServiceInfo = serviceInfo;

            // Each found service is resolved after RESOLVE_WAIT rather than at once, on its own
            // new Resolver.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nsdManager.resolveService(finalServiceInfo, new Resolver());
                }
            }, RESOLVE_WAIT);

        }
    }

}
