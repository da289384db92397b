/*
 * Both tests open the settings screen for a curve file through CurveScreens. The first reads the
 * three switches, flips each one, and confirms with Done. It then checks the values read back from
 * the saved and reopened file, so the test proves the changes were written and not just held on
 * screen. The second rewrites the file's lfcSupport flag to false and checks that only the LFC row
 * is hidden.
 */
package com.zendanor.AudysseyMultEq.core;

import android.view.View;
import android.widget.Switch;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudysseySettingsActivityTest {

    @Test
    public void switchedSettingsAreSavedToTheFile() throws Exception {
        CurveScreens screens = CurveScreens.open("Settings");
        AudysseySettingsActivity screen = screens.row(6, AudysseySettingsActivity.class).get();
        CurveScreens.titleBar(screen, R.id.help_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Switch dynamicEq = screen.findViewById(R.id.dynamic_eq);
        Switch dynamicVolume = screen.findViewById(R.id.dynamic_volume);
        Switch lfc = screen.findViewById(R.id.lfc);
        // These start values match the curve JSON that AppTestSupport.writeCurve writes: dynamicEq
        // true, dynamicVolume false, lfc false.
        assertTrue(dynamicEq.isChecked());
        assertFalse(dynamicVolume.isChecked());
        assertFalse(lfc.isChecked());
        // The written file has lfcSupport true, so the LFC row is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lfc_layout).getVisibility());
        // Each click toggles its switch, so all three end up the reverse of their starting values.
        dynamicEq.performClick();
        dynamicVolume.performClick();
        lfc.performClick();
        CurveScreens.titleBar(screen, R.id.done_button).performClick();
        assertTrue(screen.isFinishing());
        // The assertions use the reopened data, so they fail if Done only changed the values held
        // in memory.
        MultEqData saved = screens.saveAndReopen();
        assertFalse(saved.isDynamicEq());
        assertTrue(saved.isDynamicVolume());
        assertTrue(saved.isLfc());
    }

    @Test
    public void theLfcRowIsHiddenWhenTheReceiverLacksLfc() throws Exception {
        // The lambda edits the curve file's JSON text, turning lfcSupport from true to false.
        CurveScreens screens = CurveScreens.open("No LFC", file -> {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(file.toPath(), json.replace("\"lfcSupport\":true", "\"lfcSupport\":false").getBytes(StandardCharsets.UTF_8));
        });
        AudysseySettingsActivity screen = screens.row(6, AudysseySettingsActivity.class).get();
        // The row is INVISIBLE rather than GONE, so it still takes up its space.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.lfc_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dynamic_eq).getVisibility());
    }
}
