/*
 * Drives the app's screens under Robolectric to check four jobs on curve files: opening a curve
 * from the home grid, saving it back on Done or Back, importing one .ady file or the legacy folder
 * through the system pickers, and copying a file handed over by another app. Each test builds its
 * fixture files and starts MainActivity through AppTestSupport. It then taps views or feeds picker
 * results, and polls with AppTestSupport.waitFor because loading, saving and drawing thumbnails
 * finish later. Results are read from the app's ady_files and thumbs folders, from shown dialogs
 * and toasts, and from the intents the activities start.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.DeviceStorageProvider;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.dmaudysseylibrary.EnTargetCurveType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open, save and import a curve file (.ady). */
@RunWith(RobolectricTestRunner.class)
public class CurveFilesTest {
    /**
     * Request codes the home screen must use when it starts the file picker and the folder picker;
     * the import tests assert them against the started intent, so they have to match the values
     * MainActivity passes.
     */
    private static final int PICK_ADY_FILE = 111;
    private static final int SELECT_ADY_FILE_FOLDER = 222;

    /**
     * Set anew in setUp; used to resolve the app's files folder and string resources in the
     * assertions.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The host is started before any fixture is written, because the ady_files and thumbs
        // paths below come from this context's files folder.
        context = AppTestSupport.startHost();
        DeviceStorageProvider.register();
        // Process-wide state of the app: a picker already run in this process, a load still marked running.
        setStatic(MainActivity.class, "mSelectedAction", -1);
        // Written through reflection, which reaches a field whatever its access; the share flag on
        // the next line is public and set directly.
        setStatic(MultEqApplication.class, "isSingleInstanceRunning", false);
        MainActivity.isShareCurveItemSelected = -1;
    }

    // ---------------------------------------------------------------- job 1: open

    @Test
    public void tappingACurveTileOpensItWithItsImageAndMenu() throws Exception {
        // With one curve the grid holds two tiles. Position 0 is a tile that stays even with no
        // curves (the import-refusal tests expect a count of 1 then), so the curve sits at
        // position 1.
        AppTestSupport.addCurve(context, "Living room");
        MainActivity main = AppTestSupport.startAccepted().get();
        OpenDocumentActivity document = open(main, 1);

        assertEquals("Living room", ((TextView) document.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_curve_name_tv)).getText().toString());
        File image = new File(thumbs(), "curve_open_bg.png");
        // The open screen writes its background image after it starts, so the test waits for the
        // file before checking that it holds a drawn curve.
        AppTestSupport.waitFor(image::exists);
        assertCurveDrawn(image);

        ListView menu = document.findViewById(R.id.open_document_listview);
        // Seven rows, and row i must start screens[i]; a reordered menu fails with the row number
        // in the message.
        assertEquals(7, menu.getAdapter().getCount());
        Class<?>[] screens = {SpeakerDetectionResultsActivity.class, SoundCorrectionResultsActivity.class,
                TargetSoundOptionsActivity.class, MidrangeCompensationActivity.class, CurveEditorActivity.class,
                FrequencyRangeRolloffActivity.class, AudysseySettingsActivity.class};
        for (int row = 0; row < screens.length; row++) {
            menu.performItemClick(null, row, row);
            Intent started = shadowOf(document).getNextStartedActivity();
            assertEquals("row " + row, screens[row].getName(), started.getComponent().getClassName());
            // Each started screen is built from the very intent the menu sent and taken through
            // setup; if it finished at once, it would have rejected the curve data it was handed.
            Activity screen = Robolectric.buildActivity(screens[row].asSubclass(Activity.class), started).setup().get();
            assertFalse("row " + row, screen.isFinishing());
        }
    }

    @Test
    public void aFileThatIsNotACurveShowsTheFileCorruptDialog() throws Exception {
        // Two broken inputs fill tiles 1 and 2: a text file added to the curve mapping by hand,
        // and a real curve cut to half its bytes (for example 2000 bytes kept as 1000).
        File notACurve = new File(adyFiles(), "Shopping list.ady");
        write(notACurve, "milk, eggs, bread");
        com.zendanor.AudysseyMultEq.utility.Utility.addtoExistingFileMapping(context, notACurve.getPath());
        File truncated = AppTestSupport.addCurve(context, "Half");
        byte[] whole = Files.readAllBytes(truncated.toPath());
        Files.write(truncated.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        MainActivity main = AppTestSupport.startAccepted().get();
        String title = context.getString(R.string.file_corrupted);

        // Both tiles must give the same dialog. The positive button dismisses it, and the looper
        // is idled so the dismissal is done before the next tile is tapped.
        for (int tile = 1; tile <= 2; tile++) {
            GridView grid = grid(main);
            grid.performItemClick(grid.getChildAt(tile), tile, tile);
            AppTestSupport.waitFor(() -> dialogTitled(title) != null);
            AlertDialog corrupt = (AlertDialog) dialogTitled(title);
            assertEquals(context.getString(R.string.selected_file_corrupted_or_not_in_format),
                    String.valueOf(shadowOf(corrupt).getMessage()));
            // No screen is opened for a file that fails to load.
            assertNull(shadowOf(main).getNextStartedActivity());
            corrupt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // ---------------------------------------------------------------- job 2: save

    @Test
    public void doneSavesTheEditedCurveRedrawsItsThumbnailAndTheFileReloadsWithTheChange() throws Exception {
        File curve = AppTestSupport.addCurve(context, "Living room");
        MainActivity main = AppTestSupport.startAccepted().get();
        OpenDocumentActivity document = open(main, 1);
        // Checks the starting value in the fixture, so the later RollOff2 can only come from the
        // saved file.
        assertEquals(EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1,
                MultEqApplication.selectedMultEqData.getEnTargetCurveType());

        // Text, not a PNG: assertCurveDrawn can pass later only if Done replaced this file with a
        // real drawing.
        write(new File(thumbs(), "Living room.png"), "the thumbnail before the edit");
        MultEqApplication.selectedMultEqData.setEnTargetCurveType(EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2);
        MultEqApplication.selectedMultEqData.setDynamicEq(false);
        document.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();
        AppTestSupport.waitFor(document::isFinishing);

        // Saving must leave no Temp.dat in the curve folder; the failure test below blocks that
        // name to make the save fail.
        assertFalse(new File(adyFiles(), "Temp.dat").exists());
        assertTrue(curve.exists());
        assertCurveDrawn(new File(thumbs(), "Living room.png"));

        // A new home screen reopens tile 1, which loads the curve into selectedMultEqData again,
        // so the assertions read what was written to disk.
        open(AppTestSupport.startAccepted().get(), 1);
        assertEquals(EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2,
                MultEqApplication.selectedMultEqData.getEnTargetCurveType());
        assertFalse(MultEqApplication.selectedMultEqData.isDynamicEq());
        // The fixture's channel count must survive the save.
        assertEquals(4, MultEqApplication.selectedMultEqData.getDetectedChannels().length);
    }

    @Test
    public void backSavesTheCurveToo() throws Exception {
        File curve = AppTestSupport.addCurve(context, "Den");
        MainActivity main = AppTestSupport.startAccepted().get();
        OpenDocumentActivity document = open(main, 1);
        MultEqApplication.selectedMultEqData.setDynamicVolume(true);
        document.onBackPressed();
        AppTestSupport.waitFor(document::isFinishing);

        // The saved file is read as UTF-8 text and searched for the JSON pair, which shows that
        // Back wrote the change and did not just close the screen.
        assertTrue(new String(Files.readAllBytes(curve.toPath()), StandardCharsets.UTF_8).contains("\"dynamicVolume\":true"));
        assertCurveDrawn(new File(thumbs(), "Den.png"));
    }

    @Test
    public void aSaveThatFailsSaysSoAndKeepsTheCurveOpen() throws Exception {
        File curve = AppTestSupport.addCurve(context, "Den");
        byte[] before = Files.readAllBytes(curve.toPath());
        MainActivity main = AppTestSupport.startAccepted().get();
        OpenDocumentActivity document = open(main, 1);
        // Temp.dat cannot be written: a folder of that name holds a file.
        write(new File(adyFiles(), "Temp.dat/in the way"), "");
        MultEqApplication.selectedMultEqData.setDynamicVolume(true);
        document.getSupportActionBar().getCustomView().findViewById(R.id.done_button).performClick();

        // The failure shows as a toast; the screen stays open and the curve file keeps the exact
        // bytes it had before.
        AppTestSupport.waitFor(() -> context.getString(R.string.some_issue_in_saving).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(document.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(curve.toPath()));
    }

    // ---------------------------------------------------------------- job 3: import one file

    @Test
    public void aCurveImportedFromDeviceStorageIsCopiedDrawnAndListed() throws Exception {
        // The picked file lives under Download on external storage and reaches the app as a
        // DeviceStorageProvider document URI.
        File picked = AppTestSupport.writeCurve(new File(download(), "Cinema.ady"), "Cinema");
        MainActivity main = AppTestSupport.startAccepted().get();
        pickFromDevice(main, DeviceStorageProvider.documentUri(picked));

        File copy = new File(adyFiles(), "Cinema.ady");
        File thumbnail = new File(thumbs(), "Cinema.png");
        // Two tiles: the fixed tile at position 0 plus the imported curve.
        AppTestSupport.waitFor(() -> thumbnail.exists() && gridCount(main) == 2);
        // The import copies the bytes unchanged into ady_files under the same name.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertCurveDrawn(thumbnail);
    }


    @Test
    public void importingAnExistingNameAsksToReplaceIt() throws Exception {
        File existing = AppTestSupport.addCurve(context, "Cinema");
        // The same file name as the existing curve but different contents, so the byte comparison
        // after replacing shows which copy won.
        File picked = AppTestSupport.writeCurve(new File(download(), "Cinema.ady"), "Cinema from the tablet");
        MainActivity main = AppTestSupport.startAccepted().get();

        pickFromDevice(main, DeviceStorageProvider.documentUri(picked));
        AppTestSupport.waitFor(() -> dialogWithMessage(context.getString(R.string.replace_file_title_msg)) != null);
        AlertDialog replace = (AlertDialog) dialogWithMessage(context.getString(R.string.replace_file_title_msg));
        // Until the user answers, the existing file is untouched.
        assertFalse(new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8).contains("tablet"));

        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> new File(thumbs(), "Cinema.png").exists());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(existing.toPath()));
        // Replacing keeps one tile for the name instead of adding a second.
        assertEquals(2, gridCount(main));
    }

    @Test
    public void aFileThatIsNotAnAdyIsNotImported() throws Exception {
        // A valid curve in a .txt file: the name alone keeps it out.
        File picked = AppTestSupport.writeCurve(new File(download(), "Cinema.txt"), "Cinema");
        MainActivity main = AppTestSupport.startAccepted().get();

        pickFromDevice(main, DeviceStorageProvider.documentUri(picked));
        // The import runs behind a progress dialog; the test waits for it to close before looking
        // at the folder.
        AppTestSupport.waitFor(() -> !progressShowing());
        String[] inApp = adyFiles().list();
        // list() returns null when ady_files was never created, and that counts as empty too.
        assertEquals(0, inApp == null ? 0 : inApp.length);
        assertEquals(1, gridCount(main));
    }

    @Test
    public void aFileNotFromDeviceStorageIsRefused() throws Exception {
        MainActivity main = AppTestSupport.startAccepted().get();
        // A content URI from another authority is refused before any copy starts, so the dialog is
        // checked at once with no wait.
        pickFromDevice(main, Uri.parse("content://com.example.cloud/files/Cinema.ady"));
        assertNotNull(dialogWithMessage(context.getString(R.string.dialog_message_notfrom_device_strg)));
        assertEquals(1, gridCount(main));
    }

    // ---------------------------------------------------------------- job 4: import the legacy folder

    @Test
    public void theLegacyFolderIsOfferedAndImportedWithThumbnails() throws Exception {
        // The legacy folder on external storage holds two curves, an old thumbnail and a text file
        // that must not be imported.
        File legacy = new File(Environment.getExternalStorageDirectory(), "MultEQ Editor");
        AppTestSupport.writeCurve(new File(legacy, "Living room.ady"), "Living room");
        AppTestSupport.writeCurve(new File(legacy, "Den.ady"), "Den");
        write(new File(legacy, "thumbnails/Living room.png"), "old thumbnail");
        write(new File(legacy, "readme.txt"), "not a curve");

        MainActivity main = AppTestSupport.startAccepted().get();
        // MainActivity shows the import prompt while it starts, so the prompt is already up when
        // get() returns.
        AlertDialog prompt = (AlertDialog) dialogTitled(context.getString(R.string.dialog_title_import_ady_file));
        assertNotNull(prompt);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SELECT_ADY_FILE_FOLDER, pick.requestCode);
        Intent picker = pick.intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // The folder comes back as a tree URI, the form ACTION_OPEN_DOCUMENT_TREE returns.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DeviceStorageProvider.treeUri(legacy)));
        // Three tiles: the fixed tile plus the two imported curves, each with a thumbnail drawn in
        // thumbs.
        AppTestSupport.waitFor(() -> new File(thumbs(), "Living room.png").exists() && new File(thumbs(), "Den.png").exists()
                && gridCount(main) == 3);
        assertTrue(new File(adyFiles(), "Den.ady").exists());
        assertFalse(new File(adyFiles(), "readme.txt").exists());
        assertCurveDrawn(new File(thumbs(), "Den.png"));
        // The copy_status flag in the ADYFILECOPY preferences must be set once the import is done.
        assertTrue(context.getSharedPreferences("ADYFILECOPY", 0).getBoolean("copy_status", false));

        // The picker state is cleared and the imported curves are deleted, so only the saved flag
        // can stop a second prompt.
        setStatic(MainActivity.class, "mSelectedAction", -1);
        new File(adyFiles(), "Den.ady").delete();
        new File(adyFiles(), "Living room.ady").delete();
        // countDialogsTitled also counts dismissed dialogs, so the expected 1 is the first prompt
        // alone.
        AppTestSupport.startAccepted();
        // Once imported, an empty app folder does not bring the prompt back.
        assertEquals(1, countDialogsTitled(context.getString(R.string.dialog_title_import_ady_file)));
    }

    // ---------------------------------------------------------------- job 5: a file handed over by another app

    @Test
    public void aCurveHandedOverByAnotherAppIsCopiedDrawnAndShown() throws Exception {
        File sent = AppTestSupport.writeCurve(new File(download(), "Cinema.ady"), "Cinema");
        // The handed-over file arrives as a plain file URI in an ACTION_VIEW intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(sent));
        CurveFileCopyActivity copy = Robolectric.buildActivity(CurveFileCopyActivity.class, view).setup().get();

        File thumbnail = new File(thumbs(), "Cinema.png");
        // Copying and drawing happen after setup, so the test waits until the screen has finished
        // and the thumbnail exists.
        AppTestSupport.waitFor(() -> copy.isFinishing() && thumbnail.exists());
        // The thumbnail is named after the file without ".ady", so "Cinema.ady" gives "Cinema.png"
        // and no other name.
        assertFalse(new File(thumbs(), "Cinemay.png").exists());
        assertCurveDrawn(thumbnail);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(adyFiles(), "Cinema.ady").toPath()));
        // The home screen is started from the application, where Robolectric records the intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A fresh home screen lists the copy: two tiles.
        assertEquals(2, gridCount(AppTestSupport.startAccepted().get()));
    }

    @Test
    public void aHandedOverCurveThatCannotBeReadClosesTheScreen() {
        // Gone.ady is never written, so reading it fails during setup and the screen finishes
        // without copying anything.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(download(), "Gone.ady")));
        CurveFileCopyActivity copy = Robolectric.buildActivity(CurveFileCopyActivity.class, view).setup().get();
        assertTrue(copy.isFinishing());
        assertFalse(new File(adyFiles(), "Gone.ady").exists());
    }


    // ---------------------------------------------------------------- helpers

    private OpenDocumentActivity open(MainActivity main, int tile) {
        // Taps the tile, then waits for the asynchronous load to start OpenDocumentActivity; the
        // one-slot array lets the lambda keep the intent it polls for.
        GridView grid = grid(main);
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        Intent[] opened = new Intent[1];
        AppTestSupport.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(OpenDocumentActivity.class.getName(), opened[0].getComponent().getClassName());
        // The document screen is built from the captured intent, so it opens the same curve the
        // home screen loaded.
        return Robolectric.buildActivity(OpenDocumentActivity.class, opened[0]).setup().get();
    }

    /** "+" → "import from device storage" → the picker returns the chosen file's URI. */
    private void pickFromDevice(MainActivity main, Uri chosen) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_add_curve_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Row 2 of the add dialog's list is the device-storage choice.
        dialog.getListView().performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PICK_ADY_FILE, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The ACTION_GET_CONTENT request is answered with RESULT_OK and the chosen URI.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    /** Tiles on the grid: each refresh of the home screen replaces the grid fragment with a new one. */
    private static GridView grid(MainActivity main) {
        // Looked up by container id on each call, so it returns the newest fragment and not one
        // kept from before a refresh.
        android.app.Fragment top = main.getFragmentManager().findFragmentById(R.id.fragment_loader_rl);
        return top.getView().findViewById(R.id.curve_grid_view);
    }

