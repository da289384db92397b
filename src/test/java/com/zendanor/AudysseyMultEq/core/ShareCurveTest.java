/*
 * Robolectric tests of the home screen's Share menu: option 1 sends a curve file with ACTION_SEND
 * to an app the user picks, and option 2 hands the file with a result request to the DRIVE package
 * and deletes the curve once RESULT_OK comes back. Each test adds curve files to a fresh host,
 * registers fake send targets through the shadow package manager as needed, and then drives the
 * screen through shareFirstCurve. The content is read back through the FileProvider URI and
 * compared with the file's bytes. Static state in FileProvider and MainActivity is reset around
 * every test so nothing carries over.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share menu of the home screen: send a copy to another app, move a curve to Google Drive. */
@RunWith(RobolectricTestRunner.class)
public class ShareCurveTest {

    /**
     * Package name that the move option targets; a test registers a send target under it, or
     * leaves it out to reach the install prompt.
     */
    private static final String DRIVE = "com.google.android.apps.docs";

    /** FileProvider keeps each authority's roots in a static cache; every test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The cached roots were computed from an earlier test's files folder, so without clearing
        // them a URI handed out in this test would resolve against a folder that no longer holds
        // the curve, and read() would fail.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it needs setAccessible and is read with a null
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void leaveShareMode() {
        // This flag is static and outlives the activity, so the option picked in shareFirstCurve
        // would otherwise carry into the next test; -1 is the value restored here.
        MainActivity.isShareCurveItemSelected = -1;
    }

    /** An installed app with an activity that takes ACTION_SEND of the type the app sends. */
    private static ComponentName installSendTarget(Context context, String packageName) throws Exception {
        // Any class name works, because the shadow package manager only needs the component
        // registered; no such class has to exist.
        ComponentName target = new ComponentName(packageName, packageName + ".Upload");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The type must match the one the app puts on its send intent, or this activity would not
        // be offered; in the first test it is the only match, which gives the count of 1.
        filter.addDataType("application/txt");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(target, filter);
        return target;
    }

    /** Starts the home screen, opens Share and picks the option, then taps the first curve. */
    private static MainActivity shareFirstCurve(int option) {
        MainActivity main = AppTestSupport.startAccepted().get();
        // With this on, Robolectric throws when a started intent resolves to no registered
        // activity, as a device would; the test without the DRIVE target depends on this.
        shadowOf(main.getApplication()).checkActivities(true);
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_share_button).performClick();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In these tests option 1 sends a copy and option 2 moves the curve.
        shadowOf(options).clickOnItem(option);
        // The grid holds one cell more than there are curves (in the move test one curve is left
        // and the count is 2), so position 1 is the first curve.
        CurveManagementTest.tap(CurveManagementTest.grid(main), 1);
        return main;
    }

    private static String read(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Both this and the expected side decode with the same default charset, so the
            // comparison is byte for byte in effect.
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void sendACopyListsTheAppsThatTakeTheFileAndSendsItToTheChosenOne() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = AppTestSupport.addCurve(context, "Den");
        ComponentName mail = installSendTarget(context, "org.example.mail");
        MainActivity main = shareFirstCurve(1);
        // The app list is an androidx AlertDialog, unlike the android.app options dialog above.
        ListView apps = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, apps.getAdapter().getCount());
        // A null view is allowed, because the list's click listener only needs the position.
        apps.performItemClick(null, 0, 0);
        // Sending a copy uses a plain start with no result, so it is read from the application
        // rather than with getNextStartedActivityForResult.
        Intent sent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mail.getPackageName(), sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zendanor.AudysseyMultEq.fileProvider", uri.getAuthority());
        assertEquals(new String(Files.readAllBytes(den.toPath())), read(context, uri));
    }

    @Test
    public void movingToDriveHandsACopyToTheDriveAppAndDeletesTheCurveWhenItIsSaved() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = CurveManagementTest.curveWithThumbnail(context, "Den");
        File hall = AppTestSupport.addCurve(context, "Hall");
        installSendTarget(context, DRIVE);
        MainActivity main = shareFirstCurve(2);
        // Moving starts the activity for a result, because the deletion waits for that result.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DRIVE, sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zendanor.AudysseyMultEq.fileProvider", uri.getAuthority());
        assertEquals(new String(Files.readAllBytes(den.toPath())), read(context, uri));
        // Until the result arrives the curve must still exist, so a cancelled upload loses
        // nothing.
        assertTrue(den.exists());

        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
        // The deletion is posted to the main looper, so it only shows after idling.
        ShadowLooper.idleMainLooper();
        assertFalse(den.exists());
        // The thumbnail that curveWithThumbnail made is removed together with the curve.
        assertFalse(new File(new File(context.getFilesDir(), "thumbs"), "Den.png").exists());
        assertArrayEquals(new String[]{hall.getPath()}, CurveManagementTest.mapping(context));
        // One curve left plus the extra cell gives 2.
        assertEquals(2, CurveManagementTest.grid(main).getAdapter().getCount());
    }

    @Test
    public void movingToDriveWithoutTheDriveAppAsksToInstallIt() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = AppTestSupport.addCurve(context, "Den");
        MainActivity main = shareFirstCurve(2);
        // No activity resolves, so nothing is started; the toast asks for the install and the
        // curve and its mapping stay.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.install_google_drive), ShadowToast.getTextOfLatestToast());
        assertTrue(den.exists());
        assertTrue(Arrays.asList(CurveManagementTest.mapping(context)).contains(den.getPath()));
    }
}
