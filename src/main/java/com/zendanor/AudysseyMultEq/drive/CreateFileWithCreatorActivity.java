/*
 * Uploads a file from the "MultEQ Editor" folder on external storage to Google Drive, then deletes
 * the local copy and its thumbnail. onCreate shows a progress dialog, builds the sign-in client
 * and calls moveToDrive with the FILE_PATH and FILE_NAME extras. With no signed-in account,
 * sign-in runs through startActivityForResult, and onActivityResult passes the result to
 * handleSignInResult; otherwise the Drive helper is built at once. Both paths reach uploadFile,
 * whose callbacks dismiss the dialog, notify the static listener and finish the activity. The
 * helper, path and name are static, so they are shared by every instance.
 */
package com.zendanor.AudysseyMultEq.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.File;
import java.security.AccessController;

public class CreateFileWithCreatorActivity extends AppCompatActivity {


    private static final String TAG = "CreateFileWithCreatorActivity";
    /**
     * Request code for the Drive picker to create an item.
     */
    protected static final int REQUEST_CODE_CREATOR = 1;
    /**
     * Set by moveToDrive or by a successful sign-in, and read by uploadFile, which stops and
     * dismisses the dialog while it is null. Being static, a helper built by an earlier instance
     * is still here in a later one.
     */
    private static DriveServiceHelper mDriveServiceHelper;
    private static final int REQUEST_CODE_SIGN_IN = 100;
    /**
     * Holds the FILE_PATH extra. It is read only by the creator result branch of onActivityResult;
     * uploadFile builds its path from mNameOfFile instead.
     */
    private static String fileUrl1;
    private static String mNameOfFile;
    GoogleSignInClient client;
    /**
     * Self-reference that the upload callbacks use to finish this instance.
     */
    CreateFileWithCreatorActivity createFileWithCreatorActivity;
    private ProgressDialog mProgressDialog;

    public interface FileCreatedOnGoogleDriveEvent {
        void onFileCreated();
    }

    /**
     * Static listener called after an upload succeeds, after it fails, after sign-in fails and
     * after a creator result. Each of these paths except the creator branch finishes the activity
     * only when this is non-null, so with no listener set the activity stays open once the dialog
     * is dismissed.
     */
    public static FileCreatedOnGoogleDriveEvent fileCreatedOnGoogleDriveEvent;

    public static void setFileCreatedonGoogleDriveListner(FileCreatedOnGoogleDriveEvent listener) {
        fileCreatedOnGoogleDriveEvent = listener;
    }

