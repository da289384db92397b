/*
 * Drives the frequency-range rolloff screen with real touch input. openOn opens the screen from
 * row 5 of the open curve's menu, picks a channel pair in the title-bar spinner and waits until
 * the slider and the plot are in place; slide then drags across the graph, and rolloff reads each
 * channel's value from the curve data the app holds. One test checks that a slide on the front
 * pair moves both front channels but not the center, and that the value survives Done, saving and
 * reopening. The other checks that undo steps back through two slides to the starting value.
 */
package com.zendanor.AudysseyMultEq.core;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;


import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrequencyRangeRolloffActivityTest {

    /**
     * The pair chosen in openOn reaches the screen only if the spinner reports its selection on
     * layout; the class rule sets and clears that system property around every test here.
     */
    @ClassRule
    public static final TestRule REAL_SPINNERS = CurveScreens.REAL_SPINNERS;

    private static float rolloff(EnChannelType type) {
        // Reads the data held in MultEqApplication, not the file, so the screen's change shows
        // here as soon as a slide ends, before anything is saved.
        return CurveScreens.channel(MultEqApplication.selectedMultEqData, type).getFrequencyRangeRolloff();
    }

    /** Opens the screen from the menu on a pair and waits for the slider and the drawn target curve. */
    private static FrequencyRangeRolloffActivity openOn(CurveScreens screens, int pair) {
        FrequencyRangeRolloffActivity screen = screens.row(5, FrequencyRangeRolloffActivity.class).get();
        ((Spinner) CurveScreens.titleBar(screen, R.id.channels_spinner)).setSelection(pair);
        // Slides start only once the touch layout holds three children and a drawing task has put
        // a bitmap into the graph.
        CurveScreens.settle(screen, () -> ((ViewGroup) screen.findViewById(R.id.touch_point_layout_rl)).getChildCount() == 3
                && CurveScreens.drawn(screen.<ImageView>findViewById(R.id.graph_background)));
        return screen;
    }

    /** Drags the slider from the right end of the graph to the given share of its width and lets go. */
    private static void slide(FrequencyRangeRolloffActivity screen, float share) {
        View graph = screen.findViewById(R.id.graph_background);
        int[] origin = new int[2];
        graph.getLocationOnScreen(origin);
        float y = origin[1] + graph.getHeight() / 2f;
        // The press starts one pixel in from the right end so that it still lands inside the
        // graph.
        float from = origin[0] + graph.getWidth() - 1;
        float to = origin[0] + graph.getWidth() * share;
        View window = screen.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 30 ms apart, each a further tenth of the way; for a 1000-pixel graph at x
            // 0 with share 0.5, from is 999 and to is 500, so the fifth move lands at 999 + (500 −
            // 999) × 5 / 10 = 749.5.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 30, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        // The release comes at 400 ms, after the last move at 300 ms, exactly on the target point.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the main looper once so that work the release posted has run before the values are
        // read.
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void aRolloffSlidToOnAPairIsSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Rolloff");
        FrequencyRangeRolloffActivity screen = openOn(screens, 0);
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(3, ((Spinner) CurveScreens.titleBar(screen, R.id.channels_spinner)).getAdapter().getCount());
        assertEquals(20000f, rolloff(EnChannelType.EnChannelType_FrontLeft), 0f);
        slide(screen, 0.5f);
        float slid = rolloff(EnChannelType.EnChannelType_FrontLeft);
        // Only a wide band is checked, so the test does not pin down how a position maps to a
        // frequency.
        assertTrue("rolloff " + slid, slid > 100 && slid < 5000);
        assertEquals(slid, rolloff(EnChannelType.EnChannelType_FrontRight), 0f);
        assertEquals(20000f, rolloff(EnChannelType.EnChannelType_Center), 0f);
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        CurveScreens.settle(screen, screen::isFinishing);
        // The curve page is saved and the file loaded again, so this value comes from disk.
        MultEqData saved = screens.saveAndReopen();
        assertEquals(slid, CurveScreens.channel(saved, EnChannelType.EnChannelType_FrontRight).getFrequencyRangeRolloff(), 0f);
    }

    @Test
    public void undoStepsBackThroughTheSlides() throws Exception {
        CurveScreens screens = CurveScreens.open("Undo rolloff");
        // Pair 1 is the one holding the center: its rolloff moves while front left stays at 20000.
        FrequencyRangeRolloffActivity screen = openOn(screens, 1);
        View undo = screen.findViewById(R.id.undo);
        assertFalse(undo.isEnabled());
        slide(screen, 0.6f);
        float first = rolloff(EnChannelType.EnChannelType_Center);
        slide(screen, 0.3f);
        // The second slide ends further left (0.3 against 0.6), so it gives a lower rolloff than
        // the first.
        assertTrue(rolloff(EnChannelType.EnChannelType_Center) < first);
        assertEquals(20000f, rolloff(EnChannelType.EnChannelType_FrontLeft), 0f);
        undo.performClick();
        assertEquals(first, rolloff(EnChannelType.EnChannelType_Center), 0f);
        undo.performClick();
        assertEquals(20000f, rolloff(EnChannelType.EnChannelType_Center), 0f);
        // Two undos take the center back to its starting value and leave nothing more to undo, so
        // the button is disabled again.
        assertFalse(undo.isEnabled());
    }
}
