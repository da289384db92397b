/*
 * The tests open the curve editor and drag a finger along the target curve to add a point. A point
 * counts as added once a marker view appears on the touch layer and the channel's list of custom
 * target points has an entry. The first test saves and reopens the file to check the point was
 * kept. The second removes points with undo and with the marker's long-press popup. The third
 * switches to the second channel entry, then checks that Clear all cancels on the negative button
 * and resets on the positive one.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;


import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.widget.CurvePointRelativeLayout;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurveEditorActivityTest {

    @ClassRule
    public static final TestRule REAL_SPINNERS = CurveScreens.REAL_SPINNERS;

    /**
     * Only CurvePointRelativeLayout children count, so other views on the touch layer do not
     * change the marker count.
     */
    private static int markers(CurveEditorActivity screen) {
        ViewGroup touchLayer = screen.findViewById(R.id.touch_point_layout_rl);
        int count = 0;
        for (int i = 0; i < touchLayer.getChildCount(); i++) {
            count += touchLayer.getChildAt(i) instanceof CurvePointRelativeLayout ? 1 : 0;
        }
        return count;
    }

    /** Opens the editor from the menu and waits for its graphs. */
    private static CurveEditorActivity openEditor(CurveScreens screens) {
        CurveEditorActivity screen = screens.row(4, CurveEditorActivity.class).get();
        // settle keeps running until the foreground graph is visible and drawn, so coordinates
        // taken from it later are valid.
        CurveScreens.settle(screen, () -> screen.findViewById(R.id.graph_foreground).getVisibility() == View.VISIBLE
                && CurveScreens.drawn(screen.<ImageView>findViewById(R.id.graph_foreground)));
        return screen;
    }

    /** Drags a finger along the curve from the column at x to the right and a little up, as a user does. */
    private static void drag(CurveEditorActivity screen, int x) {
        View graph = screen.findViewById(R.id.graph_foreground);
        int[] origin = new int[2];
        graph.getLocationOnScreen(origin);
        // The displaying points are indexed by pixel column, so x must be less than their count.
        List<CGPoint> curve = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
        // The curve's y is measured up from the graph's bottom while view y grows downward, hence
        // the flip.
        float y = graph.getHeight() - curve.get(x).y;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Screen coordinates are the graph's on-screen origin plus the offset, and the event is
        // sent to the decor view so it reaches the graph the way a real touch does.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, origin[0] + x, origin[1] + y, 0));
        // Ten moves 50 ms apart, each 2 px right and 5 px up, so the finger ends 20 px right and
        // 50 px above where it started, where the UP event lands at 600 ms.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    origin[0] + x + step * 2, origin[1] + y - step * 5, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, origin[0] + x + 20, origin[1] + y - 50, 0));
        // An always-true condition makes waitFor idle the main looper once and return, running
        // what the touch events posted.
        AppTestSupport.waitFor(() -> true);
    }

    private static List<CGPoint> edited(EnChannelType type) {
        return CurveScreens.channel(MultEqApplication.selectedMultEqData, type).getCurveEditorCustomTargetCurvePoints();
    }

    @Test
    public void aPointDraggedOnTheCurveIsSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Editor");
        CurveEditorActivity screen = openEditor(screens);
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Spinner pairs = (Spinner) CurveScreens.titleBar(screen, R.id.channels_spinner);
        // The file from AppTestSupport has FL, C, FR and SW1 channels, and the spinner lists three
        // entries for them.
        assertEquals(3, pairs.getAdapter().getCount());
        assertEquals(0, markers(screen));
        drag(screen, screen.findViewById(R.id.graph_foreground).getWidth() / 2);
        CurveScreens.settle(screen, () -> markers(screen) == 1);
        List<CGPoint> edited = edited(EnChannelType.EnChannelType_FrontLeft);
        assertEquals(1, edited.size());
        assertTrue(screen.findViewById(R.id.undo).isEnabled());
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        CurveScreens.settle(screen, screen::isFinishing);
        MultEqData saved = screens.saveAndReopen();
        // The saved FrontRight points are compared against the point dragged while FrontLeft was
        // shown, so one edit on the first entry must reach both channels: x within 1 and y within
        // 0.01.
        List<CGPoint> points = CurveScreens.channel(saved, EnChannelType.EnChannelType_FrontRight).getCurveEditorCustomTargetCurvePoints();
        assertEquals(1, points.size());
        assertEquals(edited.get(0).x, points.get(0).x, 1f);
        assertEquals(edited.get(0).y, points.get(0).y, 0.01f);
    }

    @Test
    public void undoAndThePopupTakeAPointBack() throws Exception {
        CurveScreens screens = CurveScreens.open("Undo");
        CurveEditorActivity screen = openEditor(screens);
        int middle = screen.findViewById(R.id.graph_foreground).getWidth() / 2;
        drag(screen, middle);
        CurveScreens.settle(screen, () -> markers(screen) == 1);
        // Undo must remove both the marker and the stored point.
        screen.findViewById(R.id.undo).performClick();
        CurveScreens.settle(screen, () -> markers(screen) == 0);
        assertEquals(0, edited(EnChannelType.EnChannelType_FrontLeft).size());
        drag(screen, middle);
        CurveScreens.settle(screen, () -> markers(screen) == 1);
        ViewGroup touchLayer = screen.findViewById(R.id.touch_point_layout_rl);
        // The long press opens a popup inside the touch layer, which is why btn_yes is looked up
        // there.
        touchLayer.getChildAt(0).performLongClick();
        touchLayer.findViewById(R.id.btn_yes).performClick();
        CurveScreens.settle(screen, () -> markers(screen) == 0);
        assertEquals(0, edited(EnChannelType.EnChannelType_FrontLeft).size());
    }

    @Test
    public void clearAllWarnsThenResetsThePair() throws Exception {
        CurveScreens screens = CurveScreens.open("Clear");
        CurveEditorActivity screen = openEditor(screens);
        Spinner pairs = (Spinner) CurveScreens.titleBar(screen, R.id.channels_spinner);
        // Selecting entry 1 swaps the graphs, so the test waits for the redraw before dragging.
        pairs.setSelection(1);
        CurveScreens.settle(screen, () -> screen.findViewById(R.id.graph_foreground).getVisibility() == View.VISIBLE
                && CurveScreens.drawn(screen.<ImageView>findViewById(R.id.graph_foreground)));
        // A third of the width is used to place this point at a different column from the middle
        // drag in the other tests.
        drag(screen, screen.findViewById(R.id.graph_foreground).getWidth() / 3);
        CurveScreens.settle(screen, () -> markers(screen) == 1);
        assertEquals(1, edited(EnChannelType.EnChannelType_Center).size());
        // The edit goes only to the selected entry's channel, and FrontLeft stays untouched.
        assertEquals(0, edited(EnChannelType.EnChannelType_FrontLeft).size());
        screen.findViewById(R.id.clear_all).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.clear_all_warning), shadowOf(warning).getMessage().toString());
        // The negative button cancels, so the Center point must survive.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, edited(EnChannelType.EnChannelType_Center).size());
        screen.findViewById(R.id.clear_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CurveScreens.settle(screen, () -> edited(EnChannelType.EnChannelType_Center).isEmpty() && markers(screen) == 0);
        // After Clear all, undo is disabled, so it can offer nothing to take back.
        assertFalse(screen.findViewById(R.id.undo).isEnabled());
    }
}
