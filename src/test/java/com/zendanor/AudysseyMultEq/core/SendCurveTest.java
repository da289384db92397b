/*
 * Sends curve files to a receiver over the network from the receivers screen and checks both what
 * the app shows and what the StandInReceiver recorded. startReceiver runs a receiver with chosen
 * state on its own loopback address and points the app's SSDP search at it; curveFor writes a
 * curve made for a given model; sendFromHome or sendFromTheCurvePage reach ShowAVRsActivity in
 * send mode, and tapAndSend confirms the send. Tests then wait through await and compare the
 * receiver's recorded commands, filters, settings and text-protocol lines with the curve. Handlers
 * registered on the receiver make it answer late, never, or with a refusal, which covers the
 * cancel, retry and error paths.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;
import com.zendanor.dmaudysseylibrary.FilterData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a curve file to a receiver, against the stand-in receiver on a loopback address of its own. */
@RunWith(RobolectricTestRunner.class)
public class SendCurveTest {

    /** A receiver model that has no speaker presets. */
    private static final String PLAIN_MODEL = "Denon AVR-X3600H";

    /** The settings command that ends a transfer. */
    private static final String TRANSFER_END = "{\"AudyFinFlg\":\"Fin\"}";

    private Context context;
    /**
     * Null when a test starts no receiver; tearDown closes it only when it was set.
     */
    private StandInReceiver receiver;
    /**
     * Kept so that tearDown can pause, stop and destroy the receivers screen after each test.
     */
    private ActivityController<ShowAVRsActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The library is a singleton: let a search left by the last test run out first.
        AppTestSupport.waitWithoutIdling(() -> !DmAudysseyLibrary.sharedInstance().isSearching());
        context = AppTestSupport.startHost();
    }

    @After
    public void tearDown() {
        // The screen is torn down before the receiver is closed.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (receiver != null) {
            receiver.close();
        }
    }

    /** Starts the stand-in on free ports of a loopback address no other build uses, and points the search at it. */
    private StandInReceiver startReceiver(Consumer<StandInReceiver.State> settings) throws Exception {
        StandInReceiver.State state = new StandInReceiver.State();
        Random random = new Random();
        // nextInt(254) gives 0 to 253, so each of the last two parts lies between 1 and 254 and is
        // never 0 or 255.
        state.host = "127.77." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
        // Port 0 asks for any free port; the settings callback may set a port of its own, as the
        // preset test does for the text port.
        state.httpPort = 0;
        state.ssdpPort = 0;
        state.commandPort = 0;
        settings.accept(state);
        receiver = new StandInReceiver(state).start();
        // The search reads these system properties, so it is aimed at this receiver's address and
        // at the SSDP port it actually bound, read back from the receiver because 0 was asked for.
        System.setProperty("cybergarage.ssdp.address", state.host);
        System.setProperty("cybergarage.ssdp.port", String.valueOf(receiver.getSsdpPort()));
        return receiver;
    }

    /** A saved curve made for the given receiver model. */
    private File curveFor(String title, String model) throws Exception {
        File curve = AppTestSupport.addCurve(context, title);
        // Replaces every occurrence of the default model name in the file, so the app treats the
        // curve as made for that model. The tests use this to make the curve match the receiver's
        // model or not.
        Files.write(curve.toPath(), new String(Files.readAllBytes(curve.toPath()))
                .replace(AppTestSupport.MODEL, model).getBytes());
        return curve;
    }

    /** Home → Share → "send to receiver" → the first curve: the receivers screen in send mode, once it lists the receiver. */
    private ShowAVRsActivity sendFromHome() {
        MainActivity main = AppTestSupport.startAccepted().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_share_button).performClick();
        // Item 0 of the share dialog sends to a receiver.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Tile 1 is the curve added before the home screen started.
        CurveManagementTest.tap(CurveManagementTest.grid(main), 1);
        Intent[] started = new Intent[1];
        // The receivers screen is started through the application, so it is looked for among the
        // application's started activities.
        await(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ShowAVRsActivity.class.getName(), started[0].getComponent().getClassName());
        return showReceivers(started[0]);
    }

    private ShowAVRsActivity showReceivers(Intent intent) {
        // Mode 1 is send mode; a missing extra gives the default 0 and fails the assert.
        assertEquals(1, intent.getIntExtra("avr_operation_mode", 0));
        screen = Robolectric.buildActivity(ShowAVRsActivity.class, intent).setup();
        ShowAVRsActivity activity = screen.get();
        // Waits until the search lists exactly one receiver, the one startReceiver runs.
        await(() -> AppTestSupport.receiverNames(activity).size() == 1);
        return activity;
    }

    /** Taps the receiver and answers the confirmation with Send. */
    private static void tapAndSend(ShowAVRsActivity activity) {
        GridView grid = activity.findViewById(R.id.avr_grid_view);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message is the string resource with the receiver's reported name put in
        // place of XXXX.
        assertEquals(activity.getString(R.string.avr_file_send_confirmation_msg).replace("XXXX", "Stand-in AVR"),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ProgressDialog completion(ShowAVRsActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null unless the latest dialog is a progress dialog that is showing and reads
        // transfer complete, so await can poll it until the transfer ends.
        return dialog instanceof ProgressDialog && dialog.isShowing()
                && message(dialog).equals(activity.getString(R.string.transfer_complete)) ? (ProgressDialog) dialog : null;
    }

    /** Runs the main looper until the background work, a transfer takes a while, has brought the condition about. */
    private static void await(BooleanSupplier condition) {
        // The 90-second limit covers a whole transfer with its timeouts; the unanswered-filter
        // test alone needs four 10-second waits, about 40 s, before its error shows.
        AppTestSupport.waitFor(condition, 90000);
    }

    /**
     * Unboxes the library's lists so assertArrayEquals can compare them with the float arrays the
     * receiver recorded.
     */
    private static float[] floats(List<Float> list) {
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    @Test
    public void aCurveSentFromHomeReachesTheReceiverWithItsSettingsAndEveryFilter() throws Exception {
        startReceiver(state -> {
            state.model = PLAIN_MODEL;
            state.coefWaitTime = 500;
        });
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        tapAndSend(activity);
        await(() -> completion(activity) != null);

        List<String> commands = commands();
        // Each entry pairs a channel's name with the code that keys its filters in the receiver's
        // record. The order must match the curve's detected channels, because entry c is checked
        // against channels[c].
        String[] codes = {"FL 00", "C 01", "FR 02", "SW1 0D"};
        List<String> display = new ArrayList<>();
        // The expected display list is Audy FL, Audy C, Audy FR, Audy SW1, then the same four
        // channels for Flat.
        for (String eq : new String[]{"Audy", "Flat"}) {
            for (String code : codes) {
                display.add(eq + " " + code.split(" ")[0]);
            }
        }
        assertEquals(display, receiver.state.displayFilters);
        Channel[] channels = MultEqApplication.selectedMultEqData.getDetectedChannels();
        // Four channels, two curves and three sample rates make 4 × 2 × 3 = 24 filters.
        assertEquals(24, receiver.state.filters.size());
        for (int c = 0; c < codes.length; c++) {
            String code = codes[c].split(" ")[1];
            for (String eq : new String[]{"Audy", "Flat"}) {
                // The getter is looked up among Channel's declared methods and made accessible
                // before it is called.
                Method getter = Channel.class.getDeclaredMethod(eq.equals("Audy") ? "getReferenceCurveFilter" : "getFlatCurveFilter");
                getter.setAccessible(true);
                FilterData filter = (FilterData) getter.invoke(channels[c]);
                // Receiver keys join curve, sample rate and channel code, for example Audy 32000
                // 00 for the front left reference curve at 32 kHz.
                assertArrayEquals(floats(filter.getCoefficient32kHz()), receiver.state.filters.get(eq + " 32000 " + code), 0f);
                assertArrayEquals(floats(filter.getCoefficient441kHz()), receiver.state.filters.get(eq + " 44100 " + code), 0f);
                assertArrayEquals(floats(filter.getCoefficient48kHz()), receiver.state.filters.get(eq + " 48000 " + code), 0f);
            }
        }
        JSONObject settings = new JSONObject(receiver.state.settings.toString());
        // The speaker configuration lists the four channels in curve order, the subwoofer marked E
        // and the others S.
        assertEquals("[{\"FL\":\"S\"},{\"C\":\"S\"},{\"FR\":\"S\"},{\"SW1\":\"E\"}]", settings.getJSONArray("SpConfig").toString());
        assertTrue(settings.getBoolean("AudyDynEq"));
        assertEquals("Fin", settings.getString("AudyFinFlg"));
        assertTrue(commands.containsAll(List.of("INIT_COEFS", "FINZ_COEFS")));
        // The receiver must be taken out of calibration mode by the very last command.
        assertEquals("EXIT_AUDMD", commands.get(commands.size() - 1));
    }

    /** The curve's page → Share → "send to receiver": the receivers screen in send mode, once it lists the receiver. */
    private ShowAVRsActivity sendFromTheCurvePage() {
        // the phone's storage is mounted, so the curve can be saved
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppTestSupport.startAccepted().get();
        CurveManagementTest.tap(CurveManagementTest.grid(main), 1);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        OpenDocumentActivity document = Robolectric.buildActivity(OpenDocumentActivity.class, started[0]).setup().get();
        // The share button is on the curve page's own title bar, not the home screen's.
        document.getSupportActionBar().getCustomView().findViewById(R.id.share_curve_button).performClick();
        // the curve is saved first, then the share options show
        await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Here the receivers screen is started from the curve page, so its intent is taken from
        // that activity rather than the application.
        return showReceivers(shadowOf(document).getNextStartedActivity());
    }

    @Test
    public void aPresetModelAsksWhichPresetAndSwitchesTheReceiverToTheChosenOne() throws Exception {
        startReceiver(state -> {
            // With a preset set, the receiver is a preset model, so the app asks which preset to
            // use before it sends anything.
            state.preset = "1";
            // the app selects the preset over the text protocol on port 23 of the receiver's own address (binding it needs root)
            state.textPort = 23;
        });
        AppTestSupport.addCurve(context, "Den");
        ShowAVRsActivity activity = sendFromTheCurvePage();
        tapAndSend(activity);
        // The preset dialog counts as shown once its second button can be found.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPreset2) != null);
        Dialog presets = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.preset_1_title_msg), ((TextView) presets.findViewById(R.id.tvPresetTitle)).getText().toString());
        // Before the choice, only the two info queries have reached the command port and a single
        // ZM? line the text port.
        assertEquals(List.of("GET_AVRINF", "GET_AVRSTS"), commands());
        assertEquals(List.of("ZM?"), receiver.state.textReceived);

        presets.findViewById(R.id.btnPreset2).performClick();
        await(() -> completion(activity) != null);
        // Pressing button 2 switched the receiver from preset 1 to preset 2.
        assertEquals("2", receiver.state.preset);
        // After the choice the ZM? query runs again before the preset is read and set, inside an
        // MNMEN ON and OFF pair.
        assertEquals(List.of("ZM?", "ZM?", "SPPR ?", "SPPR 2", "MNMEN ON", "MNMEN OFF"), receiver.state.textReceived);
        // The filters still go over in full after the preset switch: 24, as in the plain-model
        // test.
        assertEquals(24, receiver.state.filters.size());
    }

    /**
     * Has the receiver acknowledge each command of the given name, the late-th (counted from 1) only once the latch
     * opens or the given milliseconds have passed; returns the commands' texts as they arrive.
     */
    private List<String> answerLate(String name, int late, CountDownLatch answer, long millis) {
        // Synchronized because the receiver's handler threads add to the list while the test
        // thread reads it.
        List<String> texts = java.util.Collections.synchronizedList(new ArrayList<>());
        receiver.register(name, (session, request) -> {
            texts.add(request.text().trim());
            // Only the late-th call waits; once the latch opens or the time runs out it
            // acknowledges like the others, so the transfer can go on.
            if (texts.size() == late) {
                try {
                    answer.await(millis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Every request is acknowledged in the end, late or not.
            session.ack(request.name);
        });
        return texts;
    }

    private List<String> commands() {
        List<String> commands = new ArrayList<>(receiver.state.received);
        // Leaves out the search messages, so the list holds only the commands of the transfer
        // itself.
        commands.removeIf("M-SEARCH"::equals);
        return commands;
    }

    @Test
    public void aReceiverOfAnotherModelIsMarkedInvalidAndIgnoresTaps() throws Exception {
        // Default state: this test relies on the receiver's default model differing from the one
        // curveFor writes into the curve.
        startReceiver(state -> { });
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        GridView grid = activity.findViewById(R.id.avr_grid_view);
        View tile = grid.getAdapter().getView(0, null, grid);
        // A color filter on the receiver's picture marks it as invalid for this curve.
        assertNotNull(((ImageView) tile.findViewById(R.id.avr_iv)).getColorFilter());
        Dialog before = ShadowDialog.getLatestDialog();
        grid.performItemClick(tile, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog came up and no command reached the receiver, so the tap was ignored.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(List.of(), commands());
    }

    @Test
    public void cancelDuringTheTransferEndsCalibrationModeOnTheReceiver() throws Exception {
        startReceiver(state -> state.model = PLAIN_MODEL);
        // the second filter packet is answered only once the user has cancelled, so the screen rests on the front left channel
        CountDownLatch cancelled = new CountDownLatch(1);
        // The 8000 ms bound only guards the wait; in practice the latch opens right after the
        // cancel click.
        answerLate("SET_COEFDT", 2, cancelled, 8000);
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        tapAndSend(activity);
        String sending = activity.getString(R.string.please_wait_while_the_curve_data_is_sent_to_your_XXXX_AVR)
                .replace("XXXX", "Stand-in AVR") + "\n\n" + activity.getString(R.string.sending_front_left_channel_data);
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && message(ShadowDialog.getLatestDialog()).equals(sending));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The latch opens only after the cancel click, so the held packet is answered once the
        // cancel is already in.
        cancelled.countDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // the cancel reaches the receiver from a background thread (it records a command before handling it)
        await(() -> commands().contains("EXIT_AUDMD") && !receiver.state.audysseyMode);
        int exit = commands().indexOf("EXIT_AUDMD");
        // Calibration mode ends after the first filter packet was sent.
        assertTrue(exit > commands().indexOf("SET_COEFDT"));
        assertFalse(receiver.state.audysseyMode);
        // the transfer goes no further: at most the packet already on its way follows, and no end is reported
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> later = commands().subList(exit, commands().size());
        assertTrue(later.toString(), java.util.Collections.frequency(later, "SET_COEFDT") <= 1);
        assertNull(completion(activity));
    }

    @Test
    public void aReceiverThatStopsAnsweringDuringTheFiltersGivesTheTransferError() throws Exception {
        startReceiver(state -> state.model = PLAIN_MODEL);
        // A handler that never acknowledges leaves every filter packet unanswered.
        receiver.register("SET_COEFDT", (session, request) -> { });
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        tapAndSend(activity);
        // each packet waits 10 s for its answer, and is sent again three times
        AlertDialog error = awaitTransferFailed(activity, 1);
        assertEquals(activity.getString(R.string.error_dialog_msg_content_transfer_failed_error), shadowOf(error).getMessage().toString());
        // With no acknowledgement the first packet is never passed, so all four are the same
        // packet, one send and three resends, and no later packet follows.
        assertEquals(4, java.util.Collections.frequency(commands(), "SET_COEFDT"));
        // No progress dialog is left showing behind the error.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void aSettingsChunkAnsweredAfterItsTimeoutIsSentAgainAndTheRestFollowOnce() throws Exception {
        startReceiver(state -> state.model = PLAIN_MODEL);
        // the first chunk is answered after 6 s, one past the app's timeout for it
        List<String> chunks = answerLate("SET_SETDAT", 1, new CountDownLatch(1), 6000);
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        tapAndSend(activity);
        await(() -> completion(activity) != null);
        // the late answer is dropped and the timeout's retry sends the first chunk again; the transfer's end closes them
        assertEquals(chunks.get(0), chunks.get(1));
        // Only one repeat is allowed: the count of distinct chunks is one less than the total, so
        // for five chunks received there are four distinct, and every chunk except the first went
        // once.
        assertEquals(chunks.toString(), chunks.size() - 1, new java.util.LinkedHashSet<>(chunks).size());
        assertEquals(TRANSFER_END, chunks.get(chunks.size() - 1));
    }

    @Test
    public void aReceiverThatRefusesTheEndOfTheTransferGivesTheTransferError() throws Exception {
        startReceiver(state -> state.model = PLAIN_MODEL);
        receiver.register("SET_SETDAT", (session, request) -> {
            if (request.text().trim().equals(TRANSFER_END)) {
                // Only the end command is refused, with Busy; every other settings chunk is
                // acknowledged.
                session.nack(request.name, "Busy");
            } else {
                session.ack(request.name);
            }
        });
        curveFor("Den", PLAIN_MODEL);
        ShowAVRsActivity activity = sendFromHome();
        tapAndSend(activity);
        // A refused end gives code 3, where unanswered filters give code 1.
        awaitTransferFailed(activity, 3);
        assertNull(completion(activity));
    }

    /** Waits for the "Transfer Failed (code)" dialog and returns it. */
    private static AlertDialog awaitTransferFailed(ShowAVRsActivity activity, int code) {
        // The title expected is the failed-transfer title followed by the code in parentheses, so
        // code 3 adds " (3)".
        String failed = activity.getString(R.string.error_dialog_msg_title_transfer_failed_error) + " (" + code + ")";
        // The custom title view is checked for null before customTitle reads it, because the
        // latest alert dialog may not have one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView() != null
                && customTitle(ShadowAlertDialog.getLatestAlertDialog()).equals(failed));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String customTitle(AlertDialog dialog) {
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }
}
