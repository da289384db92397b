/*
 * Robolectric tests of importing a curve from Google Drive. startImport presses "+" on the home
 * screen and picks the second dialog item. It then builds the import screen from the intent
 * MainActivity started. Sign-in is answered with the result from signedIn, or set up beforehand by
 * calling signedIn, so no sign-in screen comes first. answerPicker answers the
 * ACTION_OPEN_DOCUMENT request with DOCUMENT, which pick has registered a PickedDocument for.
 * Imported curves are expected under filesDir in ady_files, with a PNG of the same name in thumbs.
 */
package com.zendanor.AudysseyMultEq.drive;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.DriveScopes;
import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.CurveManagementTest;
import com.zendanor.AudysseyMultEq.core.MainActivity;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "+" → Google Drive: sign in, pick a document through the Storage Access Framework, import it as a curve. */
@RunWith(RobolectricTestRunner.class)
public class ImportCurveFromDriveActivityTest {

    /** The document the picker hands back: a test provider serves its display name and bytes. */
    public static class PickedDocument extends ContentProvider {
        /**
         * Set by pick after the provider is registered; query and openFile read them, so they must
         * be set before the import screen reads the document.
         */
        String name;
        File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row: the display name, which decides the imported file's name (Attic.ady becomes
            // ady_files/Attic.ady), and the file's size.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{name, file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the bytes of the file written by pick.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every document gets this same type, so refusing notes.txt in the last test can't
            // come from its type.
            return "application/octet-stream";
        }

        /**
         * The import only reads, so inserting, deleting and updating change nothing here.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The authority registers the provider and the picker's answer carries the same URI, so the
     * import screen's reads reach PickedDocument.
     */
    private static final Uri DOCUMENT = Uri.parse("content://org.example.documents/document/1");

    private static PickedDocument pick(Context context, String name, String title) throws Exception {
        PickedDocument document = Robolectric.setupContentProvider(PickedDocument.class, DOCUMENT.getAuthority());
        document.name = name;
        // The curve's title can differ from the file name ("Attic from Drive" in Attic.ady): the
        // import keeps the display name, as the checks on ady_files/Attic.ady show.
        document.file = AppTestSupport.writeCurve(new File(context.getCacheDir(), "drive/" + name), title);
        return document;
    }

    private static GoogleSignInOptions options() {
        // Asks for email and the DRIVE_FILE scope; the same options go to zbe together with the
        // account.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_FILE)).build();
    }

