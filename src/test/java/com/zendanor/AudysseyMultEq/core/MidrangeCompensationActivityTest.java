/*
 * Checks the midrange compensation screen, reached from row 3 of the open curve's menu. Its help
 * dialog opens and its grid shows two pair switches. Turning the front switch off, pressing Done
 * and saving the curve leaves midrange compensation off for front left and front right but still
 * on for center in the reloaded file.
 */
package com.zendanor.AudysseyMultEq.core;

import android.widget.GridView;
import android.widget.Switch;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MidrangeCompensationActivityTest {

    @Test
    public void switchingAPairOffIsSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Midrange");
        MidrangeCompensationActivity screen = screens.row(3, MidrangeCompensationActivity.class).get();
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        GridView pairs = screen.findViewById(R.id.midrange_gridView);
        assertEquals(2, pairs.getAdapter().getCount());
        // Grid child 0 is the front pair, whose switch starts checked; a single click turns it off
        // for both front channels.
        Switch front = pairs.getChildAt(0).findViewById(R.id.channel_switch);
        assertEquals(screen.getString(R.string.measurement_front), front.getText().toString());
        assertTrue(front.isChecked());
        front.performClick();
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        assertTrue(screen.isFinishing());
        // Done on the curve page writes the file and a tap on the tile reads it back, so the
        // asserts below see what was saved, not what is in memory.
        MultEqData saved = screens.saveAndReopen();
        assertFalse(CurveScreens.channel(saved, EnChannelType.EnChannelType_FrontLeft).isMidrangeCompensation());
        assertFalse(CurveScreens.channel(saved, EnChannelType.EnChannelType_FrontRight).isMidrangeCompensation());
        assertTrue(CurveScreens.channel(saved, EnChannelType.EnChannelType_Center).isMidrangeCompensation());
    }
}
