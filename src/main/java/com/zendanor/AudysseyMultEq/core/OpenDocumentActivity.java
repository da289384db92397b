/*
 * Shows an opened curve document: a full-screen graph image behind a menu list whose items start
 * the detail and editing screens, and a custom title bar with share, help and done buttons. The
 * selected curve data is read from static state on MultEqApplication. Done, back and share each
 * first run saveChangesAndDraw, which saves the curve file and then redraws its thumbnail, and
 * only on success calls a SaveAndDrawCompletion that finishes, navigates back or opens the share
 * dialog. One progress dialog covers the wait, while flags track a running share, whether the
 * screen is in front and whether a zoom-out transition is due.
 */
package com.zendanor.AudysseyMultEq.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.ArrayAdapterWithIcon;
import com.zendanor.AudysseyMultEq.adapter.OpenDocumentMenuListAdapter;
import com.zendanor.AudysseyMultEq.drive.CreateFileWithCreatorActivity;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TitleTextView;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenDocumentActivity extends AppCompatActivity {
    private Dialog mHelpDialog;
    private ImageView mCurveFullScreenIV;
    private ListView mListView;
    private TransparentButton mDoneButton;
    private TitleTextView mCurveName;
    private ActionBar mActionBar;
    /**
     * Set to 1 just before the frequency rolloff screen is started from the menu; being public and
     * static it outlives this instance, and nothing in this class resets it.
     */
    public static int selectedFrequencyRolloffActivity;
    /**
     * One progress dialog reused by done, share and back; it is created in onCreate only after the
     * title bar listeners exist, which is why each listener checks it for null.
     */
    private ProgressDialog dialog;
    private TitleMenuImageButton mShareCurveButton, mHelpButton;
    public LinearLayout mShareDescLL, mExitDescLL, mMenuItemsDescLL;
    /**
     * Guards the share button: true from the first tap until the save completes or fails, so
     * repeated taps cannot start overlapping saves.
     */
    boolean mIsSaving = false;
    /**
     * False between onPause and onResume; the share completion checks it so the share dialog is
     * not opened for a screen that is no longer in front.
     */
    boolean isActivityAlive = true;
    private FirebaseUtility firebaseUtility;
    /**
     * True once the user leaves through done or back, so onPause plays the zoom-out transition;
     * cleared when saving fails and on every resume.
     */
    private boolean isBackToMainScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation paired with the zoom_out exit animation applied in onPause.
        overridePendingTransition(R.anim.zoom_in, 0);
        // Window features must be requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_open_document);
        // Turns the system bar and display cutout insets into margins on the root layout, so
        // content is not drawn under bars or a notch in full-screen mode.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.opendoc_rl), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            v.setLayoutParams(mlp);
            // Returning CONSUMED stops the same insets from being applied again by child views.
            return WindowInsetsCompat.CONSUMED;
        });

        //Get action bar.
        setActionBar();

        // Initialize Screen UI components.
        initScreen();

        //Load ListView with data.
        loadMenuList();

        // The tracker comes from the application object, so this cast requires the manifest to use
        // MultEqApplication.
        firebaseUtility = new FirebaseUtility(((MultEqApplication) getApplication()).getDefaultTracker());
        firebaseUtility.updateEventToFirebaseTrackerMainMenuOpenDocument();

        //get progress bar ready.
        dialog = new ProgressDialog(this);

        // The background graph is only drawn when curve data is loaded; without it the image view
        // keeps what onResume set, the last saved image or the default drawable.
        if (MultEqApplication.selectedMultEqData != null) {
            // The name curve_open_bg matches the PNG that the callback and onResume read back from
            // the thumbnail directory; this draw passes 1 both to the plot-point lookup and to the
            // task, while saveChangesAndDraw passes 0 and the curve file's own name.
            DrawGraphImageTask objDrawGraphImageTask = new DrawGraphImageTask(getApplicationContext(), "curve_open_bg",
                    Utility.getPlotPointsFromMultEqData(getApplicationContext(), 1), 1, getFrontChannelFrequencyRangeRolloff());
            objDrawGraphImageTask.setDelegate(new DrawGraphImageTask.TaskResponse() {
                @Override
                public void onTaskCompleted() {
                    String openDocImagePath = MultEqApplication.mThumbnailInternalDirPath + File.separator + "curve_open_bg.png";
                    File objFile = new File(openDocImagePath);
                    // If the image file is missing when the task reports completion, the bundled
                    // default curve image is shown instead of leaving the view empty.
                    if (objFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(objFile.getAbsolutePath());
                        mCurveFullScreenIV.setImageBitmap(bitmap);
                    } else {
                        mCurveFullScreenIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.curve_default_image));
                    }
                }
            });
            objDrawGraphImageTask.execute();

        }
    }

    /**
     * Must run before initScreen, because it assigns mCurveName, which initScreen writes the
     * document name into.
     */
    void setActionBar() {
        LayoutInflater mInflater = LayoutInflater.from(this);

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));

        //display custom action bar
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        // Inflated without a parent and handed to the action bar at the end of this method, after
        // all of its buttons have been looked up and wired.
        @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.titlebar_open_document, null);

        mShareCurveButton = mCustomView.findViewById(R.id.share_curve_button);
        mDoneButton = mCustomView.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Set before saving so the zoom-out transition plays when finish() pauses the
                    // activity; saveChangesAndDraw clears it again if saving fails.
                    isBackToMainScreen = true;
                    if (dialog != null) {
                        // Set the ProgressDialog message
                        dialog.setMessage(OpenDocumentActivity.this.getResources().getString(R.string.checking_please_wait));
                        // Show the ProgressDialog on screen
                        dialog.show();
                    }
                    // finish() only runs when both the save and the redraw succeed; on failure the
                    // user stays on this screen and sees a toast.
                    saveChangesAndDraw(new SaveAndDrawCompletion() {
                        @Override
                        public void onCompleted() {
                            dismissProgressDialog();
                            finish();
                        }
                    });

                } catch (Exception ignore) {

                }
            }
        });

        mHelpButton = mCustomView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        // Captured so the share completion can pass this activity as a Context, which the Drive
        // branch of showShareOptions casts back to Activity.
        final Context cntx = this;
        mShareCurveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A tap while a save is already running is ignored; the flag is cleared in the
                    // completion, in the failure branch of saveChangesAndDraw, or by the catch
                    // blocks below.
                    if (!mIsSaving) {
                        mIsSaving = true;
                        if (dialog != null) {
                            // Set the ProgressDialog message
                            dialog.setMessage(OpenDocumentActivity.this.getResources().getString(R.string.checking_please_wait));
                            // Show the ProgressDialog on screen
                            dialog.show();
                        }
                        saveChangesAndDraw(new SaveAndDrawCompletion() {
                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                                // The share dialog is skipped if the activity was paused while
                                // saving, but the flag is still reset so a later tap works.
                                if (isActivityAlive)
                                    showShareOptions(cntx);
                                mIsSaving = false;
                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    // An exception thrown while starting the save would otherwise leave mIsSaving
                    // true and the share button locked for the life of the activity.
                    mIsSaving = false;
                } catch (Exception e) {
                    mIsSaving = false;
                }
            }
        });

        mCurveName = mCustomView.findViewById(R.id.title_curve_name_tv);

        mActionBar.setCustomView(mCustomView);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so no dialog window outlives the
        // activity that owns it.
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Completions can arrive after the activity is gone, so dismissal is skipped once
     * isDestroyed() is true.
     */
    private void dismissProgressDialog() {
        if (!isDestroyed())
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
    }

    /**
     * Chains two asynchronous steps: save the curve file, then redraw its thumbnail named after
     * the curve file. The completion is called only after a successful save and a finished redraw;
     * a failed save never calls it.
     */
    private void saveChangesAndDraw(final SaveAndDrawCompletion completion) {
        MultEqApplication.saveChangesToCurveFile(new MultEqApplication.TaskResponseOnSaveFile() {
            @Override
            public void onTaskCompleted(boolean isSaved) {
                // On failure the progress dialog and both flags are reset here, since the caller's
                // completion, which normally does this, will not run.
                if (!isSaved) {
                    OpenDocumentActivity.this.dismissProgressDialog();
                    mIsSaving = false;
                    isBackToMainScreen = false;
                    android.widget.Toast.makeText(OpenDocumentActivity.this, OpenDocumentActivity.this.getResources().getString(R.string.some_issue_in_saving), android.widget.Toast.LENGTH_LONG).show();
                    return;
                }
                // Redraws with index 0 for both plot points and task, under the curve file's name,
                // so the saved document gets an image that reflects the changes just saved.
                DrawGraphImageTask objDrawGraphImageTask = new DrawGraphImageTask(getApplicationContext(), MultEqApplication.getSelectedCurveDataFile().getCurveFile().getName(),
                        Utility.getPlotPointsFromMultEqData(getApplicationContext(), 0), 0, getFrontChannelFrequencyRangeRolloff());
                objDrawGraphImageTask.setDelegate(new DrawGraphImageTask.TaskResponse() {
                    @Override
                    public void onTaskCompleted() {
                        completion.onCompleted();
                    }
                });
                objDrawGraphImageTask.execute();
            }
        });
    }

    void initScreen() {
        //initialize list view
        mListView = findViewById(R.id.open_document_listview);
        //Get imageview to load curve image
        mCurveFullScreenIV = findViewById(R.id.curve_fullscreen_iv);
        //Set open curve name to textview
        try {
            // The .ady extension is stripped for display; for example "Living Room.ady" shows as
            // "Living Room". Any exception, such as no selected file, is printed and leaves the
            // title unchanged.
            mCurveName.setText(MultEqApplication.getSelectedCurveDataFile().getCurveFile().getName().replace(".ady", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadMenuList() {
        //List view adapter
        OpenDocumentMenuListAdapter openDocumentMenuListAdapter = new OpenDocumentMenuListAdapter(this, getResources().getStringArray(R.array.open_document_menu_items));
        // Item order comes from the open_document_menu_items string array, so the positions in the
        // switch below must follow that array's order.
        mListView.setAdapter(openDocumentMenuListAdapter);

        // OnClick listners for listview elements.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Taps are ignored while no curve data is selected, so none of the detail screens
            // opens without data.
            if (MultEqApplication.selectedMultEqData != null) {
                switch (position) {
                    case 0:
                        launchSpeakerDetectionResultsActivity();
                        break;
                    case 1:
                        launchSpeakerCorrectionResultsActivity();
                        break;
                    case 2:
                        launchTargetSoundOptionsActivity();
                        break;
                    case 3:
                        launchMidrangeCompensationActivity();
                        break;
                    case 4:
                        launchCurveEditorActivity();
                        break;
                    case 5:
                        // Recorded in the static field before the screen starts; no other menu
                        // branch here changes it.
                        selectedFrequencyRolloffActivity = 1;
                        launchFrequencyRangeRollOffActivity();
                        break;
                    case 6:
                        launchAudysseySettingsActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds a list dialog whose rows pair each option string with the icon at the same index, so
     * both arrays must stay the same length and order as the switch cases below.
     */
    void showShareOptions(Context context) {

        String[] options = new String[]{
                getResources().getString(R.string.share_option_1),
                getResources().getString(R.string.share_option_2),
                getResources().getString(R.string.share_option_3),

        };
        Integer[] optionsIcons = new Integer[]{
                R.drawable.dialog_avr,
                R.drawable.dialog_send_a_copy,
                R.drawable.dialog_move_to
        };
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setIcon(com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark);
        List<String> mWifiSelect = new ArrayList<String>();
        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this, options, optionsIcons);
        builder.setNegativeButton(
                getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss the dialog
                        dialog.dismiss();
                        return;
                    }
                }
        );
        // The which value is the tapped row index, matching the positions of the options array.
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Send the curve to an AVR.
                                Intent intent = new Intent(getApplicationContext(), ShowAVRsActivity.class);
                                // Opens the AVR list with avr_operation_mode set to 1.
                                intent.putExtra("avr_operation_mode", 1);
                                startActivity(intent);
                                break;
                            case 1:
                                // Share a copy of the curve file.
                                Utility.popAppListToShare(getApplicationContext(), OpenDocumentActivity.this, MultEqApplication.getSelectedCurveDataFile().getCurveFile());
                                break;
                            case 2:
                                //Move file to Google Drive.
                                if (context != null) {
                                    // Request code 1234 is checked in onActivityResult; since
                                    // context is this activity, the result comes back here, and a
                                    // launch failure such as no handling app shows the install
                                    // hint toast.
                                    Intent it = MainActivity.moveToGoogleDrive(MultEqApplication.getSelectedCurveDataFile().getCurveFile(), OpenDocumentActivity.this);
                                    try {
                                        ((Activity) context).startActivityForResult(it, 1234);
                                    } catch (Exception e) {
                                        Toast.makeText(context, getResources().getText(R.string.install_google_drive), Toast.LENGTH_SHORT).show();

                                    }
                                }
                                // The move-to event is logged whether or not the Drive launch
                                // succeeded.
                                firebaseUtility.updateEventToFirebaseTrackerSaveorShareDocumentMoveto();
                                break;
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.print("MoveTo-File upload......Call back>>>" + requestCode + "&&&" + resultCode);
        // Only a successful return from the Drive move launched with 1234 deletes the moved file
        // through MainActivity and closes this screen; cancel or other codes leave everything in
        // place.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            System.out.println("MoveTo-file deleting...");
            MainActivity.deleteMovedFile();
            finish();
        }

    }

    /**
     * Starts the Drive file creator with the path and name as FILE_PATH and FILE_NAME extras, then
     * registers a static listener that finishes this activity once the creator reports the file
     * was created.
     */
    public void moveToDrive(String path, String fname) {

        Intent it = new Intent(this, CreateFileWithCreatorActivity.class);

        Bundle extras = new Bundle();
        extras.putString("FILE_PATH", path);
        extras.putString("FILE_NAME", fname);
        it.putExtras(extras);
        startActivity(it);
        System.out.println("gDrive: path>>" + path);
        System.out.println("gDrive: filename>>" + fname);
        final OpenDocumentActivity objActivity = this;

        // The listener is stored statically on CreateFileWithCreatorActivity and holds this
        // activity through objActivity until it is replaced.
        CreateFileWithCreatorActivity.setFileCreatedonGoogleDriveListner(new CreateFileWithCreatorActivity.FileCreatedOnGoogleDriveEvent() {
            @Override
            public void onFileCreated() {
                objActivity.finish();
                System.out.println("gDrive: activity finish 111");
            }
        });
    }

    /**
     * Each launch method starts its screen with a plain intent and no extras, leaving this
     * activity on the back stack to return to.
     */
    void launchSpeakerDetectionResultsActivity() {
        Intent intent = new Intent(this, SpeakerDetectionResultsActivity.class);
        startActivity(intent);
    }

    void launchSpeakerCorrectionResultsActivity() {
        Intent intent = new Intent(this, SoundCorrectionResultsActivity.class);
        startActivity(intent);
    }

    void launchTargetSoundOptionsActivity() {
        Intent intent = new Intent(this, TargetSoundOptionsActivity.class);
        startActivity(intent);
    }

    void launchMidrangeCompensationActivity() {
        Intent intent = new Intent(this, MidrangeCompensationActivity.class);
        startActivity(intent);
    }

    void launchCurveEditorActivity() {
        Intent intent = new Intent(this, CurveEditorActivity.class);
        startActivity(intent);
    }

    void launchFrequencyRangeRollOffActivity() {
        Intent intent = new Intent(this, FrequencyRangeRolloffActivity.class);
        startActivity(intent);
    }

    void launchAudysseySettingsActivity() {
        Intent intent = new Intent(this, AudysseySettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so any share completion arriving in between does
        // not open a dialog.
        isActivityAlive = false;
        // The zoom-out exit transition only plays when leaving through done or back, not when a
        // menu screen covers this one.
        if (isBackToMainScreen) {
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is made non-cancelable so the user cannot dismiss it and act on the screen
        // while the save is still running.
        if (dialog != null) {
            // Set the ProgressDialog message
            dialog.setMessage(getResources().getString(R.string.checking_please_wait));
            // Show the ProgressDialog on screen
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        try {
            isBackToMainScreen = true;
            // The back navigation is delayed until the save and redraw finish; if saving fails,
            // the completion is never called and the user stays on this screen.
            saveChangesAndDraw(new SaveAndDrawCompletion() {
                @Override
                public void onCompleted() {
                    LogUtil.d("Task completed 2");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        // Wrapped because the callback can arrive after the activity is no longer
                        // in a state to handle back navigation.
                        OpenDocumentActivity.super.onBackPressed();
                    } catch (Exception e) {
                        LogUtil.e("Back button press execution skipped while activity not on live");
                    }
                }
            });

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onResume() {
        isBackToMainScreen = false;
        // The background image is reloaded on every resume; if the file is not there yet, the
        // default image is shown until the onCreate task callback replaces it.
        String openDocImagePath = MultEqApplication.mThumbnailInternalDirPath + File.separator + "curve_open_bg.png";
        File objFile = new File(openDocImagePath);
        if (objFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(objFile.getAbsolutePath());
            mCurveFullScreenIV.setImageBitmap(bitmap);
        } else {
            mCurveFullScreenIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.curve_default_image));
        }
        super.onResume();
        // Set after super.onResume so the flag only turns true once the activity is back in the
        // foreground.
        isActivityAlive = true;
    }

    /**
     * Scans the detected channels for a front-left one and returns its rolloff value; if several
     * match, the last one wins. With no data, no channel list or no front-left channel, it returns
     * 20000.0f.
     */
    private float getFrontChannelFrequencyRangeRolloff() {
        Channel objChannel = null;
        if (MultEqApplication.selectedMultEqData != null
                && MultEqApplication.selectedMultEqData.getDetectedChannels() != null)
            for (Channel channel : MultEqApplication.selectedMultEqData.getDetectedChannels()) {
                if (channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
                    objChannel = channel;
                }
            }

        if (objChannel != null) {
            return objChannel.getFrequencyRangeRolloff();
        } else {
            return 20000.0f;
        }
    }

    void showHelp() {
        // A translucent full-screen dialog overlays the whole screen so the help arrows can be
        // drawn over the real buttons and list.
        final Dialog dialog = new Dialog(OpenDocumentActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the custom layout as alert dialog content
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.show_open_document_help_overlay, null);
        // Three help panels are each placed at absolute window coordinates taken from the view
        // they describe.
        mShareDescLL = view.findViewById(R.id.share_button_help_desc_ll);
        mExitDescLL = view.findViewById(R.id.exit_desc_ll);
        mMenuItemsDescLL = view.findViewById(R.id.desc_menu_items);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        mShareDescLL.setLayoutParams(params);
        int[] shareLoc = new int[2];
        mShareCurveButton.getLocationInWindow(shareLoc);
        mShareDescLL.setX(shareLoc[0] + (mShareCurveButton.getWidth() / 2));
        // The share panel starts at the button's horizontal centre and three quarters down its
        // height; for a button at x 900, y 40, width 120, height 100 this gives X 960 and Y 115,
        // with integer division truncating odd sizes.
        mShareDescLL.setY(shareLoc[1] + ((mShareCurveButton.getHeight() * 3) / 4));

        RelativeLayout.LayoutParams doneExtitParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        doneExtitParams.setMargins(0, 0, 0, 0);
        mExitDescLL.setLayoutParams(doneExtitParams);
        int[] doneLoc = new int[2];
        mDoneButton.getLocationInWindow(doneLoc);
        // The exit panel is shifted left by the arrow container width so its arrow, not its edge,
        // lines up with the centre of the done button.
        mExitDescLL.setX(doneLoc[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (mDoneButton.getWidth() / 2));
        mExitDescLL.setY(doneLoc[1] + ((mDoneButton.getHeight() * 3) / 4));

        RelativeLayout.LayoutParams menuItemsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        mMenuItemsDescLL.setLayoutParams(menuItemsParams);
        int menuItemsLoc[] = new int[2];
        mListView.getLocationInWindow(menuItemsLoc);
        mMenuItemsDescLL.setX(menuItemsLoc[0] + (mListView.getWidth() / 2));
        // The menu description is anchored at the centre of the list view, half its width and half
        // its height from its top-left corner.
        mMenuItemsDescLL.setY(menuItemsLoc[1] + ((mListView.getHeight()) / 2));
        // Panels start hidden and are revealed one by one by the delayed runnables below.
        mShareDescLL.setVisibility(View.INVISIBLE);
        mExitDescLL.setVisibility(View.INVISIBLE);
        mMenuItemsDescLL.setVisibility(View.INVISIBLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing the blur flag keeps the screen behind the overlay visible unblurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Stored so onDestroy can dismiss the overlay if the activity ends while it is showing.
        mHelpDialog = dialog;


        // Each panel fades in from transparent to opaque over one second with a decelerating
        // curve.
        final Animation doneImageAnimation = new AlphaAnimation(0.0f, 1.0f);
        doneImageAnimation.setInterpolator(new DecelerateInterpolator());
        doneImageAnimation.setDuration(1000);

        final Animation exitImageAnimation = new AlphaAnimation(0.0f, 1.0f);
        exitImageAnimation.setInterpolator(new DecelerateInterpolator());
        exitImageAnimation.setDuration(1000);

        final Animation menuItemsAnimation = new AlphaAnimation(0.0f, 1.0f);
        menuItemsAnimation.setInterpolator(new DecelerateInterpolator());
        menuItemsAnimation.setDuration(1000);

        final Handler handlerDone = new Handler();
        final Runnable runnableDone = new Runnable() {
            public void run() {
                mShareDescLL.setVisibility(View.VISIBLE);
                mShareDescLL.startAnimation(doneImageAnimation);
            }
        };
        // Panels appear at 1000, 1500 and 2000 ms after the overlay is shown, so they come in one
        // after another.
        handlerDone.postDelayed(runnableDone, 1000);

        final Handler handlerExit = new Handler();
        final Runnable runnableExit = new Runnable() {
            public void run() {
                mExitDescLL.setVisibility(View.VISIBLE);
                mExitDescLL.startAnimation(exitImageAnimation);
            }
        };
        handlerExit.postDelayed(runnableExit, 1500);

        final Handler handlerMenuItems = new Handler();
        final Runnable runnableMenuItems = new Runnable() {
            public void run() {
                mMenuItemsDescLL.setVisibility(View.VISIBLE);
                mMenuItemsDescLL.startAnimation(menuItemsAnimation);
            }
        };
        handlerMenuItems.postDelayed(runnableMenuItems, 2000);

        // Removing the pending runnables on dismissal stops panels from becoming visible after the
        // overlay has been closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("Dialog dismissed");
                handlerDone.removeCallbacks(runnableDone);
                handlerExit.removeCallbacks(runnableExit);
                handlerMenuItems.removeCallbacks(runnableMenuItems);
            }
        });

        // A touch anywhere on the overlay closes it; returning false does not claim the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;

            }
        });
    }

    /**
     * Called by saveChangesAndDraw only after a successful save and redraw, letting each caller
     * choose what happens next.
     */
    private interface SaveAndDrawCompletion {
        void onCompleted();
    }
}
