/*
 * Finds receivers on the network in two ways through one shared instance. A discovery search is
 * handed to the shared control point and limited by a timer; the timer being set doubles as the
 * "searching" flag. A manual connect takes a list of addresses, removes duplicates and starts one
 * background job per address. Each job checks that its host is reachable, fetches up to three
 * description documents over HTTP, and keeps the device if a vendor tag holds an integer of at
 * least 2. The jobs share a device list and a countdown, and the job that brings the countdown to
 * zero passes the list to the control point.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.zendanor.dmaudysseylibprivate.upnp.CyberLinkTask;
import com.zendanor.dmaudysseylibprivate.upnp.DmControlPoint;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DmAudysseyLibrary {

    /**
     * Delay and interval of the search timer in milliseconds, as passed to Timer.schedule; the
     * period reuses the start delay, so ticks come every second from one second on.
     */
    private static final Integer TIMER_START_AFTER = 1000;
    private static final Integer TIMER_PERIOD = TIMER_START_AFTER;
    /**
     * Counted in timer ticks, not seconds: with a value of 1, the first tick at 1 s raises the
     * count to 1 and the second tick at 2 s ends the search.
     */
    private static final Integer MAX_SEARCH_TIME = 1;

    /**
     * Created lazily by sharedInstance and then returned on every later call.
     */
    private static DmAudysseyLibrary mDmLib = null;

    /**
     * Non-null from startDeviceSearch until stopAndResetTimer clears it together with the tick
     * count; isSearching reads only this field.
     */
    private Timer mTimerSearch = null;
    private Integer mSearchCount = 0;
    private UPnPDeviceUpdateListener mUpnPListener = null;
    private HttpDeviceUpdateListener mHttpListener = null;
    /**
     * Replaced by each connect call with a synchronized list; background jobs add to whatever list
     * this field holds when they run, and the last job hands that list to the control point.
     */
    List<DmDevice> dmDeviceList;

    private DmAudysseyLibrary() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static DmAudysseyLibrary sharedInstance() {
        if (mDmLib == null) {
            mDmLib = new DmAudysseyLibrary();
        }
        return mDmLib;
    }

    /**
     * Does nothing while a search runs. Otherwise it clears the control point's devices before
     * starting a new search task, so results of the previous search are dropped, then starts the
     * timer that ends the search.
     */
    public void startDeviceSearch() {
        if (isSearching() == false) {
            mTimerSearch = new Timer();
            // Remove All Device from Device List
            DmControlPoint.sharedInstance().removeAllDevices();
            // Start Search Device
            new CyberLinkTask().execute(EnCyberLinkTask.EnCyberLinkTaskSearch);
            // setup timer
            if (mTimerSearch != null) {
                mTimerSearch.purge();
                try {
                    // The task runs on the timer's own thread. If schedule throws because the
                    // timer was cancelled or the task was already scheduled, the exception is
                    // swallowed and no tick runs.
                    mTimerSearch.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Trace: tick 1 at 1000 ms sees a count of 0, below the limit, and
                            // increments it; tick 2 at 2000 ms sees 1, cancels the timer and tells
                            // the control point that the search is over.
                            if (mSearchCount >= MAX_SEARCH_TIME) {
                                // Cancels and nulls the timer before notifying, so a listener
                                // reacting to the notification sees isSearching false and can
                                // start a new search.
                                stopAndResetTimer();
                                //Notify timer expired
                                DmControlPoint.sharedInstance().notifyStatusChanged();
                            } else {
                                LogUtil.d("Searching...");
                                mSearchCount++;
                            }
                        }
                    }, TIMER_START_AFTER, TIMER_PERIOD);
                } catch (IllegalStateException e) {
                    // timer scheduled already
                }
            }
        }
    }

    /**
     * Starts a fresh search only when none is running; a refresh while the timer is still set is
     * ignored rather than restarting the search.
     */
    public void refreshDeviceSearch() {
        if (isSearching()) {
            //ignore
            LogUtil.d("Search is running.... do nothing ");
        } else {
            LogUtil.d("Proceed refresh device ");
            stopAndResetTimer();
            startDeviceSearch();
        }
    }

    /**
     * Returns true from startDeviceSearch until the timer's second tick or a reset clears the
     * timer.
     */
    public boolean isSearching() {
        boolean bRet = true;
        if (mTimerSearch == null) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Each setter keeps one listener and replaces the previous one; passing null clears it.
     */
    public void setUPnPDeviceUpdateListener(UPnPDeviceUpdateListener listener) {
        mUpnPListener = listener;
    }

    public UPnPDeviceUpdateListener getUPnPDeviceUpdateListener() {
        return mUpnPListener;
    }

    public void setHttpDeviceUpdateListener(HttpDeviceUpdateListener listener) {
        mHttpListener = listener;
    }

    public HttpDeviceUpdateListener getHttpDeviceUpdateListener() {
        return mHttpListener;
    }

    /**
     * Has no effect when no timer exists; otherwise cancelling drops pending ticks, and zeroing
     * the count gives the next search its full two ticks.
     */
    private void stopAndResetTimer() {
        if (mTimerSearch != null) {
            mTimerSearch.cancel();
            mTimerSearch = null;
            mSearchCount = 0;
        }
    }

    public String getVersionName() {
        return "1.0.208";
    }

    /**
     * Forwards the flag to the control point; this class keeps no copy of it.
     */
    public void setModeToNotifyDeviceUpdate(Boolean option) {
        DmControlPoint.sharedInstance().setModeToNotify(option);
    }

    /**
     * Each call replaces dmDeviceList, so devices found by an earlier call are no longer reported.
     * Duplicates are removed first so each address gets one task; the last of this call's tasks to
     * finish notifies. An empty input starts no task and sends no notification.
     */
    public void startDeviceConnectByIp(ArrayList<String> ipAddress) {

        dmDeviceList = Collections.synchronizedList(new ArrayList<DmDevice>());
        LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress Size:" + ipAddress.size());

        // Example: inputs [a, b, a] give [a, b] with first-seen order kept, so a repeated address
        // is probed once and counted once.
        ArrayList<String> inputFinal = removeDuplicateItem(ipAddress);
        LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress Size22222222:" + inputFinal.size());

        // Starts at the number of distinct addresses; each job decrements it exactly once whatever
        // its outcome, so reaching zero marks the last job of this call.
        AtomicInteger pendingConnectCount = new AtomicInteger(inputFinal.size());
        int i = 0;
        while (i < inputFinal.size()) {
            String input = inputFinal.get(i);
            LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress :" + input);
            // The tasks run on separate threads; whichever of this call's tasks finishes last
            // passes the shared list as it stands when it finishes.
            StartDeviceConnectByIpTask myTask = new StartDeviceConnectByIpTask(pendingConnectCount, false);
            myTask.execute(input);
            i++;
        }
    }

    /**
     * Works like startDeviceConnectByIp but passes true to each job, so devices keep the friendly
     * name from their description with no address appended.
     */
    public void startDeviceConnectByBonjour(ArrayList<String> ipAddress) {

        dmDeviceList = Collections.synchronizedList(new ArrayList<DmDevice>());
        LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress Size:" + ipAddress.size());

        ArrayList<String> inputFinal = removeDuplicateItem(ipAddress);
        LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress Size22222222:" + inputFinal.size());

        AtomicInteger pendingConnectCount = new AtomicInteger(inputFinal.size());
        int i = 0;
        while (i < inputFinal.size()) {
            String input = inputFinal.get(i);
            LogUtil.d("DMS-48306>>Response input startDeviceConnectByIp ipAddress :" + input);
            StartDeviceConnectByIpTask myTask = new StartDeviceConnectByIpTask(pendingConnectCount, true);
            myTask.execute(input);
            i++;
        }
    }

    /**
     * Returns a new list and leaves the argument unchanged; the set keeps the first occurrence of
     * each string in input order, and comparison is exact, so addresses differing only in spacing
     * stay separate.
     */
    public ArrayList<String> removeDuplicateItem(ArrayList<String> actualArray) {
        ArrayList<String> newArray = new ArrayList<String>();
        // create an empty Set
        Set<String> set = new LinkedHashSet<String>();
        // Add the ArrayList a content to the Set
        set.addAll(actualArray);
        // Add The new ArrayList with the Set content (with no dupes).
        newArray.addAll(set);

        return newArray;
    }

    /**
     * StartDeviceConnectByIpTask
     * Start Device Connect by IP Address Task, run on a background executor
     */
    private class StartDeviceConnectByIpTask {

        /**
         * mPendingConnectCount counts the tasks of the same call still running; mBonjour selects
         * the friendly name form.
         */
        AtomicInteger mPendingConnectCount;
        boolean mBonjour;

        public StartDeviceConnectByIpTask(AtomicInteger pendingConnectCount, boolean bonjour) {
            mPendingConnectCount = pendingConnectCount;
            mBonjour = bonjour;
        }

        /**
         * Gives each job its own single-thread executor; calling shutdown right after execute lets
         * the submitted job finish and then releases the thread, so no executor outlives its job.
         */
        public void execute(final String param) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Bound to the main looper, but the notify call made by startManuallyAddDevice runs on
            // the worker thread, before anything is posted here.
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Background work here
                    doInBackground(param);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
            executor.shutdown();
        }


        /**
         * Delegates to the outer instance so the job uses its shared device list together with the
         * counter and flag given to this task.
         */
        private void doInBackground(String ipAddress) {
            DmAudysseyLibrary.this.startManuallyAddDevice(ipAddress, mPendingConnectCount, mBonjour);
        }

    }


    /**
     * Probes the description URLs in a fixed order and stops at the first that yields a qualifying
     * device. Found devices go into the shared list, and the call's last task to finish reports that list
     * whether or not its own host answered.
     */
    private void startManuallyAddDevice(String ipAddress, AtomicInteger pendingConnectCount, boolean bonjour) {

        LogUtil.d("startManuallyAddDevice Ipaddress- IN");
        DmControlPoint dmControlPoint = DmControlPoint.sharedInstance();

        // Only a reachable host is probed over HTTP; each probe gets up to 10 s to connect and 20
        // s per read, so one job can take tens of seconds across three probes.
        if (manualSearch_isReachable(ipAddress)) {
            String xmlString = manualSearch_CY920(ipAddress, 20000, 10000);
            DmDevice dmDevice = isAudysseySupported(ipAddress, xmlString, bonjour);

            // A null result from the first probe, whether from a failed fetch, an empty body or a
            // rejected description, moves on to the next URL; the order is fixed and the first
            // accepted device wins.
            if (dmDevice == null) {
                xmlString = manualSearch_LEGONewStack(ipAddress, 20000, 10000);
                dmDevice = isAudysseySupported(ipAddress, xmlString, bonjour);
            }

            if (dmDevice == null) {
                xmlString = manualSearch_LEGOOldStack(ipAddress, 20000, 10000);
                dmDevice = isAudysseySupported(ipAddress, xmlString, bonjour);
            }

            if (dmDevice != null) {
                try {
                    dmDeviceList.add(dmDevice);
                } catch (Exception ex) {

                }
                LogUtil.d("IP:" + dmDevice.getIpAddress());
            }
            LogUtil.d("IP:" + pendingConnectCount);
            // decrementAndGet is atomic, so only one job of the call sees zero and notifies, even
            // if several finish together.
            if (pendingConnectCount.decrementAndGet() == 0) {
                dmControlPoint.notifyManuallyAddedDevice(dmDeviceList);
            }
        } else {
            // Unreachable hosts get no HTTP probe, but the last task of the call to finish still
            // reports the list so the caller receives a result.
            if (pendingConnectCount.decrementAndGet() == 0) {
                dmControlPoint.notifyManuallyAddedDevice(dmDeviceList);
            }
        }
    }

    /**
     * Starts as reachable and turns false on a failed check or any exception, such as an
     * unresolvable name; getByName also accepts host names, which then need a lookup before the
     * 2000 ms check.
     */
    private boolean manualSearch_isReachable(String ipAddress) {
        boolean bRet = true;

        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            // this won't work for all the host.
            // Firewall might block or host is unknown.
            if (!inetAddress.isReachable(2000)) {
                // host is not reachable in 2 seconds
                bRet = false;
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }




    /**
     * The three probes differ only in port and path; all go through getXmlFromManualSearch with
     * the caller's timeouts.
     */
    private String manualSearch_CY920(String ipAddress, int readTimeout, int connectTimeout) {
        String url = "http://" + ipAddress + ":8080/description.xml";
        return getXmlFromManualSearch(url, readTimeout, connectTimeout);
    }

    private String manualSearch_LEGOOldStack(String ipAddress, int readTimeout, int connectTimeout) {
        String url = "http://" + ipAddress + ":60001";
        return getXmlFromManualSearch(url, readTimeout, connectTimeout);
    }

    private String manualSearch_LEGONewStack(String ipAddress, int readTimeout, int connectTimeout) {
        String url = "http://" + ipAddress + ":60006/upnp/desc/aios_device/aios_device.xml";
        return getXmlFromManualSearch(url, readTimeout, connectTimeout);
    }

    /**
     * Returns a device only when the description is non-empty, its first vendor tag holds an
     * integer of 2 or more, and createDmDevice accepts all fields. Example: a value of 3 passes
     * this test, 1 returns null, and a missing tag parses as empty and also returns null.
     */
    private DmDevice isAudysseySupported(String ipAddress, String xmlString, boolean bonjour) {
        DmDevice dmDevice = null;
        if (xmlString == null) {
            return dmDevice;
        } else if (xmlString.length() == 0) {
            return dmDevice;
        }

        //"DMH:X_Audyssey"
        String output = getDMH_X_AudysseyFromDescription(xmlString);
        //port
        String output1 = getDMH_X_AudysseyPortFromDescription(xmlString);
        //Friendly name
        String friendlyName = getFriendlyNameFromDescription(xmlString);
        //model name
        String modelName = getModelNameFromDescription(xmlString);
        //udn
        String udn = getUDNFromDescription(xmlString);

        LogUtil.d("output :" + output + "," + "Port :" + output1 + "," + "friendly name:" + friendlyName + "," + "Model:" + modelName + ", UDN: " + udn);

        if (output == null || output.equals("")) {
            return dmDevice;
        } else if (Integer.parseInt(output) < 2) {
            return dmDevice;
        }

        dmDevice = createDmDevice(modelName, udn, ipAddress, friendlyName, output1, bonjour);

        return dmDevice;

    }

    /**
     * Fetches the URL with GET and returns the body with its line breaks removed, since readLine
     * drops them; for example, a body with the two lines <a> and </a> comes back as <a></a>.
     * Returns null for a missing resource or a timeout.
     */
    private String getXmlFromManualSearch(String targetIpAddress, int readTimeout, int connectTimeout) {
        URL url;
        HttpURLConnection urlConnection = null;
        StringBuilder result = new StringBuilder();
        InputStream in = null;
        try {
            url = new URL(targetIpAddress);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A timeout of zero or less leaves the connection's default in place.
            if (readTimeout > 0) {
                urlConnection.setReadTimeout(readTimeout);
            }
            if (connectTimeout > 0) {
                urlConnection.setConnectTimeout(connectTimeout);
            }
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // getResponseCode sends the request if needed; an error status makes the following
            // getInputStream throw, and for a not-found status that is a FileNotFoundException.
            LogUtil.d("startManuallyAddDevice - Response code status: SEARCH_TARGET_IP_ADDRESS-" + targetIpAddress + "response code:" + urlConnection.getResponseCode());

            in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            System.out.println(result.toString());
            reader.close();
            in.close();
            if (urlConnection.getErrorStream() != null) {
                try {
                    urlConnection.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Nulling the reference after disconnecting keeps the finally block from disconnecting
            // a second time.
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        } catch (Exception e) {
            // Each branch only logs; the exception type matters only for the return value chosen
            // below.
            if (e instanceof FileNotFoundException) {
                ((FileNotFoundException) e).printStackTrace();
                LogUtil.d("Response input error111:" + targetIpAddress + " :" + e.toString());
            } else if (e instanceof NoRouteToHostException) {
                ((NoRouteToHostException) e).printStackTrace();
                LogUtil.d("Response input error2222:" + targetIpAddress + " :" + e.toString());
            } else if (e instanceof SocketTimeoutException) {
                ((SocketTimeoutException) e).printStackTrace();
                LogUtil.d("Response input error 333" + targetIpAddress + " :" + e.toString());
            } else {
                e.printStackTrace();
                LogUtil.d("Response input error 444" + targetIpAddress + " :" + e.toString());
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }

            // Other failures return whatever has been read so far
            if (e instanceof FileNotFoundException || e instanceof SocketTimeoutException) {
                return null;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }

        return result.toString();
    }

    private String getDMH_X_AudysseyFromDescription(String description) {
        return parseSearchTarget(description, "DMH:X_Audyssey");
    }

    private String getDMH_X_AudysseyPortFromDescription(String description) {
        return parseSearchTarget(description, "DMH:X_AudysseyPort");
    }

    private String getFriendlyNameFromDescription(String description) {
        return parseSearchTarget(description, "friendlyName");
    }

    private String getModelNameFromDescription(String description) {
        return parseSearchTarget(description, "modelName");
    }

    private String getUDNFromDescription(String description) {
        return parseSearchTarget(description, "UDN");
    }

    /**
     * Returns the text of the direct child of the first device element whose tag name equals
     * searchTarget, ignoring case; when several children match, the last one wins. Names are
     * compared with their prefix, so a tag written with a different prefix is not found. Any
     * failure, including a document with no device element, yields an empty string.
     */
    private String parseSearchTarget(String xmlString, String searchTarget) {
        String result = "";

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from device descriptions
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlString));
            Document doc = db.parse(is);
            // getElementsByTagName searches the whole tree in document order, so in a description
            // with nested devices this is the outermost one, and only its direct children are
            // scanned.
            Node root = doc.getElementsByTagName("device").item(0);

            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                if (root.getChildNodes().item(i).getNodeName().equalsIgnoreCase(searchTarget)) {
                    // getTextContent joins the text of all descendants, so a child with nested
                    // elements returns their text run together.
                    result = root.getChildNodes().item(i).getTextContent();
                }
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Accepts only a non-empty string that matches Android's IPv4 address pattern; host names
     * fail.
     */
    private boolean checkTargetIpAddress(String targetIpAddress) {
        boolean result = true;
        if (targetIpAddress == null) {
            result = false;
        } else if (targetIpAddress.equals("")) {
            result = false;
        } else if (!Patterns.IP_ADDRESS.matcher(targetIpAddress).matches()) {
            result = false;
        }

        return result;
    }

    /**
     * True for any non-null, non-empty string, including one made only of spaces.
     */
    private boolean checkSearchTarget(String searchTarget) {
        boolean result = true;
        if (searchTarget == null) {
            result = false;
        } else if (searchTarget.equals("")) {
            result = false;
        }
        return result;
    }




    /**
     * All five fields must be non-null and non-empty, otherwise null is returned; the flag chooses
     * between the description's name as it stands and the name with the address appended.
     */
    private DmDevice createDmDevice(final String modelName, final String udn, final String ipAddress, final String friendlyName, final String httpPort, final boolean bonjour) {
        DmDevice dmDevice = null;

        if (modelName != null && udn != null && ipAddress != null && friendlyName != null && httpPort != null) {
            if (!modelName.equals("") && !udn.equals("") && !ipAddress.equals("") && !friendlyName.equals("") && !httpPort.equals("")) {

                dmDevice = new DmDevice(
                        modelName, // Model Name
                        udn, // Unique Device Name
                        ipAddress, // IP Address
                        bonjour ? friendlyName : createManuallyAddedDeviceFriendlyName(friendlyName, ipAddress), // Friendly Name
                        httpPort // HTTP server port
                );

            }
        }

        return dmDevice;
    }

    /**
     * Returns an empty string if either argument is null; createDmDevice checks both for null
     * before calling, so it never gets that result.
     */
    private String createManuallyAddedDeviceFriendlyName(String friendlyName, String ipAddress) {
        String result = "";

        if (friendlyName != null && ipAddress != null) {
            result = friendlyName + "\n" + "(" + ipAddress + ")";
        }

        return result;
    }

    // Models that support up to four subwoofers.
    public static boolean isFourSubwooferModel (String modelName) {
        // Matches whole names exactly and with case, so a name with an extra suffix matches only
        // when it is listed itself.
        if (modelName.equals("Marantz AV 10") || modelName.equals("Denon AVR-A1H") || modelName.equals("Denon AVC-A1H") ||
                modelName.equals("Denon AVR-X3800H") || modelName.equals("Denon AVC-X3800H") || modelName.equals("Denon AVR-X4800H") || modelName.equals("Denon AVC-X4800H") ||
                modelName.equals("Marantz CINEMA 50") || modelName.equals("Marantz CINEMA 40") || modelName.equals("Denon AVC-X6800H") || modelName.equals("Denon AVR-X6800H") ||
                modelName.equals("Marantz CINEMA 30") || modelName.equals("Denon AVR-A10H") || modelName.equals("Denon AVC-A10H") ||
                modelName.equals("Marantz AV 20") || modelName.equals("Marantz AV 30") ||  modelName.equals("Denon AVR-X3900H") || modelName.equals("Denon AVC-X3900H") ||
                modelName.equals("Marantz CINEMA 50 SERIES 2") ) {
            return true;
        } else {
            return false;
        }
    }

    // FY23 flagship AVR models.
    public static boolean isFY23FlagshipAVR (String modelName) {
        // All three names also appear in the four-subwoofer list, so every model accepted here is
        // accepted there too.
        if (modelName.equals("Marantz AV 10") || modelName.equals("Denon AVR-A1H") || modelName.equals("Denon AVC-A1H")) {
            return true;
        } else {
            return false;
        }
    }

    // List of SD GUI model AVR.
    public static boolean isSDGUIModelAVR (String modelName) {
        // Some entries begin with an asterisk, so the model name must carry that asterisk to
        // match; as above, the comparison is exact and case-sensitive.
        if (modelName.equals("*AVR-S720W") || modelName.equals("*AVR-S920W") || modelName.equals("*AVR-X1300W") || modelName.equals("*AVR-X2300W") ||
                modelName.equals("*AVR-X3300W") || modelName.equals("*NR1607") || modelName.equals("*SR5011") || modelName.equals("*SR6011") ||
                modelName.equals("Denon AVC-A110") || modelName.equals("Denon AVC-X3700H") || modelName.equals("Denon AVC-X4700H") ||
                modelName.equals("Denon AVC-X6500H") || modelName.equals("Denon AVC-X6700H") || modelName.equals("Denon AVC-X8500H") ||
                modelName.equals("Denon AVR-A110") || modelName.equals("Denon AVR-S730H") || modelName.equals("Denon AVR-S740H") ||
                modelName.equals("Denon AVR-S750H") || modelName.equals("Denon AVR-S760H") || modelName.equals("Denon AVR-S930H") ||
                modelName.equals("Denon AVR-S940H") || modelName.equals("Denon AVR-S950H") || modelName.equals("Denon AVR-S960H") ||
                modelName.equals("Denon AVR-X1400H") || modelName.equals("Denon AVR-X1500H") || modelName.equals("Denon AVR-X1600H") ||
                modelName.equals("Denon AVR-X1700H") || modelName.equals("Denon AVR-X2400H") || modelName.equals("Denon AVR-X2500H") ||
                modelName.equals("Denon AVR-X2600H") || modelName.equals("Denon AVR-X2700H") || modelName.equals("Denon AVR-X3400H") ||
                modelName.equals("Denon AVR-X3500H") || modelName.equals("Denon AVR-X3600H") || modelName.equals("Denon AVR-X3700H") ||
                modelName.equals("Denon AVR-X4300H") || modelName.equals("Denon AVR-X4400H") || modelName.equals("Denon AVR-X4500H") ||
                modelName.equals("Denon AVR-X4700H") || modelName.equals("Denon AVR-X6300H") || modelName.equals("Denon AVR-X6400H") ||
                modelName.equals("Denon AVR-X6500H") || modelName.equals("Denon AVR-X6700H") || modelName.equals("Denon AVR-X8500H") ||
                modelName.equals("Marantz AV7703") || modelName.equals("Marantz AV7704") || modelName.equals("Marantz AV7705") ||
                modelName.equals("Marantz AV7706") || modelName.equals("Marantz AV8805") || modelName.equals("Marantz NR1608") ||
                modelName.equals("Marantz NR1609") || modelName.equals("Marantz NR1710") || modelName.equals("Marantz NR1711") ||
                modelName.equals("Marantz SR5012") || modelName.equals("Marantz SR5013") || modelName.equals("Marantz SR5014") ||
                modelName.equals("Marantz SR5015") || modelName.equals("Marantz SR6012") || modelName.equals("Marantz SR6013") ||
                modelName.equals("Marantz SR6014") || modelName.equals("Marantz SR6015") || modelName.equals("Marantz SR7011") ||
                modelName.equals("Marantz SR7012") || modelName.equals("Marantz SR7013") || modelName.equals("Marantz SR7015") ||
                modelName.equals("Marantz SR8012") || modelName.equals("Marantz SR8015")) {
            return true;
        } else {
            return false;
        }
    }
}
