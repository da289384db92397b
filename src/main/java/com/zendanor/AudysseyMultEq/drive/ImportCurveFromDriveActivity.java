/*
 * Imports a MultEQ curve file chosen from Google Drive into the app's internal ADY folder.
 * onCreate shows a progress dialog and either reuses the last signed-in Google account or starts
 * sign-in; after a successful sign-in, handleSignInResult builds a Drive client, and
 * openFilePicker launches the document picker. onActivityResult routes the picker's Uri to
 * openFileFromFilePicker, which keeps the file's name and text in the name and content fields. It
 * then writes the file, asks whether to replace an existing one, or rejects a name not ending in
 * ".ady". Every outcome ends by dismissing the shared progress dialog and finishing the activity.
 */
package com.zendanor.AudysseyMultEq.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class ImportCurveFromDriveActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell the sign-in result apart from the picker
     * result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;
    /**
     * Stays null until an account is available; openFilePicker and openFileFromFilePicker do
     * nothing while it is null.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * One dialog is reused through the whole flow: openFilePicker changes its message, and every
     * exit path dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * A single static listener shared by all instances, set through setOnFileCreatedEvent and
     * called at the end of each createCurveFile.
     */
    public static FileCreatedEvent fileCreatedEvent;
    /**
     * name and content hold the picked file between the picker callback and the replace dialog's
     * Replace button, which reads them again.
     */
    String fileTitle,name,content;
    private FirebaseUtility firebaseUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Log.d("gDrive: ","onCreate");
            super.onCreate(savedInstanceState);
            mProgressDialog = ProgressDialog.show(
                    this, getResources().getString(R.string.drive_dialog_title), getResources().getString(R.string.connecting_to_drive), true);
            mProgressDialog.show();
            firebaseUtility = new FirebaseUtility(((MultEqApplication)getApplication()).getDefaultTracker());
            // On a fresh instance the helper is always null here, so the else branch is reached
            // only if it was set earlier.
            if (mDriveServiceHelper == null){
                Log.d("gDrive: ","onConnected1");
                // An existing sign-in skips the sign-in screen and goes straight to the picker;
                // with no saved account the user is asked to sign in.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MultEqApplication.mContext.getApplicationContext());
                if (account != null) {
                    Log.d("gDrive: ","account-->"+account);
                    mDriveServiceHelper = new DriveServiceHelper(
                            DriveServiceHelper.getGoogleDriveService(
                                    MultEqApplication.mContext.getApplicationContext(), account, "appName"));
                    Log.d("gDrive: ","progress");
                    openFilePicker();
                }else{
                    requestSignIn();
                }
            }else{
                requestSignIn();
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.d("gDrive: ","requestCode>>"+requestCode);
            Log.d("gDrive: ","resultCode>>"+resultCode);
            Log.d("gDrive: ","data>>"+data);
            if (requestCode == REQUEST_CODE_SIGN_IN) {
                Log.d("gDrive: ","signin");
                // Activity.RESULT_OK is -1, so this catches a cancelled sign-in or one with no
                // data, and shows "Login Failed." before the activity closes.
                if (resultCode != -1 || data == null) {
                    mProgressDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(ImportCurveFromDriveActivity.this).create();
                    alertDialog.setTitle("Google Account");
                    alertDialog.setMessage("Login Failed.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();

                } else {
                    handleSignInResult(data);
                }
            }
            if (requestCode == REQUEST_CODE_OPEN_DOCUMENT) {
                Log.d("gDrive: ","openDoc");
                // Backing out of the picker, or a result with no Uri, closes the activity without
                // any message.
                if (resultCode != -1 || data == null) {
                    mProgressDialog.dismiss();
                    finish();
                } else {
                    Uri uri = data.getData();
                    Log.d("gDrive: ","uri>>"+uri);
                    if (uri != null) {
                        openFileFromFilePicker(uri);
                    }else{
                        mProgressDialog.dismiss();
                        finish();
                    }
                }
            }
        }catch (Exception e){
            // Only a dialog that was created is dismissed, so a failure before it exists does not
            // end the activity here.
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
                finish();
            }
            Log.e("gDrive", "filepicker>>" + e.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs asynchronously. On success it builds a Drive client whose credential is limited to the
     * DRIVE_FILE scope for the chosen account, stores it in the helper, then opens the picker. On
     * failure it logs the error and closes.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d("", "Signed in as " + googleAccount.getEmail());
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    new NetHttpTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Drive API Migration")
                                    .build();
                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                    openFilePicker();
                })
                .addOnFailureListener(exception -> {
                    Log.e("gDrive", "Unable to sign in.", exception);
                    mProgressDialog.dismiss();
                    finish();
                });
    }

    private void openFileFromFilePicker(Uri uri) {
        Log.d("gDrive: ","before checking mDriveServiceHelper>>"+uri);
        if (mDriveServiceHelper != null) {
            Log.d("gDrive: ","Opening " + uri.getPath());

            // The helper reads the document through the content resolver and returns a pair of its
            // display name and text content.
            mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
                    .addOnSuccessListener(nameAndContent -> {
                        name = nameAndContent.first;
                        content = nameAndContent.second;
                        // The name is used as a file name inside the ADY folder, so path
                        // separators and colons are replaced. For example, "a/b:c.ady" becomes
                        // "a_b_c.ady".
                        name = name.replace("/", "_");
                        name = name.replace(":", "_");
                        Log.d("gDrive: ","name>>>>>>"+name);
                        Log.d("gDrive: ","content>>>>>>>>>"+content);
                        // The check matches the case exactly, so "curve.ADY" is rejected as
                        // corrupted or in the wrong format.
                        if(name.endsWith(".ady")){
                            if(!isFileExist(name)) {
                                // The graph task is started only after the file has been written
                                // under this name, and it is given the name, plot points, channel
                                // index 0 and the front-channel rolloff for that name.
                                createCurveFile(name, content);
                                new DrawGraphImageTask(getApplicationContext(), name, Utility.getPlotPointsFromFile(getApplicationContext(), name), 0, Utility.getFrontChannelFrequencyRangeRolloff(name)).execute();
                                // The progress dialog is dismissed only while the activity is not
                                // already finishing.
                                if(!isFinishing() && mProgressDialog != null){
                                    mProgressDialog.dismiss();
                                }
                                finish();
                            }else{
                                Log.d("gDrive: ","file exist>>>>>>"+name);
                                showFileReplaceDialog(getApplicationContext(),name);
                            }
                        }else{
                            if(!isFinishing() && mProgressDialog != null){
                                mProgressDialog.dismiss();
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(ImportCurveFromDriveActivity.this).create();
                            // The title shows the picked name as it was before the characters were
                            // replaced.
                            alertDialog.setTitle(nameAndContent.first);
                            alertDialog.setMessage(MultEqApplication.mContext.getResources().getString(R.string.selected_file_corrupted_or_not_in_format));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        }

                    })
                    .addOnFailureListener(exception -> {
                            Log.e("gDrive: ", "Unable to open file from picker.", exception);
                            mProgressDialog.dismiss();
                            finish();
                    });
        }
    }

    /**
     * Requests email and the DRIVE_FILE scope so the resulting account can build the Drive client
     * in handleSignInResult.
     */
    private void requestSignIn() {
        Log.d("gDrive", "Requesting sign-in");
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build());
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Replaces any earlier listener, because the field holds only one.
     */
    public static void setOnFileCreatedEvent(FileCreatedEvent event) {
        fileCreatedEvent = event;
    }
    public interface FileCreatedEvent {
        void onFileCreated();
    }
    /**
     * Turns the connecting dialog into a "fetching data" dialog sized 1000 by 500 pixels and
     * centred, then starts the helper's picker intent.
     */
    private void openFilePicker() {
        if (mDriveServiceHelper != null) {
            Log.d("gDrive: ","Opening file picker.");
            mProgressDialog.setMessage(getResources().getString(R.string.fetching_data));
            mProgressDialog.show();
            Window dialogWindow = mProgressDialog.getWindow();
            dialogWindow.setLayout(1000, 500);
            dialogWindow.setGravity(Gravity.CENTER);
            Intent pickerIntent = mDriveServiceHelper.createFilePickerIntent();
            try {
                // If no activity can handle the intent, the exception is ignored and the activity
                // stays open.
                startActivityForResult(pickerIntent, REQUEST_CODE_OPEN_DOCUMENT);
            }catch (ActivityNotFoundException outdatedIntent){
            }
        }
    }

    /**
     * The context and filename parameters are not read. The Replace button works on the name and
     * content fields instead.
     */
    private void showFileReplaceDialog(Context context, String filename){
        // The dialog is stored in SpeakerConfigurationActivity's static mErrorDialog, so a dialog
        // already showing there is dismissed before it is replaced.
        if (SpeakerConfigurationActivity.mErrorDialog != null && !isFinishing() && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty TextView is used as the title, so the dialog shows no title text.
        TextView textView = new TextView(this);
        textView.setText("");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(20);


        // Setting Dialog Title
        builder.setCustomTitle(textView);

        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.replace_file_title_msg))
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                    // Cancelling with the back key or a tap outside behaves like the Cancel
                    // button.
                    mProgressDialog.dismiss();
                    finish();
                })

                .setPositiveButton(getResources().getString(R.string.btn_txt_replace), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurveFile(name);
                        // The file is recreated only if the delete really removed it. If the
                        // delete failed, the old file is kept, but the activity still closes.
                        if(!isFileExist(name)) {
                            createCurveFile(name, content);
                            new DrawGraphImageTask(getApplicationContext(), name, Utility.getPlotPointsFromFile(getApplicationContext(), name), 0, Utility.getFrontChannelFrequencyRangeRolloff(name)).execute();
                        }
                        mProgressDialog.dismiss();
                        finish();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                        finish();
                    }
                });

        if(!isFinishing()) {
            // Showing Alert Message
            SpeakerConfigurationActivity.mErrorDialog = builder.show();

            // The message view can be found only after show() has built the dialog, which is why
            // the left alignment is set here.
            TextView messageText = (TextView) SpeakerConfigurationActivity.mErrorDialog
                    .findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Removes the curve file and its thumbnail. The file mapping is cleared only when the delete
     * succeeds.
     */
    private void deleteCurveFile(String filename){

        File mADYFolder = new File(MultEqApplication.mADYInternalDirPath);
        if (!mADYFolder.exists()) {
            // mkdir creates only the last folder, so this fails if the parent directory is
            // missing.
            mADYFolder.mkdir();
        }
        File mADYFile = new File(mADYFolder.getAbsolutePath() + "/" + filename);
        if(mADYFile.exists()){
            boolean deleted = mADYFile.delete();
            if(deleted){
                System.out.println("file Deleted :");
                Utility.deleteExitingFileMapping(MultEqApplication.mContext,mADYFile.getPath());
            }else{
                System.out.println("file not Deleted :");
            }
        }
        // The thumbnail shares the curve's base name with a .png ending. For example, "bass.ady"
        // maps to "bass.png" in the thumbnail folder.
        String fileName = mADYFile.getName().replace(".ady", "") + ".png";
        File curveFile = new File(MultEqApplication.mThumbnailInternalDirPath + File.separator + fileName);
        if (curveFile.exists()) {
            curveFile.delete();
        }
    }

    /**
     * Overwrites any file with the same name in the ADY folder.
     */
    public void createCurveFile(String filename, String mResponse) {

        File mADYFolder = new File(MultEqApplication.mADYInternalDirPath);
        if (!mADYFolder.exists()) {
            mADYFolder.mkdir();
        }
        File mADYFile = new File(mADYFolder.getAbsolutePath() + "/" + filename);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(mADYFile);
            try {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                byte[] bytes = mResponse.getBytes();
                stream.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
                // A write that fails partway deletes the partial file. Opening the stream may also
                // fail, and in that case nothing is written.
                mADYFile.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("gDrive: ","1");
        // The listener is told on every return, including after a caught write error.
        if (fileCreatedEvent != null) {
            Log.d("gDrive: ","2");
            fileCreatedEvent.onFileCreated();
        }
    }


    /**
     * A match is any file in the ADY folder whose name equals the given name.
     */
    private boolean isFileExist(String filename){
        // listFiles may return null. Iterating over null throws an exception that is caught, so
        // the result then stays false.
        File[] listFile = getFilesInFolder();
        boolean exists = false;
        try {
            for (File singleFile : listFile) {
                // The match is exact and case-sensitive, which agrees with the exact ".ady" suffix
                // check.
                if (singleFile.getName().equals(filename)) {
                    exists = true;
                    break;
                }
            }
        }catch (Exception e){

        }
        return exists;
    }

    /**
     * Creates the ADY folder if it is missing, then returns its entries. The result can be null
     * when the path cannot be listed as a directory.
     */
    public File[] getFilesInFolder() {
        File mADYFolder = new File(MultEqApplication.mADYInternalDirPath);
        if (!mADYFolder.exists()) {
            mADYFolder.mkdir();
        }
        return mADYFolder.listFiles();
    }

}