    private static int gridCount(MainActivity main) {
        return grid(main).getAdapter().getCount();
    }

    private static boolean progressShowing() {
        // True while any ProgressDialog among the dialogs Robolectric has recorded is still on
        // screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static Dialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are matched, so a dismissed dialog with the same title is
            // not returned; null if none matches.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return dialog;
            }
        }
        return null;
    }

    private static int countDialogsTitled(String title) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unlike dialogTitled, this also counts dismissed dialogs, so it tells how many times
            // a prompt was ever shown.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                count++;
            }
        }
        return count;
    }

    private static Dialog dialogWithMessage(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches on the message rather than the title, among dialogs still showing; null if
            // none.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return dialog;
            }
        }
        return null;
    }

    /** The curve image shows a red curve across the graph that is not a flat line. */
    private static void assertCurveDrawn(File png) {
        assertTrue(png + " exists", png.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertNotNull(png + " is a picture", bitmap);
        // Counts the columns that hold at least one strongly red pixel (red over 200, green and
        // blue under 80), and keeps the highest and lowest row among those first hits.
        int columns = 0;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
                    columns++;
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    // Only the first red pixel of each column, top to bottom, is taken, so each
                    // column counts once.
                    break;
                }
            }
        }
        // More than half the columns must hold red: on an image 300 pixels wide that is at least
        // 151 columns.
        assertTrue(png + ": a curve across the graph (" + columns + " of " + bitmap.getWidth() + " columns)",
                columns > bitmap.getWidth() / 2);
        // The first hits must spread over more than a fiftieth of the height in whole pixels: 500
        // pixels high needs a spread of 11 or more, so a flat line fails.
        assertTrue(png + ": the curve is not flat (" + top + ".." + bottom + ")", bottom - top > bitmap.getHeight() / 50);
    }

    private File adyFiles() {
        // Curves and thumbnails both live under the app's files folder.
        return new File(context.getFilesDir(), "ady_files");
    }

    private File thumbs() {
        return new File(context.getFilesDir(), "thumbs");
    }

    private static File download() {
        return new File(Environment.getExternalStorageDirectory(), "Download");
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first so nested fixture paths can be written; FileWriter uses
        // the platform's default charset.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Set with a null receiver, which works only for static fields.
        field.set(null, value);
    }
}
