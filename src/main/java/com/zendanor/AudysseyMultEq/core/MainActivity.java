/*
 * Runs the main screen: one AddCurveFragment lists the internal curve files, while the action
 * bar's custom view is rebuilt as a normal, edit or share title bar. Startup and restart depend on
 * the accepted agreement and the storage permission. onResume keeps a colon-joined list of curve
 * paths in preferences in step with the folder. A picked folder feeds CopyAdyFilesTask and a
 * picked file feeds ImportAdyFileTask; both copy on a one-thread executor, queue thumbnails on the
 * UI thread, then refresh the grid from the main looper. The static fileToBeMove links
 * moveToGoogleDrive to deleteMovedFile when request 1234 succeeds.
 */
package com.zendanor.AudysseyMultEq.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.ArrayAdapterWithIcon;
import com.zendanor.AudysseyMultEq.drive.CreateFileWithCreatorActivity;
import com.zendanor.AudysseyMultEq.drive.ImportCurveFromDriveActivity;
import com.zendanor.AudysseyMultEq.fragments.AddCurveFragment;
import com.zendanor.AudysseyMultEq.interfaces.iCopyTaskCompleted;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteTaskCompleted;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.DmAudysseyLibrary;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zvbxjjdudsvvdbhsjdhsvsvshajajabababjajdhhsjsjsisushsbhrhdjdjd.apps2app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity implements iCopyTaskCompleted, iDeleteTaskCompleted {
    /**
     * Static so that the static moveToGoogleDrive can record the file and the static
     * deleteMovedFile can remove it once request 1234 returns success. Only the most recent file
     * passed is kept, and nothing here resets it to null.
     */
    private static File fileToBeMove;
    private ActionBar mActionBar;
    private TitleMenuImageButton mHelpButton;
    private TitleMenuImageButton mTitleShareButton;
    private TitleMenuImageButton mTitleCreateCurveButton;
    private TransparentButton mEditCurveButton;
    private TransparentButton mDoneEditButton;
    private TransparentButton mDoneShareButton;

    private TitleMenuImageButton mCopyCurveButton;
    private TitleMenuImageButton mDeleteCurveButton;

    private Fragment mAddCurveFragment;
    private FragmentManager mFragmentManager;
    /**
     * Pending share choice, -1 for none; 2 is set together with the sendCopy flag and 3 with the
     * moveto flag. While it is above 0, every loadEditScreen call ends by switching to the share
     * bar with the moveto flag, whichever of the two was chosen. The share bar's done button puts
     * it back to -1. Being static, it outlives a recreated activity in the same process.
     */
    public static int isShareCurveItemSelected = -1;
    /**
     * Reset in onCreate and set in onDestroy; loadFragment returns early while it is true.
     */
    private boolean isActivityDestroyed = false;
    /**
     * Shared guard for showImportNotFromDeviceStorageDialog and showFileImportDialog, so at most
     * one of them opens at a time. Only their cancel handlers clear it. The continue button of the
     * import dialog leaves it true, so later calls of either method on this instance show nothing.
     */
    boolean isDialogShowing = false;
    /**
     * The replace-file dialog from showFileAlreadyExistDialog. A showing one is dismissed before
     * the next is built, and both of its buttons dismiss it through this field.
     */
    public AlertDialog mErrorDialog = null;
    /**
     * The no-permission dialog, kept so showNoPermissionDialog does not stack a second copy while
     * one is showing.
     */
    AlertDialog alertDialog;
    private ProgressDialog mProgressDialog;
    public FirebaseUtility mFirebaseUtility;
    public FirebaseAnalytics tracker;
    private final static int SELECT_ADY_FILE_FOLDER = 222;
    private static final int PICK_ADY_FILE = 111;
    /**
     * Request code of the last picker launched by openFile, either SELECT_ADY_FILE_FOLDER or
     * PICK_ADY_FILE. It is static and never set back to -1 here, so once any picker has been
     * launched in this process, onResume stops offering the import dialog.
     */
    private static int mSelectedAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        apps2app.show(this);
        super.onCreate(savedInstanceState);
        isActivityDestroyed = false;
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The no-title feature has to be requested before setContentView adds content; the
        // platform throws if it is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Pushes the root layout clear of the system bars and display cutout by setting its top,
        // left and right margins to those insets; the bottom margin is left as it is. Returning
        // CONSUMED keeps the same insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener( findViewById(R.id.base_rl), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        // The analytics tracker comes from the application object, and every usage event in this
        // class goes through the FirebaseUtility wrapper built on it.
        tracker = ((MultEqApplication) getApplication())
                .getDefaultTracker();
        mFirebaseUtility = new FirebaseUtility(tracker);
        // Static handle to this activity. The static move helpers and the import dialogs take
        // their context and resources from it, so it must be set before any of them run.
        MultEqApplication.mContext = this;
        // Without an accepted agreement the welcome screen is started on top, but this activity
        // still builds its screen. onRestart finishes it if the user comes back without accepting.
        if (MultEqApplication.isAgreementAccepted(getApplicationContext())) {
            LogUtil.d("Agreement accepted ");
            isStoragePermissionGranted();
        } else {
            LogUtil.d("Agreement not accepted -- show Welcome page");
            startActivity(new Intent(MainActivity.this, WelcomeScreenActivity.class));
        }
        // Must run before setActionBar, because loadEditScreen, reached through it, reads
        // mAddCurveFragment.getId() and would throw on a null field.
        loadLocalFilesFragment();
        setActionBar();
        LogUtil.d("DmAudysseyLibrary Version: " + DmAudysseyLibrary.sharedInstance().getVersionName() );

    }

    /**
     * Builds a tree-pick intent for a folder, or otherwise a GET_CONTENT intent for any openable
     * file type, starting at the given location; EXTRA_INITIAL_URI is only a hint to the picker.
     * The request code is stored in mSelectedAction before launching, and the result reaches
     * onActivityResult. When no app handles the intent, the exception is swallowed and
     * mSelectedAction keeps the new code.
     */
    private void openFile(Uri pickerInitialUri,boolean isFolderPick) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if(!isFolderPick){
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        try{
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
            mSelectedAction = isFolderPick ? SELECT_ADY_FILE_FOLDER : PICK_ADY_FILE;
            startActivityForResult(intent, mSelectedAction);
        }
        catch(ActivityNotFoundException eX)
        {
        }
    }




    /**
     * Runs when the activity returns from being stopped, for example after the welcome screen. A
     * still unaccepted agreement closes the main screen; otherwise the storage permission is
     * checked again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.d("restarting ......");
        if (MultEqApplication.isAgreementAccepted(getApplicationContext())) {
            LogUtil.d("Agreement accepted ");
            isStoragePermissionGranted();
        } else {
            LogUtil.d("Agreement not accepted -- Finishing the activity");
            finish();
        }
    }

    /**
     * The runtime check happens only on API 23 through 32 (M to S_V2); on any other level true is
     * returned without asking. A denial clears the stored curve path list and requests
     * WRITE_EXTERNAL_STORAGE with request code 1, whose answer arrives in
     * onRequestPermissionsResult. The callers here ignore the returned value.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ) {
            int result = ApiCompatHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                LogUtil.v("Permission is granted");
                return true;
            } else {
                LogUtil.v("permission is revoked");
                MultEqApplication.setCurveFilePath(getApplicationContext(),"");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            LogUtil.v("Permission is granted");
            return true;
        }
    }

    /**
     * Acts on request code 1 only and looks at the first result. A denial shows the no-permission
     * dialog, whose close button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {

            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0].equals("Manifest.permission.WRITE_EXTERNAL_STORAGE")) {

                        System.out.println("write permisiion");

                    }
                } else {
                    System.out.println("denied permission");
                    showNoPermissionDialog();
                }
            }
        }
    }

    /**
     * Turns off the home icon and the title so only the custom view shows, then installs the
     * normal title bar through loadEditScreen(false).
     */
    void setActionBar() {
        mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        loadEditScreen(false);
    }

    /**
     * A new fragment is created on each call and replaces the old one, so the grid is rebuilt from
     * disk. The refresh paths below call this before loadEditScreen(false).
     */
    public void loadLocalFilesFragment() {

        mAddCurveFragment = new AddCurveFragment();
        loadFragment(R.id.fragment_loader_rl, mAddCurveFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
    }

    /**
     * Skips transactions once the activity is destroyed, since background tasks can still call
     * back after that. Replaces whatever the container holds, so findFragmentById on this
     * container returns the fragment last loaded.
     */
    void loadFragment(int id, Fragment fragment) {
        if(isActivityDestroyed) {
            return;
        }
        if (mFragmentManager == null) {
            mFragmentManager = getFragmentManager();
        }
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commit();
    }

    void showCreateCurveDialog() {
        // Positions in this array are the which values handled in the switch below: 0 starts
        // ShowAVRsActivity with mode -1, 1 opens ImportCurveFromDriveActivity and 2 opens the
        // single-file picker.
        String[] DIALOG_OPTIONS_DIALOG_FILE_STORAGE = new String[3];
        DIALOG_OPTIONS_DIALOG_FILE_STORAGE[0] = getResources().getString(R.string.dialog_list_create_new_curve);
        DIALOG_OPTIONS_DIALOG_FILE_STORAGE[1] = getResources().getString(R.string.dialog_list_google_drive);
        DIALOG_OPTIONS_DIALOG_FILE_STORAGE[2] = getResources().getString(R.string.dialog_list_import_from_storage);

        Integer DIALOG_OPTIONS_ICONS_DIALOG_CREATE_CURVE[] = new Integer[]{
                R.drawable.add,
                R.drawable.google_drive,
                R.drawable.add,
                R.drawable.google_drive,
                R.drawable.add};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark);
        List<String> items = new ArrayList<>();
        ArrayAdapter adapter = new ArrayAdapterWithIcon(this, DIALOG_OPTIONS_DIALOG_FILE_STORAGE, DIALOG_OPTIONS_ICONS_DIALOG_CREATE_CURVE);

        builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startAVRActivity(-1);
                        break;
                    case 1:
                        launchImportCurveFromDriveActivity();
                        break;
                    case 2:
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.Q) {
                            StorageManager storageManager = (StorageManager) getApplicationContext().getSystemService(STORAGE_SERVICE);
                            StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
                            Intent intent = storageVolume.createOpenDocumentTreeIntent();
                            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                            String scheme = uri.toString();
                            scheme = scheme.replace("/root/", "/document/");
                            scheme += "%3A";
                            uri = Uri.parse(scheme);
                            openFile(uri,false);
                        }
                        else{
                            Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A");
                            openFile(uri,false);
                        }
                        break;
                }
            }
        });
        // Showing a dialog on a finishing activity fails, so the builder is shown only while the
        // activity is still running; the other dialogs here follow the same rule.
        if (!isFinishing()) {
            builder.show();
        }
    }

    void launchImportCurveFromDriveActivity() {
        startActivity(new Intent(MainActivity.this, ImportCurveFromDriveActivity.class));
    }

    /**
     * Inflates a fresh title bar on every call and attaches all listeners again, so the button
     * fields always point at the views of the latest bar. true gives the blue copy, delete and
     * done bar; false gives the help, add, share and edit bar in the default colour.
     */
    void loadEditScreen(boolean isEditable) {
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = null;
        // The id is the container id set by replace(). findFragmentById can still return null while
        // that commit is pending, which is why every use below is null-checked.
        int fragmentId = mAddCurveFragment.getId();
        AddCurveFragment curfragment = (AddCurveFragment) (getFragmentManager()).findFragmentById(fragmentId);
        if (isEditable) {
            mFirebaseUtility.updateEventToFirebaseTrackerMainMenuEdit();
            if (curfragment != null) {
                curfragment.setEditMode(isEditable);
            }
            mActionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorTitleBarBlue)));
            v = inflator.inflate(R.layout.titlebar_mainscreen_edit, null);
            mCopyCurveButton = v.findViewById(R.id.title_copy_curve_button);
            mCopyCurveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFirebaseUtility.updateEventToFirebaseTrackerEditModeCopy();
                    getAddCurveFragment().showCopyWarningDialog();
                }
            });
            mDeleteCurveButton = v.findViewById(R.id.title_delete_curve_button);
            mDeleteCurveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFirebaseUtility.updateEventToFirebaseTrackerEditModeDelete();
                    getAddCurveFragment().showDeleteWarningDialog();
                }
            });
            mDoneEditButton = v.findViewById(R.id.done_button);
            mDoneEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves edit mode: the fragment's grid is refreshed, then the normal bar
                    // replaces this one and switches the fragment's edit mode off.
                    getAddCurveFragment().refreshGirdView();
                    loadEditScreen(false);
                }
            });
        } else {
            if (curfragment != null) {
                curfragment.setEditMode(isEditable);
            }
            mActionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
            v = inflator.inflate(R.layout.titlebar_mainscreen, null);
            mHelpButton = v.findViewById(R.id.help_button);
            mHelpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHelpScreen();

                }
            });

            // A long press logs the help event but opens the splash screen instead of the help
            // screen. Returning true consumes the press, so the plain click handler does not also
            // run.
            mHelpButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mFirebaseUtility.updateEventToFirebaseTrackerMainMenuHelp();
                    Intent intent = new Intent(getApplicationContext(),SplashScreenActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
            mTitleCreateCurveButton = v.findViewById(R.id.title_add_curve_button);
            mTitleShareButton = v.findViewById(R.id.title_share_button);
            mTitleCreateCurveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateCurveDialog();
                }
            });
            mTitleShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                showShareOptions();

                }
            });
            mEditCurveButton = v.findViewById(R.id.edit_button);
            mEditCurveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode starts with copy and delete greyed out and unclickable; they turn
                    // on only through enableCopyDeleteButton(true).
                    loadEditScreen(true);
                    enableCopyDeleteButton(false);
                }
            });
            // The edit button is enabled only when the fragment reports that a curve file exists.
            // If the fragment is not found yet, the button keeps its state from the layout.
            if (curfragment != null) {
                if (curfragment.isCurveFileExist) {
                    mEditCurveButton.setTextColor(getResources().getColor(R.color.button_text_color_blue));
                    mEditCurveButton.setEnabled(true);
                } else {
                    mEditCurveButton.setTextColor(Color.GRAY);
                    mEditCurveButton.setEnabled(false);
                }
            }
        }

        // With a share choice pending, the bar just set is replaced at once by the share bar, so
        // refreshes that call loadEditScreen(false) keep the user in share mode. For example,
        // after move-to (3), the refresh in onResume lands back in the share bar with the moveto
        // flag.
        mActionBar.setCustomView(v);
        if (isShareCurveItemSelected > 0) {
            setShareMode(true,false,true,false,false);

        }
    }

    /**
     * Copy finished: a fresh fragment reloads the grid and the normal bar returns.
     * onDeleteFileCompleted and refreshCurveGridView do the same two steps.
     */
    @Override
    public void onCopyingCompleted()
    {
        loadLocalFilesFragment();
        loadEditScreen(false);
    }

    /**
     * Does nothing unless both edit-bar buttons exist and are visible, which needs
     * loadEditScreen(true) to have inflated them. Disabling tints them with the disabled filter
     * colour and makes them unclickable; enabling clears the filter.
     */
    public void enableCopyDeleteButton(boolean enable) {

        if (enable) {
            if(mCopyCurveButton != null && mCopyCurveButton.getVisibility() == View.VISIBLE &&
                  mDeleteCurveButton !=null && mDeleteCurveButton.getVisibility() == View.VISIBLE){
                mCopyCurveButton.setClickable(true);
                mDeleteCurveButton.setClickable(true);
                mDeleteCurveButton.setColorFilter(null);
                mCopyCurveButton.setColorFilter(null);
            }
        } else {
            if(mCopyCurveButton != null && mCopyCurveButton.getVisibility() == View.VISIBLE&&
                   mDeleteCurveButton != null && mDeleteCurveButton.getVisibility() == View.VISIBLE){
                mCopyCurveButton.setClickable(false);
                mDeleteCurveButton.setClickable(false);
                mDeleteCurveButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_button_disabled_filter_color));
                mCopyCurveButton.setColorFilter(ContextCompat.getColor(this, R.color.menu_button_disabled_filter_color));
            }
        }
    }

	/**
	 * The index travels as the avr_operation_mode extra; the create-curve choice passes -1.
	 */
	public void startAVRActivity(int indexOFCreateCurve) {
        mFirebaseUtility.updateEventToFirebaseTrackerMainMenuCreateNew();
        Intent intent = new Intent(MainActivity.this, ShowAVRsActivity.class);
        intent.putExtra("avr_operation_mode",indexOFCreateCurve);
		startActivity(intent);

	}

    @Override
    public void onDeleteFileCompleted() {
        loadLocalFilesFragment();
        loadEditScreen(false);
    }

    private void refreshCurveGridView() {
        loadLocalFilesFragment();
        loadEditScreen(false);
    }

    /**
     * Looks up whichever fragment the container holds. It is null while the replace from
     * loadFragment is still pending.
     */
    private AddCurveFragment getAddCurveFragment(){
        return (AddCurveFragment) (getFragmentManager()).findFragmentById(mAddCurveFragment.getId());
    }

    /**
     * Every choice needs the fragment's edit adapter; without it the tap does nothing. Position 0
     * enters share mode with the shareToAvr flag and leaves isShareCurveItemSelected as it is.
     * Position 1 sets it to 2 with sendCopy, and position 2 sets it to 3 with moveto.
     */
    void showShareOptions() {
        String[] DIALOG_OPTIONS_ALL_DIALOG_SHARE = new String[3];

        DIALOG_OPTIONS_ALL_DIALOG_SHARE[0] = getResources().getString(R.string.share_option_1);
        DIALOG_OPTIONS_ALL_DIALOG_SHARE[1] = getResources().getString(R.string.share_option_2);
        DIALOG_OPTIONS_ALL_DIALOG_SHARE[2] = getResources().getString(R.string.share_option_3);

        Integer DIALOG_OPTIONS_ICONS_DIALOG_SHARE[] = new Integer[]{
                R.drawable.dialog_avr,
                R.drawable.dialog_send_a_copy,
                R.drawable.dialog_move_to};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark);
        List<String> items = new ArrayList<String>();
        ArrayAdapter adapter = new ArrayAdapterWithIcon(this, DIALOG_OPTIONS_ALL_DIALOG_SHARE, DIALOG_OPTIONS_ICONS_DIALOG_SHARE);

        builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        if (getAddCurveFragment().mCurViewGirdItemAdapterEdit != null) {
                            setShareMode(true,false,false,true,false);
                        }
                        break;
                    case 1:
                        if (getAddCurveFragment().mCurViewGirdItemAdapterEdit != null) {
                            isShareCurveItemSelected = 2;
                            setShareMode(true,true,false,false,false);
                        }
                        break;
                    case 2:

                        if (getAddCurveFragment().mCurViewGirdItemAdapterEdit != null) {
                            Log.d("gDrive: ","DIALOG_OPTION_MOVE_TO");
                            isShareCurveItemSelected = 3;
                            setShareMode(true,false,true,false,false);
                        }
                    case 3:
                        break;
                }
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Builds either the share bar or the normal bar. The share bar holds only a done button, which
     * leaves share mode and clears isShareCurveItemSelected.
     */
    void setShareMode(boolean isSharable,boolean sendCopy,boolean moveto,boolean shareToAvr,boolean email) {
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = null;
        boolean isShareable;
        int fragmentId = mAddCurveFragment.getId();
        AddCurveFragment curfragment = (AddCurveFragment) (getFragmentManager()).findFragmentById(fragmentId);
        // The test reads as (fragment found and its edit adapter null) or !isSharable. Share mode
        // is therefore used when isSharable is true and the fragment is not one without an edit
        // adapter; a fragment not found yet still counts as shareable.
        isShareable = curfragment != null && curfragment.mCurViewGirdItemAdapterEdit == null || !isSharable  ? false : true;
        if (isShareable) {
            if (curfragment != null) {
                curfragment.setShareMode(true,sendCopy,moveto,shareToAvr,email);
            }

            mActionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorTitleBarBlue)));
            v = inflator.inflate(R.layout.titlebar_share_curve, null);
            mDoneShareButton = v.findViewById(R.id.done_button);
            mDoneShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShareMode(false,false,false,false,false);
                    isShareCurveItemSelected = -1;
                }
            });
        } else {
            // This branch inflates the same normal bar as loadEditScreen(false) but wires only
            // add, share and edit. The help button gets no listener, and the edit button keeps its
            // layout state.
            if (curfragment != null) {
                curfragment.setShareMode(false,false,false,false,false);
            }
            mActionBar.setBackgroundDrawable(new ColorDrawable(
                    ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
            v = inflator.inflate(R.layout.titlebar_mainscreen, null);

            mTitleCreateCurveButton = v.findViewById(R.id.title_add_curve_button);
            mTitleShareButton = v.findViewById(R.id.title_share_button);
            mTitleCreateCurveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateCurveDialog();
                }
            });
            mTitleShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareOptions();

                }

            });
            mEditCurveButton = v.findViewById(R.id.edit_button);
            mEditCurveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadEditScreen(true);
                    enableCopyDeleteButton(false);
                }
            });
        }
        mActionBar.setCustomView(v);

    }

    void loadHelpScreen() {
        mFirebaseUtility.updateEventToFirebaseTrackerMainMenuHelp();
        Intent intent = new Intent(MainActivity.this, HelpScreenActivity.class);
        startActivity(intent);
    }

    public void loadRenameActivity(String curvefileName, File f){
        RenameActivity.loadRenameActivity(MainActivity.this, curvefileName, f);
    }

    /**
     * Stages a copy of the file in temp_ady_files and returns a share intent aimed at the package
     * com.google.android.apps.docs; the caller starts it. The file itself is only remembered in
     * fileToBeMove, for deleteMovedFile to remove later. If staging fails, the URI stays null and
     * the intent carries no stream.
     */
    public static Intent moveToGoogleDrive(final File file, Activity activity) {
        fileToBeMove = file;
        Uri uri = null;
        File tempFile =moveToTempFolder(file);
        if(tempFile != null) {
            try {
                // Before API 24 a plain file URI is used; from 24 on, a FileProvider content URI
                // lets another app read the file. An IllegalArgumentException, which FileProvider
                // throws for paths outside its configured roots, falls back to the source file's
                // path parsed as a URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    uri = Uri.parse("file://" + tempFile.getPath());
                } else {
                    uri = FileProvider.getUriForFile(MultEqApplication.mContext.getApplicationContext(), "com.zendanor.AudysseyMultEq.fileProvider", tempFile);
                }
            } catch (IllegalArgumentException e) {
                uri = Uri.parse(file.getPath());
            }
        }
        System.out.println("Shared via link..pathname>>."+uri);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setText("Move ADY file")
                .setType("application/txt")
                .setStream(uri)
                .getIntent()
                .setFlags(0)
                .setPackage("com.google.android.apps.docs"); // To make sure it shows you can move to the google drive app
        // setFlags(0) above replaced any flags the builder had set, so read access is granted to
        // that package here directly rather than through an intent flag.
        if (uri != null) {
            activity.grantUriPermission("com.google.android.apps.docs", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return shareIntent;
    }

    /**
     * Keeps at most one staged file: the folder is created if missing, otherwise each child is
     * deleted first (a non-empty subfolder stays), then the source is copied in under the same
     * name. Any exception, including a failed listing whose null array makes the loop throw, ends
     * in a null return.
     */
    private static File moveToTempFolder(File file){
        try {
            File folder = new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "temp_ady_files");
            if (!folder.exists()) {
                boolean result = folder.mkdir();
                System.out.println("moveToTempFolder : folder result>>"+ result);
            } else {

                for (File child : folder.listFiles()) {
                    boolean result = child.delete();
                    System.out.println("moveToTempFolder : after del result>>"+ child.getName()+" "+ result);
                }

            }
            try {

                File newFile = new File(folder, file.getName());
                System.out.println("moveToTempFolder : new file>>"+ newFile.getAbsolutePath());
                if (!newFile.exists()) {
                    boolean result = newFile.createNewFile();
                    System.out.println("moveToTempFolder : file result>>"+ result);
                }
                copy(file, newFile);
                return newFile;
            } catch (Exception ee) {
                System.out.println("moveToTempFolder>>ex1: "+ ee);
                return null;
            }
        }
        catch(Exception e){
            System.out.println("moveToTempFolder>>e2: "+ e);
        }
        return null;

    }

    /**
     * Copies the whole source in one channel transfer from offset 0. Opening the output truncates
     * dst, and try-with-resources closes both streams on success or failure.
     */
    private static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Returns null when the folder is missing; otherwise it returns the folder's non-directory
     * entries, or an empty array if the listing fails. It sleeps one second on the calling thread
     * after listing, which includes the main thread when onResume calls it.
     */
    public File[] getFilesInFolder(String path) {
        System.out.println("copyFileToInternalStorage:path>>" + path);
        File adyFolder = new File(path);
        if (!adyFolder.exists()) {
            return null;
        }

        List<File> files = new ArrayList<File>();
        File[] filesInFolder = adyFolder.listFiles();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (filesInFolder != null) {
            System.out.println("copyFileToInternalStorage:files.size>>" + filesInFolder.length);


            for (File file : filesInFolder) {
                if (!file.isDirectory()) {
                    files.add(file);
                }
            }
        }

        File[] retFileArray = files.toArray(new File[files.size()]);
        System.out.println("copyFileToInternalStorage:retFileArray.size>>" + retFileArray.length);
        return retFileArray;
    }

    /**
     * Tells the user that a picked file did not come from device storage. It has only a cancel
     * button, which also clears isDialogShowing. It is built on MultEqApplication.mContext, which
     * onCreate sets to this activity.
     */
    public void showImportNotFromDeviceStorageDialog() {
        if (!isDialogShowing) {
            isDialogShowing = true;
            String setupMultEqMessage = MultEqApplication.mContext.getResources().getString(R.string.dialog_message_notfrom_device_strg);
            AlertDialog.Builder builder = new AlertDialog.Builder(MultEqApplication.mContext);
            builder.setMessage(setupMultEqMessage);
            builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShowing = false;
                    dialog.dismiss();

                }
            });
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Offers to import from the "MultEQ Editor" folder. Continue opens the folder picker there,
     * and the tree result is handled as SELECT_ADY_FILE_FOLDER in onActivityResult.
     */
    public void showFileImportDialog() {
        if (!isDialogShowing) {
            isDialogShowing = true;
            String setupMultEqMessage = MultEqApplication.mContext.getResources().getString(R.string.dialog_message_import_curve_file);
            AlertDialog.Builder builder = new AlertDialog.Builder(MultEqApplication.mContext);
            builder.setTitle(MultEqApplication.mContext.getResources().getString(R.string.dialog_title_import_ady_file));
            builder.setMessage(setupMultEqMessage);
            builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShowing = false;
                    dialog.dismiss();

                }
            });
            builder.setPositiveButton(getString(R.string.dialog_button_continue), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= Build.VERSION_CODES.Q) {
                        StorageManager storageManager = (StorageManager) getApplicationContext().getSystemService(STORAGE_SERVICE);
                        StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
                        Intent intent = storageVolume.createOpenDocumentTreeIntent();
                        Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                        if(uri!=null) {
                            // Same rewrite as in the create-curve picker plus the folder name, so
                            // .../root/primary becomes .../document/primary%3AMultEQ Editor. When
                            // the volume gives no initial URI, nothing opens.
                            String scheme = uri.toString();
                            scheme = scheme.replace("/root/", "/document/");
                            scheme += "%3AMultEQ Editor";
                            uri = Uri.parse(scheme);
                            openFile(uri, true);
                        }
                    }
                    else{
                        String scheme = "content://com.android.externalstorage.documents/document/primary%3AMultEQ Editor";
                        Uri  uri = Uri.parse(scheme);
                        openFile(uri, true);
                    }
                    }

            });
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Each request code is tested on its own. Success on 1234 deletes the file remembered by
     * moveToGoogleDrive along with its thumbnail and restores the normal bar. A folder result goes
     * to CopyAdyFilesTask, and a single file goes to ImportAdyFileTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        System.out.print("MoveTo-File upload......Call back>>>" + requestCode+"&&&"+resultCode);

        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                System.out.println("MoveTo-file deleting...");
                if (fileToBeMove != null) {
                    deleteMovedFile();
                }
                loadEditScreen(false);
            }
        }
        if (requestCode == SELECT_ADY_FILE_FOLDER) {
            if (resultCode == RESULT_OK) {
                Uri currentUri = null;
                if (resultData != null) {
                    currentUri = resultData.getData();
                    // The task's constructor already shows the progress dialog, so it is built
                    // here on the main thread before execute.
                    new CopyAdyFilesTask(currentUri).execute();
                }
            }
        }
        if (requestCode == PICK_ADY_FILE) {
            if (resultCode == RESULT_OK) {
                Uri currentUri = null;
                if (resultData != null) {
                    currentUri = resultData.getData();
                    if(currentUri != null &&
                    (currentUri.toString().startsWith("file://") ||
                            currentUri.toString().startsWith("content://com.android.externalstorage.documents"))) {
                        new ImportAdyFileTask(currentUri).execute();
                    }
                    else{
                        showImportNotFromDeviceStorageDialog();
                    }
                    }
            }
        }
    }

    /**
     * Construction shows the progress dialog, so it has to happen on the main thread. execute runs
     * doInBackground on a fresh single-thread executor and posts onPostExecute to the main looper.
     * shutdown only refuses new work, so the queued job still runs.
     */
    class CopyAdyFilesTask {
        Uri mTreeUri;
        public CopyAdyFilesTask(Uri uri) {
            this.mTreeUri = uri;
            onPreExecute();
        }
        public void execute() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                doInBackground();
                handler.post(() -> {
                    onPostExecute();
                });
            });
            executor.shutdown();
        }
        private void doInBackground() {
            try {
                // Lists the picked tree and copies every .ady file that passes isInAdyFolder into
                // the internal curve folder, overwriting any file of that name. An exception
                // outside copyFile, such as one from openInputStream or a null display name, is
                // caught below and skips the remaining files.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getApplicationContext(), mTreeUri);
                 for(final DocumentFile file : pickedDir.listFiles()) {
                     Log.d("Picker", file.getName());
                     if(file.getName().endsWith(".ady") && isInAdyFolder(file.getName())){
                         InputStream is = getContentResolver().openInputStream(file.getUri());
                         File destinationFile = new File(MultEqApplication.mADYInternalDirPath + File.separator + file.getName());
                         try {
                             copyFile(is, destinationFile);
                         } catch (IOException e) {
                             // copyFile has deleted the partial copy; this file gets no thumbnail.
                             continue;
                         }
                         // The thumbnail is drawn from the copied file, so it is queued only after
                         // copyFile returns. This runnable reaches the main thread before
                         // onPostExecute, so every thumbnail task is started before the grid
                         // refresh.
                         MainActivity.this.runOnUiThread( new Runnable() {
                             @Override
                             public void run() {
                                 new DrawGraphImageTask(getApplicationContext(),
                                         file.getName(),
                                         Utility.getPlotPointsFromFile(getApplicationContext(), file.getName()),
                                         0,
                                         Utility.getFrontChannelFrequencyRangeRolloff(file.getName())
                                 ).execute();
                             }
                         });
                     }
                 }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Rebuilds the stored path list and the grid while ignoring errors, then hides the
         * progress dialog. copy_status becomes true even if nothing was copied, which stops
         * onResume from offering the import dialog again.
         */
        private void onPostExecute() {
            try {
                loadFileMappingInSharedPref();
                refreshCurveGridView();
            }
            catch(Exception e){

            }
            showProgressDialog(false, "");
            SharedPreferences sharedPref = getSharedPreferences("ADYFILECOPY", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("copy_status", true);
            editor.commit();
        }

        private void onPreExecute() {
            showProgressDialog(true, getResources().getString(R.string.msg_importing_curve_files));
        }
    }
    /**
     * Single-file counterpart of CopyAdyFilesTask with the same constructor and executor pattern.
     * Its onPostExecute calls onResume again to resync the path list and refresh the grid.
     */
    class ImportAdyFileTask {
        Uri mUri;
        public ImportAdyFileTask(Uri uri) {
            this.mUri = uri;
            onPreExecute();
        }
        public void execute() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                doInBackground();
                handler.post(() -> {
                    onPostExecute();
                });
            });
            executor.shutdown();
        }
        private void doInBackground() {
            try {
                // getPath is called only for this log line, but an exception from its query still
                // drops to the catch below and skips the import.
                System.out.println("Uri is............."+getPath(mUri));
                // The display name decides everything. A null name, one not ending in .ady, or one
                // that fails isInAdyFolder leaves the import doing nothing.
                String filename = getFileName(mUri);
                if (filename != null) {
                    if (filename.endsWith(".ady") && isInAdyFolder(filename)) {
                        boolean isExist =  checkIfFileNameAlreadyExists(filename);
                        // A name already present in files/ady_files is not copied. The replace
                        // dialog is shown on the UI thread instead, and choosing replace starts a
                        // new task for the same URI.
                        if(isExist) {
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    showFileAlreadyExistDialog(filename, mUri);
                                }
                            });
                        }
                        else {
                            InputStream is = getContentResolver().openInputStream(mUri);
                            File destinationFile = new File(MultEqApplication.mADYInternalDirPath + File.separator + filename);
                            // A copy failure propagates to the catch below, so no thumbnail is
                            // queued for a partial file.
                            copyFile(is, destinationFile);
                            MainActivity.this.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    new DrawGraphImageTask(getApplicationContext(),
                                            filename,
                                            Utility.getPlotPointsFromFile(getApplicationContext(), filename),
                                            0,
                                            Utility.getFrontChannelFrequencyRangeRolloff(filename)
                                    ).execute();
                                }
                            });
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Calls onResume directly to compare the stored list with the folder and refresh the grid.
         * Any exception is ignored, so the progress dialog is always hidden.
         */
        private void onPostExecute() {
            try {
                onResume();
            }
            catch(Exception e){

            }
            showProgressDialog(false, "");
        }
        private void onPreExecute() {
            showProgressDialog(true, getResources().getString(R.string.msg_importing_curve_file));
        }
    }
    /**
     * Replace deletes the existing curve, its mapping entry and its thumbnail, then runs
     * ImportAdyFileTask again. The retry passes the existence check only once no file of that name
     * is left in files/ady_files; otherwise this dialog appears again.
     */
    private void showFileAlreadyExistDialog(final String filename, final Uri currentUri) {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            TextView title = new TextView(MainActivity.this);
            title.setText("");
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setTextSize(20);
            alertDialogBuilder.setCustomTitle(title);
            alertDialogBuilder.setMessage(getResources().getString(R.string.replace_file_title_msg)).setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.btn_txt_replace), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteCurveFile(filename);
                            new MainActivity.ImportAdyFileTask(currentUri).execute();
                            mErrorDialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mErrorDialog.dismiss();
                        }
                    });
            // The message view exists only once the dialog is shown, so its gravity is set after
            // show.
            if (!isFinishing()) {
                mErrorDialog = alertDialogBuilder.show();
                TextView messageText = (TextView) mErrorDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.LEFT);
            }

    }
    /**
     * Creates the curve folder if missing, deletes the file and, only if that succeeds, its path
     * mapping. The thumbnail name drops every ".ady" and adds ".png", so room.ady maps to
     * room.png; the thumbnail is deleted even when the curve file stayed.
     */
    private void deleteCurveFile(String filename){
        boolean success = false;
        File folderADY = new File(MultEqApplication.mADYInternalDirPath);
        if (!folderADY.exists()) {
            folderADY.mkdir();
        }
        File adyFile = new File(folderADY.getAbsolutePath() + "/" + filename);
        if (adyFile.exists()) {
            success = adyFile.delete();
            if (success) {
                Utility.deleteExitingFileMapping(MultEqApplication.mContext, adyFile.getPath());
            } else {
                System.out.println("path.filename..file not Deleted :");
            }
        }
        String filename1 = adyFile.getName().replace(".ady", "") + ".png";
        File file = new File(MultEqApplication.mThumbnailInternalDirPath + File.separator + filename1);
        if(file.exists()) {
            file.delete();
        }

    }
    /**
     * Turns the stored path strings into File objects in the same order; returns null when nothing
     * is stored.
     */
    public File[] getSharedPrefFilesFromFolder(){
        String[] files  = MultEqApplication.getCurveFilePath(MultEqApplication.mContext);
        if(files != null) {
            File[] mfile = new File[files.length];
            for (int i = 0; i < files.length; i++) {
                mfile[i] = new File(files[i]);
                LogUtil.d("file path here" + mfile[i].getPath());
            }
            return mfile;
        }
        return null;
    }
    /**
     * Compares exact, case-sensitive names against the candidate with surrounding spaces trimmed;
     * a missing folder gives false. Through getFilesInFolder the check also sleeps for one second.
     */
    private boolean checkIfFileNameAlreadyExists(String filename) {
        String path = new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "ady_files").getAbsolutePath();
        File[] files = getFilesInFolder(path);
        if(files !=null) {
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equals(filename.trim())) {
                        return true;
                    }
                }

            }
        }
        return false;
    }
    /**
     * One ProgressDialog is reused by all tasks. Back presses and outside taps cannot cancel it,
     * so it stays until a task's onPostExecute hides it. Hiding before any show does nothing.
     */
    private void showProgressDialog(boolean show, String message) {
        if (show) {
            if (mProgressDialog == null) mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        } else {
            if (mProgressDialog != null) mProgressDialog.dismiss();
        }

    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the name passes only when
     * the target's direct parent is the curve folder. For example, "a.ady" passes, while
     * "../a.ady" resolves one level up and "sub/a.ady" has parent sub, so both fail.
     * Canonicalisation errors are thrown to the caller.
     */
    private boolean isInAdyFolder(String name) throws IOException {
        File folder = new File(MultEqApplication.mADYInternalDirPath).getCanonicalFile();
        File target = new File(MultEqApplication.mADYInternalDirPath + File.separator + name).getCanonicalFile();
        return folder.equals(target.getParentFile());
    }

    /**
     * Open and copy errors are printed, the partial destination is deleted and the error is
     * rethrown. Both streams are closed, including the caller's input stream.
     */
    private void copyFile(InputStream inputStream,File destFile) throws IOException
    {
        OutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            // Transfer bytes from inputStream to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at the end of the stream, and each pass writes exactly the len
            // bytes just read into the 1 KB buffer.
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e){
            e.printStackTrace();
            destFile.delete();
            throw e;
        }   finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }
        }

    }

    public String getPath(Uri selectedImage) {
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(
                selectedImage, projection, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        String picturePath = null;
        if (cursor == null) {
            picturePath = selectedImage.getPath();

        } else {

            int columnIndex = 0;
            cursor.moveToFirst();
            columnIndex = cursor.getColumnIndexOrThrow(projection[0]);

            picturePath = cursor.getString(columnIndex);
            cursor.close();


        }
        if (picturePath != null && !picturePath.isEmpty()) {
        } else {

            picturePath = selectedImage.getPath();
        }
        return picturePath;
    }

    /**
     * Reads DISPLAY_NAME from the first row. The result stays null when there is no cursor, no row
     * or no such column, or when the query throws. The cursor is closed in every case.
     */
    public String getFileName(Uri uri) {
        String result = null;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (-1 != columnIndex)
                {result = cursor.getString(columnIndex);}

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
            {cursor.close();}

        }

        return result;
    }
    /**
     * Deletes the remembered file and, only if that succeeds, its path mapping. Its thumbnail,
     * named by swapping ".ady" for ".png", is removed either way. fileToBeMove is kept, so a
     * second call finds the file gone and only logs.
     */
    public static void deleteMovedFile() {
        if (fileToBeMove != null) {
            if (fileToBeMove.exists()) {
                boolean isDeleted = fileToBeMove.delete();
                if (isDeleted) {
                    Utility.deleteExitingFileMapping(MultEqApplication.mContext.getApplicationContext(), fileToBeMove.getPath());
                    System.out.println("MoveTo-CreateFile:file Deleted :");
                } else {
                    System.out.println("MoveTo-CreateFile:file not Deleted :");
                }
            } else {
                System.out.println("MoveTo-CreateFile:fie not exist");
            }
            String filename1 = fileToBeMove.getName().replace(".ady", "") + ".png";
            File file = new File(MultEqApplication.mThumbnailInternalDirPath + File.separator + filename1);
            if(file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Hands the path and name to CreateFileWithCreatorActivity, then registers a static listener
     * that restores the normal bar once that activity reports the file created. The registration
     * runs before the new activity can start, since startActivity returns before that activity's
     * lifecycle runs on this same thread.
     */
    public void moveToDrive(String filePath, String fileName) {

        Intent moveToDrive = new Intent(this, CreateFileWithCreatorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH",filePath);
        bundle.putString("FILE_NAME",fileName);
        moveToDrive.putExtras(bundle);
        startActivity(moveToDrive);

        CreateFileWithCreatorActivity.setFileCreatedonGoogleDriveListner(new CreateFileWithCreatorActivity.FileCreatedOnGoogleDriveEvent() {
            @Override
            public void onFileCreated() {

                Log.d("gDrive","gDrive: activity finish 111");
                loadEditScreen(false);

            }
        });
    }


    /**
     * Copies curves from the "MultEQ Editor" folder on external storage into files/ady_files, and
     * thumbnails from its thumbnails subfolder into the internal thumbnail folder, skipping names
     * already present. The constructor creates ady_files and thumbs, and execute follows the same
     * executor and main-looper pattern as the import tasks.
     */
    private final class FileMoveTask {
        boolean isFileCopied = false;
        public FileMoveTask(){
            File folder = new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "ady_files");
            File thumbnailFolder = new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "thumbs");
            if(!folder.exists()) {
                boolean result = folder.mkdir();
                if(result) {
                    System.out.println("copyFileToInternalStorage:Created new directory..." + folder.getAbsolutePath());
                }
            }
            if(!thumbnailFolder.exists()) {
                boolean result = thumbnailFolder.mkdir();
                if(result) {
                    System.out.println("copyFileToInternalStorage:Created new thumbnail directory..." + thumbnailFolder.getAbsolutePath());
                }
            }
        }
        public void execute() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                doInBackground();
                handler.post(() -> {
                    onPostExecute();
                });
            });
            executor.shutdown();

        }

        private void doInBackground() {
            /*Reading files*/
            File[] files = getFilesInFolder(Environment.getExternalStorageDirectory().toString() + File.separator + "MultEQ Editor");
            if (files != null) {
                System.out.println("copyFileToInternalStorage:files...>" + files.length);
            }
            // Counts copy attempts, failed ones included; files already in ady_files are not
            // counted.
            int  copiedFileCount=0;
            if (files != null) {
                for (File file : files) {
                    File folder = new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "ady_files");
                    File dst = new File(folder, file.getName());
                    if( !dst.exists()){
                        isFileCopied = true;
                        try (InputStream in = new FileInputStream(file);
                             OutputStream out = new FileOutputStream(dst)) {
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            System.out.println("copyFileToInternalStorage:Exception11" + e.getMessage());
                            // A failed curve copy deletes its partial destination, so a later run
                            // sees no file and tries again.
                            dst.delete();
                        }
                        copiedFileCount++;
                    }

                }

            }
            File[] filesThumbnail = getFilesInFolder(Environment.getExternalStorageDirectory().toString() + File.separator + "MultEQ Editor"+File.separator+"thumbnails");
            if (filesThumbnail != null) {
                System.out.println("copyFileToInternalStorage:files thumbnail...>" + filesThumbnail.length);
            }
            if (filesThumbnail != null) {
                for (File file : filesThumbnail) {
                    // Thumbnails already present keep their contents, and a failed thumbnail copy
                    // is only logged.
                    File destinationFile = new File(MultEqApplication.mThumbnailInternalDirPath + File.separator + file.getName());
                    if( !destinationFile.exists()){
                        System.out.println("copyFileToInternalStorage:writing..thumbnail.");
                        try (InputStream in = new FileInputStream(file);
                             OutputStream out = new FileOutputStream(destinationFile)) {
                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } catch (Exception e) {
                            System.out.println("copyFileToInternalStorage:Exception22" + e.getMessage());
                        }
                    }

                }

            }
            // copy_status is set only when every listed file needed a copy. For example, three
            // files with one already present give a count of 2, so the flag stays false and
            // onResume may still offer the import.
            if(files != null && files.length != 0 ) {
                if (copiedFileCount == files.length) {

                    SharedPreferences sharedPref = getSharedPreferences("ADYFILECOPY", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("copy_status", true);
                    editor.commit();
                }
            }
        }
        private void onPostExecute() {
            try {
                // The activity is recreated when at least one copy was attempted, so onCreate
                // rebuilds the screen against the new files.
                if(isFileCopied) {
                    recreate();
                }
            }
            catch(Exception e){

            }
        }
    }
    /**
     * The stored path list is rebuilt when it is missing or its count differs from the files in
     * the curve folder. Until copy_status is set, the import dialog is offered only when the
     * external thumbnails folder holds at least one file, the internal folder holds none and no
     * picker has run in this process. For example, 4 thumbnails, 0 files and mSelectedAction -1
     * clear the stored list and show it.
     */
    @Override
    public void onResume() {
        try {
            if(MultEqApplication.getCurveFilePath(getApplicationContext())!=null && readFileFromFolder() !=null) {
                if (MultEqApplication.getCurveFilePath(getApplicationContext()).length != readFileFromFolder().length) {
                    loadFileMappingInSharedPref();
                }
            }
            else{
                LogUtil.d("SharedPreference is null ");
                loadFileMappingInSharedPref();
            }
            SharedPreferences sharedPref = getSharedPreferences("ADYFILECOPY", 0);
            boolean status = sharedPref.getBoolean("copy_status", false);
            if(!status) {
                int thumbNailCount =0;
                try {
                    // A missing folder makes getFilesInFolder return null, so .length throws and
                    // the count stays 0 through the empty catch.
                    File[] filesThumbnail = getFilesInFolder(Environment.getExternalStorageDirectory().toString() + File.separator + "MultEQ Editor" + File.separator + "thumbnails");
                    thumbNailCount = filesThumbnail.length;
                }
                catch(Exception e)
                {

                }
                File[] directFiles = getFilesInFolder( new File(MultEqApplication.mContext.getApplicationContext().getFilesDir(), "ady_files").getAbsolutePath());
                // A null result here throws into the outer catch, which skips the dialog; the grid
                // refresh below still runs.
                int fileCount = directFiles.length;
                if (thumbNailCount >=1 && fileCount<1 && mSelectedAction == -1) {
                    MultEqApplication.setCurveFilePath(getApplicationContext(), "");
                    showFileImportDialog();
                }
            }
        }
        catch(Exception e) {
            System.out.println("importcurve...Exception>" + e);
        }
        // The grid is refreshed on every resume, before super.onResume.
        refreshCurveGridView();
        super.onResume();

    }
    /**
     * Joins every path with a trailing colon, oldest file first: /d/a.ady and /d/b.ady become
     * "/d/a.ady:/d/b.ady:". An empty folder leaves the stored value unchanged rather than clearing
     * it.
     */
    public void loadFileMappingInSharedPref() {
        File[] listOfFiles = readFileFromFolder();
        if (listOfFiles != null) {
            String files = "";
            for (int i = 0; i < listOfFiles.length; i++) {
                files = files + listOfFiles[i].getPath().toString().concat(":");
            }
            if(listOfFiles.length>0) {
                MultEqApplication.setCurveFilePath(getApplicationContext(), files);
            }
        }
    }


    /**
     * Creates the curve folder if missing and returns null only when that fails. Otherwise it
     * returns the folder's plain files sorted by last-modified time, oldest first, which is the
     * order loadFileMappingInSharedPref stores.
     */
    public File[] readFileFromFolder() {
        String path = MultEqApplication.mADYInternalDirPath;
        LogUtil.d("Path: " + path);
        File adyFile = new File(path);
        boolean result =true;
        if (!adyFile.exists()) {
            result = adyFile.mkdir();
        }
        if(result) {
            List<File> files = new ArrayList<File>();
            File[] filesInFolder = adyFile.listFiles();
            if (filesInFolder != null) {

                for (File file : filesInFolder) {
                    if (!file.isDirectory()) {
                        files.add(file);
                    }
                }
            }

            File[] listOfFiles = files.toArray(new File[files.size()]);
            Arrays.sort(listOfFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                }
            });

            return listOfFiles;
        }
        return null;
    }


    /**
     * The dialog cannot be cancelled: the close button finishes the activity, and settings opens
     * this app's details page. A dialog already showing is kept, and the new one is not shown.
     */
    public void showNoPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.No_permission));
        builder.setMessage(getString(R.string.No_permission_message));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.button_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInstalledAppDetails(getApplicationContext().getPackageName());
            }
        });
        if ((alertDialog != null) && (alertDialog.isShowing())) {
            LogUtil.d(" Alert message already showing");
        } else {
            if (!isFinishing()) {
                alertDialog = builder.show();
            }
        }
    }
    /**
     * The details screen takes a package: URI naming the app, that is "package:" followed by the
     * package name.
     */
    public void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);
        startActivity(intent);
    }

}
