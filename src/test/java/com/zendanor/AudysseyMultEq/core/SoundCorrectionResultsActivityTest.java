package com.zendanor.AudysseyMultEq.core;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundCorrectionResultsActivityTest {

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
        assertEquals(4, pager.getAdapter().getCount());
        int green = ContextCompat.getColor(screen, R.color.graph_green);
        int red = ContextCompat.getColor(screen, R.color.graph_red);
        CurveScreens.settle(screen, () -> page(pager, 0) != null
                && CurveScreens.drawnIn(page(pager, 0).findViewById(R.id.before_line_chart_iv), green)
                && CurveScreens.drawnIn(page(pager, 0).findViewById(R.id.after_line_chart_iv), red));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.prev_channel_ib).getVisibility());
        tapAfterASecond(screen.findViewById(R.id.next_channel_ib));
        CurveScreens.settle(screen, () -> pager.getCurrentItem() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.prev_channel_ib).getVisibility());
        CurveScreens.settle(screen, () -> CurveScreens.drawnIn(page(pager, 2).findViewById(R.id.after_line_chart_iv), red));
        tapAfterASecond(screen.findViewById(R.id.prev_channel_ib));
        CurveScreens.settle(screen, () -> pager.getCurrentItem() == 0);
    }
}