    /** What the sign-in service does on success: keeps the account as the last signed in, returns it in the extras. */
    private static Intent signedIn(Context context) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("listener@example.com", "com.google"));
        zbn.zbc(context).zbe(options(), account);
        // The sign-in result the import screen receives carries the account under this extra.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /**
     * Runs after every test, including those that call signedIn without going through a sign-in
     * screen.
     */
    @After
    public void signOut() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
    }

    /** "+" on the home screen, then Google Drive: the import screen as MainActivity starts it. */
    private static ImportCurveFromDriveActivity startImport(MainActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.title_add_curve_button).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Takes the intent MainActivity started; the assertion ties the dialog's second item to
        // the import screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImportCurveFromDriveActivity.class.getName(), intent.getComponent().getClassName());
        // Building from that intent gives the import screen whatever MainActivity put in it.
        return Robolectric.buildActivity(ImportCurveFromDriveActivity.class, intent).setup().get();
    }

    /** Answers the document picker the import screen opened with the test provider's document. */
    private static void answerPicker(ImportCurveFromDriveActivity screen) {
        // This removes the next for-result start. When signedIn was called beforehand the picker
        // is the first one; otherwise the sign-in request must be taken first.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // A picker answer: RESULT_OK with the chosen document's URI as data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
    }

    @Test
    public void signingInAndPickingACurveImportsIt() throws Exception {
        Context context = AppTestSupport.startHost();
        PickedDocument document = pick(context, "Attic.ady", "Attic");
        ActivityController<MainActivity> home = AppTestSupport.startAccepted();
        ImportCurveFromDriveActivity screen = startImport(home.get());
        // Home is paused while the import runs and resumed before the grid is read.
        home.pause();

        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The sign-in request must resolve to an activity the package manager knows.
        assertNotNull(context.getPackageManager().resolveActivity(signIn.intent, 0));
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signedIn(context));
        // The picker opens only after the sign-in result is handled; peeking leaves it for
        // answerPicker to take.
        AppTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        answerPicker(screen);

        File thumbnail = new File(new File(context.getFilesDir(), "thumbs"), "Attic.png");
        // Waits for both the screen finishing and the thumbnail named after the curve.
        AppTestSupport.waitFor(() -> screen.isFinishing() && thumbnail.exists());
        File imported = new File(new File(context.getFilesDir(), "ady_files"), "Attic.ady");
        // The import copies the picked bytes unchanged.
        assertEquals(new String(Files.readAllBytes(document.file.toPath())), new String(Files.readAllBytes(imported.toPath())));
        home.resume();
        // After resume the grid's second child shows the imported curve.
        assertEquals("Attic", ((TextView) CurveManagementTest.grid(home.get()).getChildAt(1).findViewById(R.id.curve_tv))
                .getText().toString());
    }

    @Test
    public void aNameThatOnlyEndsAnExistingOneIsImportedWithoutAsking() throws Exception {
        Context context = AppTestSupport.startHost();
        // "Old Attic" ends with "Attic" but is another name, so the import runs without the
        // replace dialog.
        AppTestSupport.addCurve(context, "Old Attic");
        // Storing the account first means the import screen opens the picker directly.
        signedIn(context);
        MainActivity main = AppTestSupport.startAccepted().get();
        PickedDocument document = pick(context, "Attic.ady", "Attic");
        ImportCurveFromDriveActivity screen = startImport(main);
        answerPicker(screen);

        File imported = new File(new File(context.getFilesDir(), "ady_files"), "Attic.ady");
        AppTestSupport.waitFor(() -> screen.isFinishing() && imported.exists());
        assertEquals(new String(Files.readAllBytes(document.file.toPath())), new String(Files.readAllBytes(imported.toPath())));
    }

    @Test
    public void anExistingNameAsksToReplaceAndAnotherNameIsRefused() throws Exception {
        Context context = AppTestSupport.startHost();
        File attic = AppTestSupport.addCurve(context, "Attic");
        signedIn(context);
        MainActivity main = AppTestSupport.startAccepted().get();

        PickedDocument document = pick(context, "Attic.ady", "Attic from Drive");
        ImportCurveFromDriveActivity screen = startImport(main);
        answerPicker(screen);
        String replace = main.getString(R.string.replace_file_title_msg);
        // The replace question appears in the static error dialog of SpeakerConfigurationActivity.
        AppTestSupport.waitFor(() -> SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog
                .isShowing() && replace.equals(shadowOf(SpeakerConfigurationActivity.mErrorDialog).getMessage()));
        // The positive button accepts the replacement.
        SpeakerConfigurationActivity.mErrorDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, after which the screen is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        AppTestSupport.waitFor(() -> new File(new File(context.getFilesDir(), "thumbs"), "Attic.png").exists());
        // The existing Attic file now holds the Drive copy's bytes.
        assertEquals(new String(Files.readAllBytes(document.file.toPath())), new String(Files.readAllBytes(attic.toPath())));

        pick(context, "notes.txt", "Notes");
        ImportCurveFromDriveActivity other = startImport(main);
        answerPicker(other);
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the refusal
        // message, not a progress dialog.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.selected_file_corrupted_or_not_in_format), shadowOf(refused).getMessage());
        // The neutral button closes the refusal and the import screen.
        refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
        // A refused file leaves nothing behind in the curve directory.
        assertFalse(new File(attic.getParentFile(), "notes.txt").exists());
    }
}
