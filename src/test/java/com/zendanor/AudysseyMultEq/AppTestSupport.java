package com.zendanor.AudysseyMultEq;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.zendanor.AudysseyMultEq.core.MainActivity;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of a start that Robolectric leaves out: it starts the content providers the manifest declares. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Context startHost() {
        Context context = RuntimeEnvironment.getApplication();
        // A device's shared storage is mounted (Robolectric starts with it "removed"); the app checks it before file work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, context.getPackageName() + ".firebaseinitprovider");
        return context;
    }

    /** Starts the app past the agreement gate, as a user who accepted it before. */
    public static ActivityController<MainActivity> startAccepted() {
        MultEqApplication.setAgreementStatus(startHost(), true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The receiver model the test curves are made for. */
    public static final String MODEL = "Denon AVR-X3700H";

    /** Runs the main looper until the background tasks have brought the condition about. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    /** The same, for work that may take longer. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Waits for background work without running the main looper, so nothing on it runs meanwhile. */
    public static void waitWithoutIdling(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Writes a curve file (.ady JSON) for {@link #MODEL}: front left, centre, front right and a subwoofer, measured at
     * one position, each response an impulse delayed by the speaker's distance (in metres) and scaled by its level.
     */
    public static File writeCurve(File file, String title) throws IOException {
        Object[][] channels = {{0, "FL", 3.0, 1.0}, {1, "C", 2.5, 0.8}, {2, "FR", 3.2, 0.9}, {42, "SW1", 3.6, 0.7}};
        StringBuilder json = new StringBuilder("{\"title\":\"" + title + "\",\"targetModelName\":\"" + MODEL
                + "\",\"interfaceVersion\":\"0.08\",\"dynamicEq\":true,\"dynamicVolume\":false,\"lfcSupport\":true,"
                + "\"lfc\":false,\"systemDelay\":0,\"adcLineup\":0.0,\"enTargetCurveType\":1,\"enAmpAssignType\":0,"
                + "\"enMultEQType\":2,\"ampAssignInfo\":\"0\",\"auro\":false,\"upgradeInfo\":\"None\",\"dolbyVersion\":0.0,"
                + "\"subwooferNum\":\"1\",\"subwooferMode\":\"Standard\",\"subwooferLayout\":\"N/A\",\"detectedChannels\":[");
        for (int c = 0; c < channels.length; c++) {
            boolean subwoofer = ((String) channels[c][1]).startsWith("SW");
            double distance = (Double) channels[c][2];
            double level = (Double) channels[c][3];
            int peak = (int) Math.round(distance / 343.0 * 48000);
            json.append(c > 0 ? "," : "").append("{\"enChannelType\":").append(channels[c][0])
                    .append(",\"isSkipMeasurement\":false,\"commandId\":\"").append(channels[c][1])
                    .append("\",\"channelReport\":{\"enSpeakerConnect\":").append(subwoofer ? 3 : 2)
                    .append(",\"isReversePolarity\":false,\"distance\":").append(distance).append("},\"responseData\":{\"0\":[");
            for (int i = 0; i < 16384; i++) {
                double sample = i < peak ? 0 : level * Math.exp(-(i - peak) / 40.0) * Math.cos((i - peak) * 0.3);
                json.append(i > 0 ? "," : "").append('"').append(String.format(Locale.US, "%.6f", sample)).append('"');
            }
            json.append("]},\"referenceCurveFilter\":{},\"midrangeCompensation\":true,\"frequencyRangeRolloff\":")
                    .append(subwoofer ? 250.0 : 20000.0).append(",\"customLevel\":null}");
        }
        json.append("]}");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(json.toString());
        }
        return file;
    }

    /** A curve file in the app's own folder, listed on the grid as the app lists what it saved. */
    public static File addCurve(Context context, String title) throws IOException {
        File file = writeCurve(new File(new File(context.getFilesDir(), "ady_files"), title + ".ady"), title);
        com.zendanor.AudysseyMultEq.utility.Utility.addtoExistingFileMapping(context, file.getPath());
        return file;
    }

    /** The phone is on Wi-Fi as 127.0.0.5/24, so the app looks for receivers on loopback (the by-IP field starts "127.0.0."). */
    public static void onLoopbackWifi(Context context) throws UnknownHostException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | 5 << 24;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifi).setConnectionInfo(connection);
    }

    /** The names of the receivers on ShowAVRsActivity's grid. */
    public static List<String> receiverNames(Activity activity) {
        GridView grid = activity.findViewById(R.id.avr_grid_view);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.avr_name_tv)).getText().toString());
        }
        return names;
    }
}
