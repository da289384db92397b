/*
 * Tests the home grid's edit mode under Robolectric: copying, deleting and renaming curves. Each
 * result is checked against the curve file in ady_files, its thumbnail in thumbs and the path
 * mapping from MultEqApplication.getCurveFilePath. Each test starts its own host, writes curves
 * with thumbnails, starts MainActivity, turns on edit mode and taps tiles or title buttons. The
 * grid helper idles the main looper and lays the grid out before each use, because tiles are read
 * through getChildAt after each refresh.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Copy, delete and rename of curve files in the home grid's edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CurveManagementTest {

    /** A curve in ady_files/ with its thumbnail in thumbs/. */
    static File curveWithThumbnail(Context context, String title) throws Exception {
        // Adds the curve through AppTestSupport, then writes an 8 by 8 blank PNG named after the
        // title, so copy, delete and rename have a thumbnail to carry along.
        File curve = AppTestSupport.addCurve(context, title);
        File thumbs = new File(context.getFilesDir(), "thumbs");
        thumbs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(thumbs, title + ".png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return curve;
    }

    /** The grid the user sees: that of the curve fragment last loaded. */
    public static GridView grid(MainActivity main) {
        // Pending fragment changes run first, so the lookup finds the grid of the latest refresh.
        ShadowLooper.idleMainLooper();
        GridView grid = main.getFragmentManager().findFragmentById(R.id.fragment_loader_rl).getView()
                .findViewById(R.id.curve_grid_view);
        // A GridView has no child views until it is measured and laid out; the 1000 by 1000 area
        // gives getChildAt the tiles the tests tap.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    /** The curve grids on the home screen, drawn as the user sees them, show the top grid alone. */
    private static void assertOnlyTheTopGridIsSeen(MainActivity main) {
        View grids = main.findViewById(R.id.fragment_loader_rl);
        // The whole container is measured exactly and drawn, then the top fragment's view alone is
        // drawn on a second bitmap of the same size; identical pixels mean no older grid shows
        // through beneath it.
        grids.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grids.layout(0, 0, 1000, 1000);
        Bitmap seen = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        grids.draw(new Canvas(seen));
        Bitmap top = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        main.getFragmentManager().findFragmentById(R.id.fragment_loader_rl).getView().draw(new Canvas(top));
        assertTrue(seen.sameAs(top));
    }

    static void tap(GridView grid, int position) {
        // Clicks the view at that position, with the position also passed as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static String[] mapping(Context context) {
        String[] paths = MultEqApplication.getCurveFilePath(context);
        // A null mapping becomes an empty array, so the array comparisons still work.
        return paths == null ? new String[0] : paths;
    }

    private static MainActivity editMode(MainActivity main) {
        // The edit button puts the grid into the selection mode that copy, delete and rename use.
        main.getSupportActionBar().getCustomView().findViewById(R.id.edit_button).performClick();
        return main;
    }

    private static void pressTitle(MainActivity main, int id) {
        main.getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    @Test
    public void copyingSelectedCurvesWritesNumberedCopies() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = curveWithThumbnail(context, "Den");
        curveWithThumbnail(context, "Hall");
        MainActivity main = editMode(AppTestSupport.startAccepted().get());
        // Tiles 1 and 2 are selected before copy is confirmed.
        tap(grid(main), 1);
        tap(grid(main), 2);
        pressTitle(main, R.id.title_copy_curve_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File copy = new File(den.getParentFile(), "Den Copy 1.ady");
        File thumbs = new File(context.getFilesDir(), "thumbs");
        // Five tiles: the fixed tile 0, two originals and two copies named "<title> Copy 1".
        AppTestSupport.waitFor(() -> grid(main).getAdapter().getCount() == 5);
        assertTrue(copy.exists() && new File(den.getParentFile(), "Hall Copy 1.ady").exists());
        // A copy of the bytes has the source's length.
        assertEquals(den.length(), copy.length());
        assertTrue(new File(thumbs, "Den Copy 1.png").exists() && new File(thumbs, "Hall Copy 1.png").exists());
        assertTrue(Arrays.asList(mapping(context)).contains(copy.getPath()));
    }

    @Test
    public void deletingASelectedCurveRemovesFileMappingAndThumbnail() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = curveWithThumbnail(context, "Den");
        File hall = curveWithThumbnail(context, "Hall");
        MainActivity main = editMode(AppTestSupport.startAccepted().get());
        tap(grid(main), 1);
        pressTitle(main, R.id.title_delete_curve_button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two tiles are left: tile 0 and Hall.
        AppTestSupport.waitFor(() -> grid(main).getAdapter().getCount() == 2);
        assertOnlyTheTopGridIsSeen(main);
        assertFalse(den.exists());
        assertFalse(new File(new File(context.getFilesDir(), "thumbs"), "Den.png").exists());
        assertArrayEquals(new String[]{hall.getPath()}, mapping(context));
    }

    /** Taps the label of tile 1 in edit mode, types the name and presses Done on the keyboard. */
    private static Dialog rename(MainActivity main, String name) {
        GridView grid = grid(main);
        // In edit mode the tile's label opens the rename dialog. Done on the keyboard submits the
        // name, and the looper is idled so the result is applied before the dialog is returned.
        grid.getChildAt(1).findViewById(R.id.curve_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextRename);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void renamingACurveRenamesFileMappingAndThumbnail() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = curveWithThumbnail(context, "Den");
        MainActivity main = editMode(AppTestSupport.startAccepted().get());
        Dialog dialog = rename(main, "Study");
        // On success the dialog closes.
        assertFalse(dialog.isShowing());
        File study = new File(den.getParentFile(), "Study.ady");
        assertTrue(study.exists() && !den.exists());
        assertTrue(new File(new File(context.getFilesDir(), "thumbs"), "Study.png").exists());
        // The mapping now holds the new path in place of the old one.
        assertArrayEquals(new String[]{study.getPath()}, mapping(context));
        assertEquals("Study", ((TextView) grid(main).getChildAt(1).findViewById(R.id.curve_tv)).getText().toString());
    }

    @Test
    public void renameRefusesIllegalTooLongAndExistingNames() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = curveWithThumbnail(context, "Den");
        curveWithThumbnail(context, "Hall");
        MainActivity main = editMode(AppTestSupport.startAccepted().get());
        String[] before = mapping(context);
        rename(main, "a/b");
        assertEquals("Please enter a valid filename..", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next assertion cannot pass on the first refusal's toast.
        ShadowToast.reset();
        // 65 'x' characters: new char[65] is all '\0', and each is replaced by 'x'.
        rename(main, new String(new char[65]).replace('\0', 'x'));
        assertEquals("Please enter a valid filename..", ShadowToast.getTextOfLatestToast());
        // "HALL" differs from "Hall" only in case and is still refused, so the existing-name check
        // ignores case.
        Dialog first = rename(main, "HALL");
        assertEquals(main.getString(R.string.dialog_text_rename_file_name_exist).replace("XXXX", "HALL.ady"),
                ShadowToast.getTextOfLatestToast());
        // After the refusal a new rename dialog is showing, not the one the name was typed into.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After all three refusals nothing has changed on disk or in the mapping.
        assertTrue(den.exists());
        assertArrayEquals(before, mapping(context));
    }

    @Test
    public void theRenameScreenKeepsItsCurveWhenTheDeviceIsRotated() throws Exception {
        Context context = AppTestSupport.startHost();
        File den = curveWithThumbnail(context, "Den");
        MainActivity main = AppTestSupport.startAccepted().get();
        // loadRenameActivity starts RenameActivity, and the test builds that screen from the
        // intent it sent.
        main.loadRenameActivity("Den", den);
        ActivityController<RenameActivity> screen = Robolectric.buildActivity(RenameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity as a rotation would; the field must still
        // show "Den".
        screen.recreate();
        EditText field = screen.get().findViewById(R.id.editTextRename);
        assertEquals("Den", field.getText().toString());
        field.setText("Study");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Renaming still works after the rebuild: the file and thumbnail are renamed and the
        // screen finishes.
        assertTrue(new File(den.getParentFile(), "Study.ady").exists() && !den.exists());
        assertTrue(new File(new File(context.getFilesDir(), "thumbs"), "Study.png").exists());
        assertTrue(screen.get().isFinishing());
    }
}
