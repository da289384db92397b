package com.zendanor.AudysseyMultEq.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.MultEqData;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens a curve from the grid as a user does, then one of the open curve's seven screens from its menu. */
final class CurveScreens {
    interface FileEdit {
        void apply(File curve) throws Exception;
    }

    /** Spinners report a selection when laid out, as on a device, not when set. */
    static final ExternalResource REAL_SPINNERS = new ExternalResource() {
        @Override
        protected void before() {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        }

        @Override
        protected void after() {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    };

    final MainActivity main;
    OpenDocumentActivity document;

    private CurveScreens(MainActivity main) {
        this.main = main;
    }

    /** Lists a new curve on the grid behind the agreement gate and opens it. */
    static CurveScreens open(String title) throws Exception {
        return open(title, file -> { });
    }

    /** The same, with the curve file changed first (for a receiver the test curve is not made for). */
    static CurveScreens open(String title, FileEdit edit) throws Exception {
        Context context = AppTestSupport.startHost();
        // The app saves only while shared storage is mounted, as it is on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        edit.apply(AppTestSupport.addCurve(context, title));
        CurveScreens screens = new CurveScreens(AppTestSupport.startAccepted().get());
        screens.reopen();
        return screens;
    }

    /** Taps the curve's tile and returns the data the app loaded from the file. */
    MultEqData reopen() {
        File background = new File(MultEqApplication.mThumbnailInternalDirPath, "curve_open_bg.png");
        background.delete();
        GridView grid = main.findViewById(R.id.curve_grid_view);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent[] opened = new Intent[1];
        AppTestSupport.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(OpenDocumentActivity.class.getName(), opened[0].getComponent().getClassName());
        document = Robolectric.buildActivity(OpenDocumentActivity.class, opened[0]).setup().get();
        AppTestSupport.waitFor(background::exists);
        return MultEqApplication.selectedMultEqData;
    }

    /** Taps a row of the open curve's menu and starts the screen it asks for. */
    <T extends Activity> ActivityController<T> row(int position, Class<T> screen) {
        ListView menu = document.findViewById(R.id.open_document_listview);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        Intent intent = shadowOf(document).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        AppTestSupport.waitFor(() -> true);
        return controller;
    }

    /**
     * Runs the main looper, its clock moving on and the screen drawn frame by frame as a display does, until the
     * screen's delayed work, scrolling and animations bring the condition about.
     */
    static void settle(Activity screen, BooleanSupplier condition) {
        View window = screen.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(frame);
            return condition.getAsBoolean();
        });
    }

    /** Whether a drawing task has put its plot bitmap into the chart. */
    static boolean drawn(ImageView chart) {
        return chart.getDrawable() instanceof BitmapDrawable;
    }

    /** A channel of the loaded curve. */
    static Channel channel(MultEqData data, EnChannelType type) {
        for (Channel channel : data.getDetectedChannels()) {
            if (channel.getChannelType() == type) {
                return channel;
            }
        }
        throw new AssertionError(type + " not in the curve");
    }

    /** A view of a screen's title bar. */
    static View titleBar(Activity activity, int id) {
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Done on the open curve saves the file; tapping the tile again loads what was saved. */
    MultEqData saveAndReopen() {
        OpenDocumentActivity saving = document;
        titleBar(saving, R.id.done_button).performClick();
        AppTestSupport.waitFor(saving::isFinishing);
        return reopen();
    }
}
