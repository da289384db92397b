/*
 * Robolectric test of the target curve options screen. The test checks the help dialog, waits for
 * both roll-off charts and the first selection, and picks the second option. It expects done to
 * rewrite curve_open_bg.png and the reopened file to hold HighFrequencyRollOff2.
 */
package com.zendanor.AudysseyMultEq.core;

import android.widget.ImageView;


import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.EnTargetCurveType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetSoundOptionsActivityTest {

    @Test
    public void choosingRollOff2IsSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Target");
        TargetSoundOptionsActivity screen = screens.row(2, TargetSoundOptionsActivity.class).get();
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Clicking before the charts and the default selection settle could test a screen that is
        // still loading.
        CurveScreens.settle(screen, () -> CurveScreens.drawn(screen.<ImageView>findViewById(R.id.roll_off_1_chart))
                && CurveScreens.drawn(screen.<ImageView>findViewById(R.id.roll_off_2_chart))
                && screen.findViewById(R.id.selection1).isSelected());
        screen.findViewById(R.id.selection2).performClick();
        assertTrue(screen.findViewById(R.id.selection2).isSelected());
        assertFalse(screen.findViewById(R.id.selection1).isSelected());
        File background = new File(MultEqApplication.mThumbnailInternalDirPath, "curve_open_bg.png");
        // Deleting first proves the thumbnail existed, and lets the exists check after done prove
        // it was written again.
        assertTrue(background.delete());
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        // Waits for the screen to finish, so the thumbnail write and the save are done before the
        // checks.
        CurveScreens.settle(screen, screen::isFinishing);
        assertTrue(background.exists());
        assertEquals(EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2, screens.saveAndReopen().getEnTargetCurveType());
    }
}
