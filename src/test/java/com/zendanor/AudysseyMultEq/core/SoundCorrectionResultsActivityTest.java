/*
 * Robolectric tests of the correction results screen: a ViewPager with one page per channel, each
 * drawing a before and an after chart. The first test goes through the help dialog, the channel
 * arrows and Done. The second rewrites the curve file to add a measured and a skipped back channel
 * ahead of the front left. It then checks that the last page still shows the subwoofer, and which
 * channels the library worked out a corrected curve for. The helpers find a page by its title,
 * because the pager's children are not kept in position order, and space out arrow taps with the
 * looper clock.
 */
package com.zendanor.AudysseyMultEq.core;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.CalculatedCurve;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundCorrectionResultsActivityTest {

    /**
     * Matches each child's location text against the adapter's title for the position. It returns
     * null while that page has not been created yet, which is why callers test for null inside
     * their settle conditions.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.location_tv)).getText().equals(pager.getAdapter().getPageTitle(position))) {
                return page;
            }
        }
        return null;
    }

    /** The arrows ignore taps less than a second apart (or a second after the clock's start). */
    private static void tapAfterASecond(View arrow) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        arrow.performClick();
    }

    @Test
    public void eachChannelPageDrawsItsCurvesBeforeAndAfter() throws Exception {
        CurveScreens screens = CurveScreens.open("Correction");
        SoundCorrectionResultsActivity screen = screens.row(1, SoundCorrectionResultsActivity.class).get();
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ViewPager pager = screen.findViewById(R.id.correction_view_pager);
        // The base curve gives four channel pages, so positions 0 to 3 exist.
        assertEquals(4, pager.getAdapter().getCount());
        CurveScreens.settle(screen, () -> page(pager, 0) != null
                && CurveScreens.drawn(page(pager, 0).findViewById(R.id.before_line_chart_iv))
                && CurveScreens.drawn(page(pager, 0).findViewById(R.id.after_line_chart_iv)));
        // On the first page there is no previous channel, so its arrow is hidden rather than gone,
        // keeping the layout in place.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.prev_channel_ib).getVisibility());
        tapAfterASecond(screen.findViewById(R.id.next_channel_ib));
        // The arrows follow the scroll, which reaches page 1 some frames after the pager selects it.
        CurveScreens.settle(screen, () -> screen.findViewById(R.id.prev_channel_ib).getVisibility() == View.VISIBLE);
        assertEquals(1, pager.getCurrentItem());
        // With page 1 current, the pager has also built its neighbour at position 2, so that
        // page's after chart can be awaited here.
        CurveScreens.settle(screen, () -> CurveScreens.drawn(page(pager, 2).findViewById(R.id.after_line_chart_iv)));
        tapAfterASecond(screen.findViewById(R.id.prev_channel_ib));
        // Polled rather than asserted at once, since the pager reaches the page only after the
        // scroll's frames run.
        CurveScreens.settle(screen, () -> pager.getCurrentItem() == 0);
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Whether the screen had the library work out the corrected curve of the channel to draw it. */
    private static boolean correctedCurveWorkedOut(EnChannelType type) {
        // A curve's channel id is used as an index into the detected channels to find its type.
        Channel[] channels = MultEqApplication.selectedMultEqData.getDetectedChannels();
        for (CalculatedCurve curve : MultEqData.calculatedCurves) {
            // A non-null after list is taken as the sign that the corrected curve was computed.
            if (channels[curve.getChannelId()].getChannelType() == type && curve.getAfterCgPointList() != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withOneSurroundBackThePagesAfterItDrawTheirOwnChannels() throws Exception {
        // One surround back speaker, reported as a measured left and a skipped right channel.
        CurveScreens screens = CurveScreens.open("One back", file -> {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The front left object runs from here up to the comma before the next channel object.
            // Two copies of it are put in front of it: one renamed SBL, and one renamed SBR and
            // marked as skipped.
            int start = json.indexOf("{\"enChannelType\":0,");
            String front = json.substring(start, json.indexOf(",{\"enChannelType\":1,"));
            String backs = front.replace("\"enChannelType\":0,", "\"enChannelType\":10,").replace("\"FL\"", "\"SBL\"") + ","
                    + front.replace("\"enChannelType\":0,", "\"enChannelType\":8,").replace("\"FL\"", "\"SBR\"")
                    .replace("\"isSkipMeasurement\":false", "\"isSkipMeasurement\":true") + ",";
            Files.write(file.toPath(), (json.substring(0, start) + backs + json.substring(start)).getBytes(StandardCharsets.UTF_8));
        });
        // Clearing the curves first makes correctedCurveWorkedOut report only what this screen
        // computes.
        MultEqApplication.selectedMultEqData.clearCalculatedCurves();
        SoundCorrectionResultsActivity screen = screens.row(1, SoundCorrectionResultsActivity.class).get();
        ViewPager pager = screen.findViewById(R.id.correction_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps straight to the last page without a smooth scroll, so only that page needs to
        // settle.
        pager.setCurrentItem(4, false);
        CurveScreens.settle(screen, () -> page(pager, 4) != null
                && CurveScreens.drawn(page(pager, 4).findViewById(R.id.after_line_chart_iv)));
        // If the inserted channels shifted the pages, the last one would not show the subwoofer.
        assertEquals(screen.getString(R.string.subwoofer), ((TextView) page(pager, 4).findViewById(R.id.location_tv)).getText().toString());
        assertTrue(correctedCurveWorkedOut(EnChannelType.EnChannelType_SWLFE));
        // The skipped back channel must not get a corrected curve.
        assertFalse(correctedCurveWorkedOut(EnChannelType.EnChannelType_SBackRight));
    }
}
