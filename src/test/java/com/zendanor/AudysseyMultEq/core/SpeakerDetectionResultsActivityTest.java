/*
 * Robolectric tests of the speaker detection results screen, which shows a configuration/crossover
 * list and a distance/level list. Each test opens a curve through CurveScreens, moves to the
 * distance list with the next-channel button and enters edit mode from the title bar. It then
 * types or picks values and presses done. Results are read back from
 * MultEqApplication.selectedMultEqData, or from the file through saveAndReopen. The helpers keep
 * one order: after a click, AppTestSupport.waitFor runs before list rows are read or results are
 * checked.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.widget.SegmentedButton;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnUnitDistanceType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeakerDetectionResultsActivityTest {
    /**
     * Distances are always read in metres, so the comparisons hold whatever unit the screen shows.
     */
    private static final EnChannelType FL = EnChannelType.EnChannelType_FrontLeft;
    private static final EnUnitDistanceType METERS = EnUnitDistanceType.EnUnitDistanceType_Meters;

    /**
     * As a class rule it wraps the whole class once, not each test.
     */
    @ClassRule
    public static final TestRule REAL_SPINNERS = CurveScreens.REAL_SPINNERS;

    private static View row(SpeakerDetectionResultsActivity screen, int list, int position) {
        // The condition is already true, so this waits only for whatever AppTestSupport does
        // before it checks the condition. The row is read after that.
        AppTestSupport.waitFor(() -> true);
        // getChildAt counts laid-out children from the first visible one, not adapter positions;
        // position 0 is the top row here.
        return ((ListView) screen.findViewById(list)).getChildAt(position);
    }

    /** Opens the screen on the distance page in metres, in edit mode, and types a front left distance. */
    private static SpeakerDetectionResultsActivity editFrontLeft(CurveScreens screens, String distance) {
        SpeakerDetectionResultsActivity screen = screens.row(0, SpeakerDetectionResultsActivity.class).get();
        // Switches from the configuration/crossover list to the distance list, which the first
        // test shows going from GONE to VISIBLE.
        screen.findViewById(R.id.next_channel_ib).performClick();
        ((SegmentedButton) screen.findViewById(R.id.segmented)).getChildAt(0).performClick();
        // Edit mode has to come before typing; the caller types into the first row's distance
        // field after this.
        CurveScreens.titleBar(screen, R.id.edit_button).performClick();
        ((EditText) row(screen, R.id.speaker_detection_result_distance_level_lv, 0).findViewById(R.id.distance_et)).setText(distance);
        return screen;
    }

    private static void done(SpeakerDetectionResultsActivity screen) {
        // Done is what applies the edits; the tests check the data only after this wait.
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void editedResultsAreSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Speakers");
        SpeakerDetectionResultsActivity screen = screens.row(0, SpeakerDetectionResultsActivity.class).get();
        // The help dialog is checked and dismissed before the screen is used.
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.dismiss();
        ListView distances = screen.findViewById(R.id.speaker_detection_result_distance_level_lv);
        assertEquals(View.GONE, distances.getVisibility());
        screen.findViewById(R.id.next_channel_ib).performClick();
        assertEquals(View.VISIBLE, distances.getVisibility());
        // The opened curve gives four rows on the distance page.
        assertEquals(4, distances.getAdapter().getCount());
        ((SegmentedButton) screen.findViewById(R.id.segmented)).getChildAt(0).performClick();
        assertEquals(screen.getString(R.string.text_distance_meters), ((TextView) screen.findViewById(R.id.distance_tv)).getText());
        CurveScreens.titleBar(screen, R.id.edit_button).performClick();
        View front = row(screen, R.id.speaker_detection_result_distance_level_lv, 0);
        ((EditText) front.findViewById(R.id.distance_et)).setText("3.50");
        ((EditText) front.findViewById(R.id.level_et)).setText("+2.5");
        // Goes back to the configuration list. Below, row 0's spinner index 1 is checked as the
        // front right type "L", and row 1's crossover index 2 as the centre's "80".
        screen.findViewById(R.id.prev_channel_ib).performClick();
        ((Spinner) row(screen, R.id.speaker_detection_result_configuration_crossover_lv, 0).findViewById(R.id.configuration_spinner)).setSelection(1);
        ((Spinner) row(screen, R.id.speaker_detection_result_configuration_crossover_lv, 1).findViewById(R.id.crossover_spinner)).setSelection(2);
        AppTestSupport.waitFor(() -> true);
        done(screen);
        // Choosing the metres segment also stores "m" as the selected unit.
        assertEquals("m", MultEqApplication.getSelectedUnit(screen));
        // The file is written and read back, so these checks see what was saved, not the screen's
        // state.
        MultEqData saved = screens.saveAndReopen();
        assertEquals(3.5f, saved.getSpeakerDistance(FL, METERS), 0.001f);
        assertEquals(2.5f, saved.getSpeakerLevel(FL), 0.001f);
        assertEquals("L", saved.getCustomSpeakerType(EnChannelType.EnChannelType_FrontRight));
        assertEquals("80", saved.getCustomCrossover(EnChannelType.EnChannelType_Center));
    }

    @Test
    public void aDistanceTheLibraryRejectsShowsTheErrorAndKeepsTheOldOne() throws Exception {
        CurveScreens screens = CurveScreens.open("Far");
        // The value from before the edit, to compare with after the library rejects 12 m.
        float measured = MultEqApplication.selectedMultEqData.getSpeakerDistance(FL, METERS);
        SpeakerDetectionResultsActivity screen = editFrontLeft(screens, "12.00");
        done(screen);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(screen.getString(R.string.error_dialog_msg_content_difference_out_of_range),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // After the rejection the in-memory data still holds the measured distance.
        assertEquals(measured, MultEqApplication.selectedMultEqData.getSpeakerDistance(FL, METERS), 0.001f);
    }

    @Test
    public void revertRestoresTheMeasuredResults() throws Exception {
        CurveScreens screens = CurveScreens.open("Revert");
        float measured = MultEqApplication.selectedMultEqData.getSpeakerDistance(FL, METERS);
        SpeakerDetectionResultsActivity screen = editFrontLeft(screens, "4.00");
        done(screen);
        // Done has accepted 4 m, so revert below has a change to undo.
        assertEquals(4.0f, MultEqApplication.selectedMultEqData.getSpeakerDistance(FL, METERS), 0.001f);
        // Revert is pressed only after entering edit mode again.
        CurveScreens.titleBar(screen, R.id.edit_button).performClick();
        CurveScreens.titleBar(screen, R.id.revert_button).performClick();
        assertEquals(measured, MultEqApplication.selectedMultEqData.getSpeakerDistance(FL, METERS), 0.001f);
        // Revert restores both the data and the list's first item.
        assertEquals(measured, ((com.zendanor.AudysseyMultEq.model.DistanceLevelItem)
                ((ListView) screen.findViewById(R.id.speaker_detection_result_distance_level_lv)).getAdapter().getItem(0)).getDistance(), 0.01f);
    }
}