    GoogleSignInAccount account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any upload starts, so the upload callbacks can finish this instance.
        createFileWithCreatorActivity = this;
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.drive_dialog_title),
                getResources().getString(R.string.connecting_to_drive), true);
        mProgressDialog.show();
        // Must run before moveToDrive, because requestSignIn needs the client built here.
        initializeApiClient();
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, which would throw here, so
        // callers must supply both keys.
        moveToDrive(this, extras.getString("FILE_PATH"), extras.getString("FILE_NAME"));
    }

    /**
     * Uploads the named file to Google Drive, signing in first if needed.
     */
    public void moveToDrive(Context context, String filePath, String nameOfFile) {
        Log.d("gDrive-CreateFile: ", "moveToDrive");
        fileUrl1 = filePath;
        mNameOfFile = nameOfFile;
        // The account comes from the sign-in state kept by Google Play services, so a sign-in from
        // an earlier session skips the sign-in screen.
        account = GoogleSignIn.getLastSignedInAccount(MultEqApplication.mContext.getApplicationContext());
        if (account != null)
            System.out.print("gDrive-CreateFile:>>mDriveServiceHelper>>mail>>" + account.getEmail());
        if (account == null) {
            //no signed-in account yet, so sign in first
            requestSignIn();
        } else {
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(MultEqApplication.mContext.getApplicationContext(), account, "appName"));
            Log.d("gDrive-CreateFile: ", "mDriveServiceHelper>>>" + mDriveServiceHelper);
            uploadFile();
        }


    }


    private void uploadFile() {
        if (mDriveServiceHelper == null) {
            Log.d("gDrive-CreateFile:", "mDriveServiceHelper  is null");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            return;
        }

        // Example: a FILE_NAME of "room1.ady" resolves to "MultEQ Editor/room1.ady" under the
        // external storage root. The FILE_PATH extra plays no part here.
        File file = new File(Environment.getExternalStorageDirectory(), "/MultEQ Editor/" + mNameOfFile);
        // Posted to the UI thread so the dialog can be updated whichever thread calls uploadFile;
        // it also re-shows the dialog after onActivityResult has dismissed it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(MultEqApplication.mContext.getResources().getString(R.string.please_wait));
                    mProgressDialog.show();
                }
            }
        });

        mDriveServiceHelper.uploadFile(file, "application/txt", null)
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        Log.d("gDrive-CreateFile:", "onSuccess: " + new Gson().toJson(googleDriveFileHolder));
                        Log.d("gDrive-CreateFile:", "onSuccess: " + googleDriveFileHolder.getId());
                        // The local file and its thumbnail are removed only after a successful
                        // upload; on failure they stay on the device.
                        deleteFile(file);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // onFileCreated is called on success and, below, on failure alike,
                                // so the listener cannot tell the two results apart.
                                if (fileCreatedOnGoogleDriveEvent != null) {
                                    fileCreatedOnGoogleDriveEvent.onFileCreated();
                                    if (createFileWithCreatorActivity != null) {
                                        createFileWithCreatorActivity.finish();
                                    }
                                    Log.d("gDrive-CreateFile", "gDrive: activity finish ---111");
                                }
                            }
                        });


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("gDrive-CreateFile:", "onFailure: " + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // Same ending as the success path, but without deleting the file.
                                if (fileCreatedOnGoogleDriveEvent != null) {
                                    fileCreatedOnGoogleDriveEvent.onFileCreated();
                                    if (createFileWithCreatorActivity != null) {
                                        createFileWithCreatorActivity.finish();
                                    }
                                    Log.d("gDrive-CreateFile", "gDrive: activity finish ---222");
                                }
                            }
                        });

                    }
                });
    }


    private void initializeApiClient() {


        try {
            // Any exception while building the client leaves client null, and requestSignIn then
            // starts nothing.
            if (AccessController.getContext() != null) {
                client = GoogleSignIn.getClient(this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                                .build());
            } else {
                System.out.println("gDrive initializeApiClient context is null...");
                return;
            }
        } catch (Exception ex) {
            client = null;
            System.out.println("gDrive initializeApiClient error null...");
            return;
        }
    }

    /**
     * Starts a sign-in activity
     */
    private void requestSignIn() {
        System.out.println("gDrive Requesting sign-in....");
        // With no client, no sign-in screen opens and the progress dialog stays on screen.
        if (client != null) {
            Intent signInIntent = client.getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }

    }


    private void handleSignInResult(Intent result) {
        // On success this builds the helper and uploads. On failure it logs and notifies the
        // listener, and nothing is uploaded.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {
                        Log.d("gDrive-CreateFile: ", "Signed in as " + googleAccount.getEmail());

                        // Use the authenticated account to sign in to the Drive service.
                        mDriveServiceHelper = new DriveServiceHelper(
                                DriveServiceHelper.getGoogleDriveService(MultEqApplication.mContext.getApplicationContext(), googleAccount, "appName"));
                        // The helper is assigned before uploadFile runs, since uploadFile returns
                        // early while it is null.
                        uploadFile();
                        Log.d("gDrive-CreateFile: ", "handleSignInResult: " + mDriveServiceHelper);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e("gDrive-CreateFile: ", "Unable to sign in.", exception);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (fileCreatedOnGoogleDriveEvent != null) {
                            fileCreatedOnGoogleDriveEvent.onFileCreated();
                            // As in the upload callbacks, the activity finishes only when a
                            // listener is set.
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("gDrive-CreateFile: ", "requestCode:" + requestCode);
        switch (requestCode) {
            // Result of the Drive creator request: on RESULT_OK it deletes the file at fileUrl1
            // and notifies the listener.
            case REQUEST_CODE_CREATOR: {
                if (resultCode == RESULT_OK) {
                    Log.d("gDrive-CreateFile: ", "RESULT_OK");
                    try {
                        android.os.Parcelable mResourceId;
                        mResourceId = data.getParcelableExtra("response_drive_id");
                        File itemToDelete = new File(fileUrl1);
                        deleteFile(itemToDelete);
                        if (fileCreatedOnGoogleDriveEvent != null) {
                            Log.d("gDrive-CreateFile: ", "finish");
                            fileCreatedOnGoogleDriveEvent.onFileCreated();
                            finish();
                        }
                    } catch (Exception ex) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
                // Runs for every result code of this request, so a cancelled creator still closes
                // the activity.
                finish();
            }
            break;
            case REQUEST_CODE_SIGN_IN: {
                Log.d("Signed in code", "REQUEST_CODE_SIGN_IN");
                // A cancelled sign-in or missing data only breaks out; the dialog is dismissed
                // below and the activity stays open.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                // Sign-in is resolved asynchronously, so the upload starts after this method has
                // returned.
                handleSignInResult(data);
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Runs after every request code; when a sign-in succeeds, uploadFile later shows the
        // dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * The file mapping kept by Utility is removed only when the file was actually deleted; a
     * missing or undeletable file is just logged.
     */
    void deleteFile(File itemToDelete) {
        if (itemToDelete.exists()) {
            if (itemToDelete.delete()) {
                Utility.deleteExitingFileMapping(MultEqApplication.mContext.getApplicationContext(), itemToDelete.getPath());

                System.out.println("gDrive-CreateFile:file Deleted :");
            } else {
                System.out.println("gDrive-CreateFile:file not Deleted :");
            }
        } else {
            System.out.println("gDrive-CreateFile:fie not exist");
        }

        //remove the matching thumbnail image, if there is one
        String imageString = itemToDelete.getName().replace(".ady", "") + ".png";
        File fileImg = new File(MultEqApplication.mThumbnailInternalDirPath + File.separator + imageString);
        if (fileImg.exists()) {
            fileImg.delete();
        }

    }


}
