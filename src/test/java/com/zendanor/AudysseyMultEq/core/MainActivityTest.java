/*
 * Covers the first start and the home grid of MainActivity. On a first start MainActivity launches
 * the welcome screen, whose Continue leads to the licence screen; throughWelcome follows that
 * chain and returns the licence screen. Each agreement test then presses accept or decline, checks
 * the stored flag through MultEqApplication, and restarts MainActivity to see whether it stays or
 * finishes. The last test starts past the agreement and checks the grid's single tile, the
 * title-bar buttons and the three add options.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** First start: welcome, then licence; the choice there decides whether the app stays. */
    private LicenseAgreementActivity throughWelcome(ActivityController<MainActivity> main) {
        Intent welcome = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        // The main screen is paused and stopped as the welcome screen covers it, so that
        // main.restart below goes through the lifecycle of a return to it.
        main.pause().stop();
        WelcomeScreenActivity welcomeScreen = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
        welcomeScreen.findViewById(R.id.continue_button).performClick();
        assertTrue(welcomeScreen.isFinishing());
        Intent licence = shadowOf(welcomeScreen).getNextStartedActivity();
        assertEquals(LicenseAgreementActivity.class.getName(), licence.getComponent().getClassName());
        return Robolectric.buildActivity(LicenseAgreementActivity.class, licence).setup().get();
    }

    @Test
    public void acceptingTheAgreementKeepsTheApp() {
        Context context = AppTestSupport.startHost();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LicenseAgreementActivity licence = throughWelcome(main);
        licence.findViewById(R.id.btn_accept).performClick();
        assertTrue(licence.isFinishing());
        assertTrue(MultEqApplication.isAgreementAccepted(context));
        // On restart MainActivity checks the agreement again; with it accepted, the screen stays
        // open.
        main.restart();
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        Context context = AppTestSupport.startHost();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        throughWelcome(main).findViewById(R.id.btn_decline).performClick();
        assertFalse(MultEqApplication.isAgreementAccepted(context));
        // With the agreement declined, the restarted MainActivity finishes itself, closing the
        // app.
        main.restart();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void theGridOffersANewCurveAndTheAddOptions() {
        MainActivity main = AppTestSupport.startAccepted().get();
        // With the agreement already accepted, no welcome screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        GridView grid = main.findViewById(R.id.curve_grid_view);
        // With no saved curves the grid holds a single tile, the one for a new curve.
        assertEquals(1, grid.getAdapter().getCount());
        View titleBar = main.getSupportActionBar().getCustomView();
        assertTrue(titleBar.findViewById(R.id.help_button).isShown());
        assertTrue(titleBar.findViewById(R.id.title_share_button).isShown());
        // Edit is disabled while the grid holds no curve to edit.
        assertFalse(titleBar.findViewById(R.id.edit_button).isEnabled());

        titleBar.findViewById(R.id.title_add_curve_button).performClick();
        ListAdapter options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        // Three add options, of which the first creates a new curve.
        assertEquals(3, options.getCount());
        assertEquals(main.getString(R.string.dialog_list_create_new_curve), options.getItem(0));
    }
}
