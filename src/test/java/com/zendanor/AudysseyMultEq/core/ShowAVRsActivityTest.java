/*
 * Robolectric tests of ShowAVRsActivity, the receiver list, run over real loopback sockets against
 * a StandInReceiver. The library's SSDP search is aimed through the cybergarage.ssdp.* system
 * properties: either at silentLan, which never answers, or at the receiver's own SSDP port once
 * startReceiver has run, so each test chooses whether SSDP can find it. Tests drive the UI, then
 * poll with waitFor while the library works on its own threads. Results are checked through the
 * grid, the saved search-by-IP list, and the M-SEARCH and command strings the receiver logs in
 * state.received. setUp waits out the shared library's previous search, and tearDown destroys the
 * screen and closes both sockets.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.model.DeviceDetails;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding receivers and connecting to one, against the stand-in receiver on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShowAVRsActivityTest {

    /**
     * Host context from startHost; also used to read and write the saved search-by-IP list.
     */
    private Context context;
    /** Where the search goes while no receiver is on the "LAN": a loopback port nobody answers on. */
    private DatagramSocket silentLan;
    /**
     * Set only by startReceiver; stays null in tests that never start one, which tearDown checks.
     */
    private StandInReceiver receiver;
    /**
     * Set by openReceivers; tearDown runs it through pause, stop and destroy so the next test
     * starts without a live screen.
     */
    private ActivityController<ShowAVRsActivity> screen;

    @Before
    public void setUp() throws IOException {
        // The library is a singleton: let a search left by the last test run out first.
        AppTestSupport.waitWithoutIdling(() -> !DmAudysseyLibrary.sharedInstance().isSearching());
        context = AppTestSupport.startHost();
        // Port 0 lets the OS pick a free port on loopback; nothing ever reads this socket, so
        // M-SEARCHes sent to it get no reply.
        silentLan = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // System properties are JVM-wide and persist between tests, so both are reset here every
        // time, before any search starts.
        System.setProperty("cybergarage.ssdp.address", "127.0.0.1");
        System.setProperty("cybergarage.ssdp.port", String.valueOf(silentLan.getLocalPort()));
        AppTestSupport.onLoopbackWifi(context);
    }

    @After
    public void tearDown() {
        // Null only if the test failed before openReceivers built the screen.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (receiver != null) {
            receiver.close();
        }
        // Closing frees the port so later tests can bind their own.
        silentLan.close();
    }

    /** Starts the stand-in (description on 127.0.0.1:8080) and points the search at it. */
    private StandInReceiver startReceiver(Consumer<StandInReceiver.State> settings) throws Exception {
        // Attempts 0 to 20 make 21 tries, with 500 ms between them, so about 10 s pass before the
        // BindException is rethrown.
        for (int attempt = 0; ; attempt++) {
            // A fresh State each try, so the settings consumer runs again on clean defaults.
            StandInReceiver.State state = new StandInReceiver.State();
            // Port 0 lets the OS choose the SSDP and command ports, which leaves the fixed
            // description port as the only one that can clash.
            state.ssdpPort = 0;
            state.commandPort = 0;
            settings.accept(state);
            try {
                receiver = new StandInReceiver(state).start();
                break;
            } catch (BindException e) {
                // another build on this machine holds 8080 for a moment
                if (attempt == 20) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // The real SSDP port is known only after start, so the search is pointed at it here; tests
        // that want SSDP silent overwrite this afterwards.
        System.setProperty("cybergarage.ssdp.port", String.valueOf(receiver.getSsdpPort()));
        return receiver;
    }

    /** Home → "+" → "create new curve": the receivers screen in measure mode. */
    private ShowAVRsActivity openReceivers() {
        MainActivity main = AppTestSupport.startAccepted().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_add_curve_button).performClick();
        // Item 0 of the "+" menu is the create-new-curve choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAVRsActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is the mode the home screen sends for this choice, and the receivers screen is built
        // from this same intent.
        assertEquals(-1, intent.getIntExtra("avr_operation_mode", 0));
        // setup() runs create, start and resume, so the search has begun when this returns.
        screen = Robolectric.buildActivity(ShowAVRsActivity.class, intent).setup();
        return screen.get();
    }

    private static boolean searching(ShowAVRsActivity activity) {
        // The progress bar being visible is what these tests treat as a search in progress.
        return activity.findViewById(R.id.progressbar_view).getVisibility() == View.VISIBLE;
    }

    private int searchesReceived() {
        // Counted on a copy, because the receiver's threads may add entries while counting.
        return Collections.frequency(new ArrayList<>(receiver.state.received), "M-SEARCH");
    }

    /** The last commands the receiver got (the library sends a command again when its reply is late). */
    private List<String> lastCommands(int count) {
        List<String> commands = new ArrayList<>(receiver.state.received);
        commands.removeIf("M-SEARCH"::equals);
        // Math.max keeps the start at or above zero: with one command logged and count 3, this
        // gives subList(0, 1).
        return commands.subList(Math.max(0, commands.size() - count), commands.size());
    }

    private static void tap(ShowAVRsActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.avr_grid_view);
        // getView builds a fresh item view, which is passed as the clicked view.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // the connection starts 500 ms after the tap, and runs to its end on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String customTitle(AlertDialog dialog) {
        // Titles of these dialogs are a custom TextView rather than the standard title.
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private EditText openSearchByIp(ShowAVRsActivity activity) {
        // The bottom bar opens the search-by-IP dialog.
        activity.findViewById(R.id.rl_bottom_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText ip = dialog.findViewById(R.id.edit_text_ipaddress);
        // The field comes prefilled with the first three octets, and tests append to it or replace
        // it.
        assertEquals("127.0.0.", ip.getText().toString());
        return ip;
    }

    @Test
    public void theSearchShowsTheReceiverAndRefreshSearchesAgain() throws Exception {
        startReceiver(state -> { });
        ShowAVRsActivity activity = openReceivers();
        assertTrue(searching(activity));
        // Discovery runs off the main thread, so the grid is polled until it fills.
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);
        assertEquals(Collections.singletonList("Stand-in AVR"), AppTestSupport.receiverNames(activity));
        GridView grid = activity.findViewById(R.id.avr_grid_view);
        ImageView image = grid.getAdapter().getView(0, null, grid).findViewById(R.id.avr_iv);
        // The receiver's model decides the image; the assertion checks the resource the drawable
        // was created from.
        assertEquals(R.drawable.de_x1000_2000_3000_newid, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(searching(activity));
        int searches = searchesReceived();
        assertTrue(searches >= 1);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.refresh_avr_button).performClick();
        assertTrue(searching(activity));
        AppTestSupport.waitFor(() -> !searching(activity));
        // Refresh sends exactly one more M-SEARCH and still finds the same single receiver.
        assertEquals(searches + 1, searchesReceived());
        assertEquals(Collections.singletonList("Stand-in AVR"), AppTestSupport.receiverNames(activity));
    }

    @Test
    public void aReceiverAnnouncedOverBonjourIsShownUnderItsOwnName() throws Exception {
        startReceiver(state -> { });
        // SSDP is silenced again, so only the NSD path can find the receiver.
        System.setProperty("cybergarage.ssdp.port", String.valueOf(silentLan.getLocalPort()));
        ShowAVRsActivity activity = openReceivers();
        // the Bonjour searches start 3 s after the screen shows; a HEOS service then resolves to the receiver
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The shadow NSD manager exposes the listeners the screen registered, so discovery and
        // resolution are triggered by hand.
        ShadowNsdManager nsd = shadowOf((NsdManager) context.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("Stand-in AVR");
        service.setServiceType("_heos-audio._tcp");
        // Reporting the service by hand stands for the network announcing it.
        nsd.getDiscoveryListeners("_heos-audio._tcp").get(0).onServiceFound(service);
        // One second lets the screen make its resolve request for the found service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NsdManager.ResolveListener resolver = nsd.getResolveListeners(service).get(0);
        // The host is set before the callback, so the resolved address is loopback, where the
        // receiver listens.
        service.setHost(InetAddress.getLoopbackAddress());
        resolver.onServiceResolved(service);

        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);
        assertEquals(Collections.singletonList("Stand-in AVR"), AppTestSupport.receiverNames(activity));
        // No M-SEARCH reached the receiver, and the NSD find is not saved to the IP list.
        assertEquals(0, searchesReceived());
        assertEquals(0, MultEqApplication.getSearchByIpList(context).size());
    }

    @Test
    public void aReceiverOfAnotherMakerIsNotListed() throws Exception {
        // Only the maker the receiver reports differs from the defaults.
        startReceiver(state -> state.manufacturer = "Onkyo");
        ShowAVRsActivity activity = openReceivers();
        // found but not controllable: the search reports nothing and starts again
        AppTestSupport.waitFor(() -> searchesReceived() >= 2);
        assertEquals(Collections.emptyList(), AppTestSupport.receiverNames(activity));
        assertTrue(searching(activity));
    }

    @Test
    public void nothingFoundForAMinuteOffersTryAgain() throws Exception {
        // No receiver is started, so every M-SEARCH goes to silentLan and each search comes back
        // empty.
        ShowAVRsActivity activity = openReceivers();
        // Empty searches repeat until a minute has passed since the last one began; then the dialog.
        long end = System.currentTimeMillis() + 20000;
        AlertDialog dialog = null;
        while (dialog == null || !dialog.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // First run what is pending, then jump the clock 60 s; the 50 ms sleep gives the
            // library's threads real time to finish a search between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(activity.getString(R.string.no_avr_found_on_network), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.btn_txt_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(Collections.emptyList(), AppTestSupport.receiverNames(activity));

        // Started before Try again, so startReceiver's port property is in place when the new
        // search begins.
        startReceiver(state -> { });
        Button tryAgain = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.try_again), tryAgain.getText().toString());
        tryAgain.performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);
        // Try again keeps the screen open instead of closing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReceiverFoundByItsIpIsShownAndSaved() throws Exception {
        startReceiver(state -> { });
        System.setProperty("cybergarage.ssdp.port", String.valueOf(silentLan.getLocalPort()));
        ShowAVRsActivity activity = openReceivers();
        View edit = activity.getSupportActionBar().getCustomView().findViewById(R.id.edit_button);
        // The edit button stays hidden while no IPs are saved.
        assertEquals(View.INVISIBLE, edit.getVisibility());
        EditText ip = openSearchByIp(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ip.append("1");
        dialog.findViewById(R.id.button_search).performClick();
        // The found receiver is saved once the library's report reaches the main thread.
        AppTestSupport.waitFor(() -> MultEqApplication.getSearchByIpList(context).size() == 1);
        // The search dialog closes once the receiver is found.
        AppTestSupport.waitFor(() -> !dialog.isShowing());

        DeviceDetails saved = MultEqApplication.getSearchByIpList(context).get(0);
        assertEquals("127.0.0.1", saved.getDeviceIPAddress());
        // Receivers found by IP show the address after the name on a second line.
        assertEquals(Collections.singletonList("Stand-in AVR\n(127.0.0.1)"), AppTestSupport.receiverNames(activity));
        // Now that one IP is saved, the edit button appears.
        assertEquals(View.VISIBLE, edit.getVisibility());
        // SSDP was silenced, so the find came only from the IP search.
        assertEquals(0, searchesReceived());
    }

    @Test
    public void searchByIpReportsABadAddressAndAnAddressWithoutAReceiver() throws Exception {
        startReceiver(state -> { });
        System.setProperty("cybergarage.ssdp.port", String.valueOf(silentLan.getLocalPort()));
        ShowAVRsActivity activity = openReceivers();
        EditText ip = openSearchByIp(activity);
        Dialog search = ShadowDialog.getLatestDialog();

        // An incomplete address is rejected with the error dialog.
        ip.setText("192.168.1.");
        search.findViewById(R.id.button_search).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.search_by_ipaddress_error_message), message(error));
        ((androidx.appcompat.app.AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal, after which the field is editable again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ip.isEnabled());

        // A well-formed address where nothing listens, so the failure comes from the lookup
        // itself.
        ip.setText("127.0.0.2");
        search.findViewById(R.id.button_search).performClick();
        // The field is locked while the lookup runs.
        assertFalse(ip.isEnabled());
        // Waits for a third dialog, distinct from the earlier error and from the search dialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog() != search);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertEquals(activity.getString(R.string.search_by_ipaddress_error_message), message(failure));
        // After a failed lookup the search dialog stays open for another try.
        assertTrue(search.isShowing());
        assertTrue(ip.isEnabled());
        assertEquals(0, MultEqApplication.getSearchByIpList(context).size());
        assertEquals(Collections.emptyList(), receiver.state.received);
    }

    @Test
    public void savedIpsAreTickedAndDeletedUntilNoneIsLeft() {
        // Two saved entries, so the list screen starts with two rows.
        MultEqApplication.setSearchByIpList(context, new DeviceDetails("127.0.0.2", "Living room"));
        // a receiver that gives no friendly name is saved with an empty one
        MultEqApplication.setSearchByIpList(context, new DeviceDetails("127.0.0.3", ""));
        ShowAVRsActivity activity = openReceivers();
        View edit = activity.getSupportActionBar().getCustomView().findViewById(R.id.edit_button);
        // With saved IPs the edit button shows, and it opens the IP list screen.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowIPAddressListActivity.class.getName(), intent.getComponent().getClassName());
        ShowIPAddressListActivity list = Robolectric.buildActivity(ShowIPAddressListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.lv_ipaddress);
        View delete = list.getSupportActionBar().getCustomView().findViewById(R.id.btn_delete);
        assertEquals(2, rows.getAdapter().getCount());
        // Delete stays hidden until a row is ticked.
        assertEquals(View.INVISIBLE, delete.getVisibility());

        ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chk_device)).setChecked(true);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Delete asks for confirmation; its positive button does the removal.
        delete.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is finished by idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<DeviceDetails> left = MultEqApplication.getSearchByIpList(context);
        assertEquals(1, left.size());
        assertEquals("127.0.0.3", left.get(0).getDeviceIPAddress());
        assertEquals(1, rows.getAdapter().getCount());
        // The list screen stays open while entries remain.
        assertFalse(list.isFinishing());

        ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chk_device)).setChecked(true);
        delete.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MultEqApplication.getSearchByIpList(context).size());
        // Deleting the last entry closes the list screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void aWifiChangeSearchesAgain() throws Exception {
        startReceiver(state -> { });
        ShowAVRsActivity activity = openReceivers();
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);
        int searches = searchesReceived();

        // A Wi-Fi state broadcast makes the screen clear its list and search again.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The list empties at once, before the new search reports.
        assertEquals(Collections.emptyList(), AppTestSupport.receiverNames(activity));
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);
        // Exactly one new M-SEARCH comes from the change.
        assertEquals(searches + 1, searchesReceived());
    }

    @Test
    public void tappingTheReceiverConnectsAndOpensTheSpeakerSetupUnlessHeadphonesArePlugged() throws Exception {
        // The receiver reports headphones plugged in for the first connection.
        startReceiver(state -> state.headphones = true);
        ShowAVRsActivity activity = openReceivers();
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);

        // tap() waits the 500 ms delay so the connection runs before the checks.
        tap(activity, 0);
        AlertDialog headphones = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(headphones);
        assertEquals(activity.getString(R.string.error_dialog_msg_title_headphone_detected), customTitle(headphones));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The connection stops after the status query, so the speaker setup never opens.
        assertEquals(List.of("GET_AVRINF", "GET_AVRSTS"), lastCommands(2));
        // ENTER_AUDY was never sent, so the receiver stays out of that mode.
        assertFalse(receiver.state.audysseyMode);

        headphones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        receiver.state.headphones = false;
        // Waits until both the library and the screen are idle, so the second tap is not lost.
        AppTestSupport.waitFor(() -> !DmAudysseyLibrary.sharedInstance().isSearching() && !searching(activity));
        tap(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SpeakerConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly one activity start comes from the tap.
        assertNull("one tap opens one speaker setup", shadowOf(activity).getNextStartedActivity());
        // With no headphones, the connection sends ENTER_AUDY after the two queries.
        assertEquals(List.of("GET_AVRINF", "GET_AVRSTS", "ENTER_AUDY"), lastCommands(3));
        assertTrue(receiver.state.audysseyMode);
        // The selected device is shared statically with the speaker setup screen, which reads it
        // from there.
        assertEquals("127.0.0.1", SpeakerConfigurationActivity.mSelectedDmDevice.getIpAddress());
        assertEquals(6, SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels().length);
    }

    @Test
    public void connectionFailuresShowTheirDialogs() throws Exception {
        // The receiver reports this interface version, which the connection rejects after
        // GET_AVRINF.
        startReceiver(state -> state.ifver = "0.07");
        ShowAVRsActivity activity = openReceivers();
        AppTestSupport.waitFor(() -> AppTestSupport.receiverNames(activity).size() == 1);

        tap(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog firmware = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_dialog_msg_title_version_error), customTitle(firmware));
        assertEquals(activity.getString(R.string.error_dialog_msg_content_version_error_b), shadowOf(firmware).getMessage().toString());
        assertEquals(List.of("GET_AVRINF"), lastCommands(1));
        firmware.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the receiver closed, the next connection cannot reach it and fails with the
        // communication error.
        receiver.close();
        tap(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog communication = ShadowAlertDialog.getLatestAlertDialog();
        // The communication error title carries a suffix in parentheses after the text.
        assertEquals(activity.getString(R.string.error_dialog_msg_title_communication_connection_error) + " (1)", customTitle(communication));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
