package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;
import com.zendanor.dmaudysseylibrary.EnChannelType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Measuring a room through the stand-in receiver: the speaker setup wizard, page by page, to a new curve file. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerConfigurationActivityTest {

    private Context context;
    private StandInReceiver receiver;
    private ActivityController<SpeakerConfigurationActivity> wizard;
    private String mainThreadName;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.waitWithoutIdling(() -> !DmAudysseyLibrary.sharedInstance().isSearching());
        // On a phone the UI thread is called "main", and the library hands the first level reading on only there.
        mainThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        context = AppTestSupport.startHost();
        AppTestSupport.onLoopbackWifi(context);
    }

    @After
    public void tearDown() {
        if (wizard != null && !wizard.get().isDestroyed()) {
            wizard.pause().stop().destroy();
        }
        if (receiver != null) {
            receiver.close();
        }
        Thread.currentThread().setName(mainThreadName);
        ShadowChoreographer.setPaused(false);
    }

    /** Starts the stand-in on free loopback ports, finds it by UPnP search from the create-new screen and connects. */
    private SpeakerConfigurationActivity connect(Consumer<StandInReceiver.State> settings) throws Exception {
        StandInReceiver.State state = new StandInReceiver.State();
        state.httpPort = 0;
        state.ssdpPort = 0;
        state.commandPort = 0;
        state.speakers = "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9,SW1:E:420:1.0";
        settings.accept(state);
        receiver = new StandInReceiver(state).start();
        System.setProperty("cybergarage.ssdp.port", String.valueOf(receiver.getSsdpPort()));

        MainActivity main = AppTestSupport.startAccepted().get();
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_add_curve_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShowAVRsActivity avrs = Robolectric.buildActivity(ShowAVRsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = avrs.findViewById(R.id.avr_grid_view);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(avrs).getNextStartedActivity();
        assertEquals(SpeakerConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        // The subwoofer pages ask for a layout on each level reading: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        wizard = Robolectric.buildActivity(SpeakerConfigurationActivity.class, intent).setup();
        // the pager makes its pages on its first layout
        until(() -> !wizard.get().getSupportFragmentManager().getFragments().isEmpty());
        return wizard.get();
    }

    private static ViewPager pager(SpeakerConfigurationActivity activity) {
        return activity.findViewById(R.id.speaker_conf_pager_item);
    }

    private static Button next(SpeakerConfigurationActivity activity) {
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_next_done_button);
    }

    /**
     * Runs the main looper with its clock kept in step with real time: the app's delays order its traffic with the
     * receiver (a status read of a second on the same socket, then the next command), so they are not shortened.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The commands the receiver got since Audyssey mode was entered. */
    private List<String> commands() {
        List<String> commands = new ArrayList<>(receiver.state.received);
        return commands.subList(commands.indexOf("ENTER_AUDY"), commands.size());
    }

    /** The view of the page the pager shows. */
    private static View shown(SpeakerConfigurationActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getUserVisibleHint() && fragment.getView() != null).findFirst().get().getView();
    }

    /**
     * Gives a page the time a user takes: every page starts a status read of a second on the socket the commands use,
     * and a command whose answer comes meanwhile can lose it to that read.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1200;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Taps Next once it is enabled and waits for the given page. */
    private static void nextTo(SpeakerConfigurationActivity activity, int page) {
        until(() -> next(activity).isEnabled());
        next(activity).performClick();
        waitForPage(activity, page);
    }

    private static void waitForPage(SpeakerConfigurationActivity activity, int page) {
        until(() -> pager(activity).getCurrentItem() == page);
    }

    /** A saved curve: settings, and its channels in order with command id and responses ("0", "1", ... = positions). */
    private static JsonObject curve(File file) throws Exception {
        try (FileReader in = new FileReader(file)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Index and value of a response's largest sample. */
    private static float[] peak(JsonArray response) {
        float[] peak = {0, 0};
        for (int i = 0; i < response.size(); i++) {
            float sample = response.get(i).getAsFloat();
            if (Math.abs(sample) > Math.abs(peak[1])) {
                peak[0] = i;
                peak[1] = sample;
            }
        }
        return peak;
    }

    /** Where the stand-in's impulse for a speaker at that distance lies. */
    private static float arrival(double centimetres) {
        return 100 + Math.round(centimetres / 100 / 343.0 * 48000);
    }

    @Test
    public void aRoomMeasuredAtThreePositionsIsSavedAsANewCurveThatOpens() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers =
                "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9,SWMIX1:E:420:1.0,SWMIX2:E:380:0.9");
        for (int page = 1; page <= 7; page++) {
            nextTo(activity, page);
        }
        // the subwoofers read 75 and 74 dB, inside the target: level matching passes by itself, one after the other
        listenToSubwoofer(1);
        listenToSubwoofer(2);
        waitForPage(activity, 12);
        for (int position = 1; position <= 3; position++) {
            if (position > 1) {
                nextTo(activity, 14);
            }
            waitForPage(activity, 13);
        }
        until(() -> activity.btnUseThreePosition.isEnabled());
        assertEquals(activity.getString(R.string.btn_txt_use_3_pos).replace("X", "3"), activity.btnUseThreePosition.getText().toString());
        activity.btnUseThreePosition.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPage(activity, 16);
        // additional technologies: dynamic volume and LFC on, dynamic EQ off
        ((CompoundButton) shown(activity).findViewById(R.id.dynamic_volume)).setChecked(true);
        ((CompoundButton) shown(activity).findViewById(R.id.lfc)).setChecked(true);
        ((CompoundButton) shown(activity).findViewById(R.id.dynamic_eq)).setChecked(false);
        nextTo(activity, 17);
        ((EditText) activity.findViewById(R.id.file_title)).setText("Living room");
        next(activity).performClick();
        until(activity::isFinishing);

        List<String> commands = new ArrayList<>(receiver.state.received);
        assertEquals(List.of("GET_RESPON", "EXIT_AUDMD"), commands.subList(commands.size() - 2, commands.size()));
        assertEquals(3, Collections.frequency(commands, "SET_POSNUM"));
        File saved = new File(new File(context.getFilesDir(), "ady_files"), "Living room.ady");
        JsonObject curve = curve(saved);
        assertEquals(List.of(false, true, true), List.of(curve.get("dynamicEq").getAsBoolean(),
                curve.get("dynamicVolume").getAsBoolean(), curve.get("lfc").getAsBoolean()));
        JsonArray channels = curve.getAsJsonArray("detectedChannels");
        // {command, distance, level}: the subwoofers are measured together, as one, with the first one's report
        String[][] speakers = {{"FL", "350", "1.0"}, {"C", "300", "0.8"}, {"FR", "360", "0.9"}, {"SW1", "420", "1.0"}, {"SW2", "420", null}};
        assertEquals(speakers.length, channels.size());
        for (int c = 0; c < speakers.length; c++) {
            JsonObject channel = channels.get(c).getAsJsonObject();
            assertEquals(speakers[c][0], channel.get("commandId").getAsString());
            JsonObject responses = channel.getAsJsonObject("responseData");
            assertEquals(speakers[c][2] == null ? 0 : 3, responses.size());
            for (int position = 0; position < responses.size(); position++) {
                float[] peak = peak(responses.getAsJsonArray(String.valueOf(position)));
                assertEquals(arrival(Integer.parseInt(speakers[c][1])), peak[0], 0);
                assertEquals(Float.parseFloat(speakers[c][2]), peak[1], 1e-4);
            }
        }
        until(() -> new File(new File(context.getFilesDir(), "thumbs"), "Living room.png").exists());

        // home lists the new curve; it opens with the channels and distances the receiver reported
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        GridView grid = CurveManagementTest.grid(main);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Living room", ((TextView) grid.getChildAt(1).findViewById(R.id.curve_tv)).getText().toString());
        CurveManagementTest.tap(grid, 1);
        Intent[] open = new Intent[1];
        until(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null
                && open[0].getComponent().getClassName().equals(OpenDocumentActivity.class.getName()));
        Channel[] opened = MultEqApplication.selectedMultEqData.getDetectedChannels();
        assertEquals(speakers.length, opened.length);
        for (int c = 0; c < speakers.length; c++) {
            assertEquals(speakers[c][0], opened[c].getCommandId());
            assertEquals(Integer.parseInt(speakers[c][1]) / 100f, opened[c].getChannelReport().getDistance(), 1e-4);
        }
    }

    @Test
    public void everyPositionOfAMultEqReceiverIsMeasuredAndSaved() throws Exception {
        String layout = "FL:L:350:%s,C:S:300:0.8,FR:L:360:0.9,SLA:S:250:0.6,SRA:S:260:0.6";
        SpeakerConfigurationActivity activity = connect(state -> {
            state.eqType = "MultEQ";
            state.speakers = String.format(layout, "0.1");
        });
        for (int page = 1; page <= 6; page++) {
            nextTo(activity, page);
        }
        // no subwoofer: from the room drawing straight to the first position
        nextTo(activity, 12);
        TextView positionText = shown(activity).findViewById(R.id.tv_mic_pos_msg);
        assertEquals(activity.getString(R.string.mic_position_x_of_6).replace("X", "1"), positionText.getText().toString());
        for (int position = 2; position <= 6; position++) {
            waitForPage(activity, 13);
            nextTo(activity, 14);
            // front left is heard louder at each position
            receiver.state.speakers = String.format(layout, "0." + position);
        }
        // after the sixth position the last mic position page says all are measured
        waitForPage(activity, 15);
        until(() -> next(activity).isEnabled());
        TextView complete = shown(activity).findViewById(R.id.tv_mic_pos_msg);
        assertEquals(activity.getString(R.string.speaker_configuration_mic_pos_msg_two_to_six_complete), complete.getText().toString());
        nextTo(activity, 16);
        nextTo(activity, 17);
        // a curve of that name is there already: the name is refused and another one asked for
        AppTestSupport.addCurve(context, "Den");
        ((EditText) activity.findViewById(R.id.file_title)).setText("Den");
        next(activity).performClick();
        assertEquals(activity.getString(R.string.file_exist_give_another_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) activity.findViewById(R.id.file_title)).setText("Den 2");
        next(activity).performClick();
        until(activity::isFinishing);

        assertEquals(6, Collections.frequency(receiver.state.received, "SET_POSNUM"));
        JsonArray channels = curve(new File(new File(context.getFilesDir(), "ady_files"), "Den 2.ady")).getAsJsonArray("detectedChannels");
        assertEquals(5, channels.size());
        JsonObject frontLeft = channels.get(0).getAsJsonObject().getAsJsonObject("responseData");
        assertEquals(6, frontLeft.size());
        for (int position = 1; position <= 6; position++) {
            assertEquals(position / 10f, peak(frontLeft.getAsJsonArray(String.valueOf(position - 1)))[1], 1e-4);
        }
    }

    @Test
    public void aSubwooferOutOfTheTargetIsLevelledByHandWithTheReadingsShown() throws Exception {
        String layout = "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9,SW1:E:420:%s";
        SpeakerConfigurationActivity activity = connect(state -> state.speakers = String.format(layout, "0.5"));
        for (int page = 1; page <= 7; page++) {
            nextTo(activity, page);
        }
        // 69 dB is outside 72..78 dB: after five seconds of readings the check stops and hands on to the manual page
        listenToSubwoofer(1);
        waitForPage(activity, 8);
        assertEquals(List.of("ENTER_AUDY", "START_LVLM", "ABORT_OPRT"), commands());
        View bar = shown(activity).findViewById(R.id.rl_volume_bar);
        View icon = shown(activity).findViewById(R.id.iv_subwoofer_volume_icon);
        // the manual page starts its own readings; the icon stands where 68 dB lies on the 50..100 dB bar
        until(() -> commands().size() == 4 && icon.getX() == bar.getWidth() * 36 / 100);
        // the user turns the subwoofer up: the next readings move the icon to the middle, 75 dB
        receiver.state.speakers = String.format(layout, "1.0");
        until(() -> icon.getX() == bar.getWidth() / 2);
        // Next leaves the last subwoofer for the speakers; their measurement stops the readings first
        nextTo(activity, 12);
        until(() -> commands().contains("SET_POSNUM"));
        assertEquals(List.of("START_LVLM", "ABORT_OPRT", "SET_POSNUM"), commands().subList(3, 6));
        finishPosition(activity);
    }

    /**
     * Lets the measurement at a position run to its end (the library's objects outlive a test: work left running
     * would go on with the next test's receiver).
     */
    private static void finishPosition(SpeakerConfigurationActivity activity) {
        waitForPage(activity, 13);
        until(() -> next(activity).isEnabled());
    }

    /** The automatic check listens to a subwoofer for five seconds of the clock, counted from its first readings. */
    private void listenToSubwoofer(int number) {
        until(() -> Collections.frequency(commands(), "START_LVLM") == number);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** From the first page to the first position, for a receiver without subwoofer. */
    private void toFirstPosition(SpeakerConfigurationActivity activity) {
        for (int page = 1; page <= 6; page++) {
            nextTo(activity, page);
        }
        nextTo(activity, 12);
    }

    private static String customTitle(AlertDialog dialog) {
        return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
    }

    private static final String NO_SUBWOOFER = "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9";

    @Test
    public void theMicPageWaitsForTheMicToBePluggedIn() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.mic = false);
        nextTo(activity, 1);
        nextTo(activity, 2);
        settle();
        assertFalse(next(activity).isEnabled());
        receiver.plugMic(true);
        nextTo(activity, 3);
    }

    @Test
    public void aMicPulledOutAtTheReceiverStopsTheMeasurementWithItsDialog() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers = NO_SUBWOOFER);
        receiver.state.mic = false;
        toFirstPosition(activity);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_dialog_msg_title_microphone_detected), customTitle(dialog));
        // the front left's check is refused, and the measurement is aborted
        until(() -> commands().get(commands().size() - 1).equals("ABORT_OPRT"));
        assertEquals(List.of("SET_POSNUM", "START_CHNL", "ABORT_OPRT"), commands().subList(commands().size() - 3, commands().size()));
        // Cancel goes back to the room drawing
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPage(activity, 6);
    }

    @Test
    public void speakersNotConnectedOrWiredInReverseAreNamed() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers = "FL:L:350:1.0:N,C:S:300:0.8,FR:L:360:0.9:R");
        toFirstPosition(activity);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_dialog_msg_title_specific_speaker_not_detected), customTitle(none));
        String frontLeft = Utility.getSpeakerName(activity, EnChannelType.EnChannelType_FrontLeft);
        String frontRight = Utility.getSpeakerName(activity, EnChannelType.EnChannelType_FrontRight);
        assertTrue(shadowOf(none).getMessage().toString().endsWith("\n\n-" + frontLeft));

        // the front left is plugged in and measured again: now the front right is found wired in reverse
        receiver.state.speakers = "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9:R";
        none.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != none && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog reversed = ShadowAlertDialog.getLatestAlertDialog();
        String content = ((TextView) reversed.findViewById(R.id.tv_phase_error_content)).getText().toString();
        assertTrue(content.contains("\n-" + frontRight + "\n"));
        assertFalse(content.contains(frontLeft));
        assertFalse(commands().contains("GET_RESPON"));

        // ignored: the responses are fetched all the same and the next position comes up
        reversed.findViewById(R.id.btn_phase_error_ignore).performClick();
        waitForPage(activity, 13);
        until(() -> Collections.frequency(commands(), "GET_RESPON") == 3);
    }

    @Test
    public void aSpeakerLostAtTheSecondPositionIsNamedAndNotCheckedAgain() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers = NO_SUBWOOFER);
        toFirstPosition(activity);
        finishPosition(activity);
        // the centre is unplugged before the second position
        receiver.state.speakers = "FL:L:350:1.0,C:S:300:0.8:N,FR:L:360:0.9";
        nextTo(activity, 14);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_dialog_msg_title_specific_speaker_not_detected), customTitle(none));
        assertTrue(shadowOf(none).getMessage().toString().endsWith("\n\n-" + Utility.getSpeakerName(activity, EnChannelType.EnChannelType_Center)));
        settle();
        assertEquals(2, Collections.frequency(receiver.state.checked, "C"));
        assertTrue(none.isShowing());
    }

    @Test
    public void cancelMidWayAbortsAndLeaves() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers = NO_SUBWOOFER);
        nextTo(activity, 1);
        nextTo(activity, 2);
        nextTo(activity, 3);
        settle();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_cancel_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.spkr_config_cancel_confirm_msg), shadowOf(confirm).getMessage().toString());
        // going back keeps the wizard
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> !confirm.isShowing());
        assertEquals(3, pager(activity).getCurrentItem());
        activity.getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_cancel_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(activity::isFinishing);
        until(() -> !receiver.state.audysseyMode);
        assertEquals(List.of("ENTER_AUDY", "ABORT_OPRT", "EXIT_AUDMD"), commands());
    }

    /** Taps the row of the layout edit list with that name. */
    private static void tapRow(ListView list, String name) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if (((TextView) view.findViewById(R.id.tv_speaker_configuration_channel_item)).getText().toString().equals(name)) {
                list.performItemClick(view, row, row);
                return;
            }
        }
        fail("no row " + name);
    }

    /** The summary of the first page: name and status of each row. */
    private static Map<String, String> summary(View page) {
        Map<String, String> summary = new LinkedHashMap<>();
        ViewGroup rows = page.findViewById(R.id.ll_speaker_conf_name_and_status);
        for (int row = 0; row < rows.getChildCount(); row++) {
            summary.put(((TextView) rows.getChildAt(row).findViewById(R.id.speaker_name)).getText().toString(),
                    ((TextView) rows.getChildAt(row).findViewById(R.id.speaker_status)).getText().toString());
        }
        return summary;
    }

    @Test
    public void theLayoutEditedOnTheFirstPageIsWhatGetsMeasured() throws Exception {
        SpeakerConfigurationActivity activity = connect(state -> state.speakers =
                "FL:L:350:1.0,C:S:300:0.8,FR:L:360:0.9,SLA:S:250:0.6,SRA:S:260:0.6,SBL:S:280:0.5,SBR:S:290:0.5,SW1:E:420:1.0");
        View page = shown(activity);
        page.findViewById(R.id.spkr_conf_edit_button).performClick();
        assertEquals(activity.getString(R.string.spkr_conf_done), next(activity).getText().toString());
        ListView list = page.findViewById(R.id.lv_speaker_list);
        // a pair is skipped with one tap, the back surrounds go from two to one, the subwoofer is switched off
        tapRow(list, activity.getString(R.string.measurement_center));
        tapRow(list, activity.getString(R.string.measurement_surround_back));
        tapRow(list, activity.getString(R.string.measurement_subwoofer));
        next(activity).performClick();
        assertEquals(activity.getString(R.string.spkr_conf_next), next(activity).getText().toString());
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put(activity.getString(R.string.measurement_front), activity.getString(R.string.measurement_yes));
        expected.put(activity.getString(R.string.measurement_center), activity.getString(R.string.measurement_no));
        expected.put(activity.getString(R.string.measurement_surround), activity.getString(R.string.measurement_yes));
        expected.put(activity.getString(R.string.measurement_surround_back), activity.getString(R.string.measurement_1spkr));
        expected.put(activity.getString(R.string.measurement_subwoofer), activity.getString(R.string.measurement_no));
        assertEquals(expected, summary(page));

        // the room drawing shows the speakers to be measured, and no centre
        for (int next = 1; next <= 6; next++) {
            nextTo(activity, next);
        }
        View room = shown(activity);
        until(() -> room.findViewById(R.id.rear_view_large_fronta_l).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, room.findViewById(R.id.rear_view_small_centerback).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.rear_view_small_center).getVisibility());
        // without subwoofer no level matching: the room drawing goes straight to the first position
        nextTo(activity, 12);
        until(() -> receiver.state.checked.size() == 5);
        assertEquals(List.of("FL", "FR", "SRA", "SBL", "SLA"), receiver.state.checked);
        finishPosition(activity);
    }
}
