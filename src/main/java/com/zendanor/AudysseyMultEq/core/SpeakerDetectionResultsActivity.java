/*
 * Shows the speaker detection results of the measurement held in
 * MultEqApplication.selectedMultEqData on two pages, a distance/level list and a
 * configuration/crossover list, which the prev and next arrow buttons switch between, and lets the
 * user edit, revert or save them. loadSpeakerDetectionResultViewMode rebuilds both list adapters,
 * either from the stored data or, while editing, from the adapters' pending values, in the unit
 * picked on the meter/feet segmented control. The title bar's Edit button enters edit mode through
 * setEditMode. Revert asks the data object to restore every detected channel and then reloads.
 * Done writes distances in meters, then levels, then crossovers and speaker types back to the data
 * object, and then reloads. The static iSEditModeActive flag and which arrow button is visible
 * together decide where each list takes its rows from.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.SpeakerDetectionConfigurationCrossoverAdapter;
import com.zendanor.AudysseyMultEq.adapter.SpeakerDetectionDistanceLevelAdapter;
import com.zendanor.AudysseyMultEq.model.ConfigCrossoverItem;
import com.zendanor.AudysseyMultEq.model.DistanceLevelItem;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.FontFitTextView;
import com.zendanor.AudysseyMultEq.widget.RegularTextView;
import com.zendanor.AudysseyMultEq.widget.SegmentedButton;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSpeakerDistanceErrorCode;
import com.zendanor.dmaudysseylibrary.EnSpeakerLevelErrorCode;
import com.zendanor.dmaudysseylibrary.EnUnitDistanceType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity holds no measurement data of its own. Every read and write goes through the shared
 * MultEqApplication.selectedMultEqData, and the adapters' lstItems and lstUpdatedItems lists serve
 * as the only buffer for values that have not yet been saved.
 */
public class SpeakerDetectionResultsActivity extends AppCompatActivity {
    private Dialog mHelpDialog;

    /**
     * This flag is set while loading when a front left or right channel is stored as type "S". It
     * then makes later channels that are stored as "L" display as "S" with crossover "40". It
     * survives reloads and is cleared only on the Done save path.
     */
    private boolean isFrontSpeakerSmall = false;

    /**
     * The flag is static, so it is shared by every instance of this screen. setEditMode is the
     * only place in this class that changes it, and onPause forces it back to false.
     */
    public static boolean iSEditModeActive = false;
    private ActionBar mActionBar;
    private TransparentButton mEditButton, mRevertButton, mDoneButton;

    private ListView mSpeakerDetectionResultDistanceLevelListView, mSpeakerDetectionResultConfigurationCrossoverListView;
    private SpeakerDetectionDistanceLevelAdapter mDistanceLevelAdapter;
    private SpeakerDetectionConfigurationCrossoverAdapter mConfigurationCrossoverAdapter;
    SegmentedButton mButtons;
    EnUnitDistanceType distanceUnitType;
    private TitleMenuImageButton mHelpButton;
    LinearLayout mEditDescLL, mDoneDescLL, mRevertDescLL;
    /**
     * The older conversion pair. 3.333333333333 × 0.3 is almost exactly 1, so for the older models
     * a value converted to feet and back lands close to where it started; for example, 18 m
     * becomes 60.0 ft.
     */
    public static Double METERTOTFEETCONSTANT = 3.333333333333;
    public static Double FEETTOMETERCONSTANT = 0.3;

    /**
     * The newer conversion pair, built on the 0.3048 m international foot. Here 18 m converts to
     * about 59.06 ft, and the feet cap used while loading is 59.1 rather than 60.0.
     */
    public static Double METERTOTFEETCONSTANT_NEW = 3.280839895013;
    public static Double FEETTOMETERCONSTANT_NEW = 0.3048;

    private ImageButton prevNavIB;
    private ImageButton nextNavIB;

    private FirebaseUtility firebaseUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Locale locale = getResources().getConfiguration().locale;

        // Only a stored unit of "m" (ignoring case) selects meters; any other stored value selects
        // feet. init makes the same choice for the segmented button.
        distanceUnitType = MultEqApplication.getSelectedUnit(getApplicationContext()).equalsIgnoreCase("m")?EnUnitDistanceType.EnUnitDistanceType_Meters:EnUnitDistanceType.EnUnitDistanceType_Feet;
        LogUtil.i("locale country:" + locale.getCountry());
        setContentView(R.layout.activity_speaker_detection_results);
        // The root layout is given top, left and right margins equal to the system bar and display
        // cutout insets, so that content stays clear of them. No bottom margin is applied.
        // Returning CONSUMED stops the insets from being passed on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.speakerdet_rl), (v, winset) -> {
            Insets insets = winset.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });
        setActionBar();

        init();

        // The lists are filled only after init has looked up the list views and the arrow buttons,
        // because loading reads both.
        loadSpeakerDetectionResultViewMode();

        // The tracker is created after the first load. It is used only when Done saves edits.
        firebaseUtility = new FirebaseUtility(((MultEqApplication) getApplication())
                .getDefaultTracker());

    }

    /**
     * Inflates the custom title bar and wires up its Done, Edit, Revert and Help buttons. It must
     * run before init and before loading, because setEditMode and the handlers use the button
     * fields it assigns.
     */
    void setActionBar() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        View customNav = inflater.inflate(R.layout.titlebar_speaker_detection_result, null);

        mEditButton = (TransparentButton) customNav.findViewById(R.id.edit_button);
        mDoneButton = (TransparentButton) customNav.findViewById(R.id.done_button);
        mRevertButton = (TransparentButton) customNav.findViewById(R.id.revert_button);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("DMS-46061---iSEditModeActive:" + iSEditModeActive);
                // The current unit is saved as the preference on every Done press, whether or not
                // the screen is in edit mode. Switching units on the segmented control without
                // pressing Done does not save the unit.
                if (distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Feet) {
                    MultEqApplication.setSelectedUnit(getApplicationContext(),"ft");
                }else{
                    MultEqApplication.setSelectedUnit(getApplicationContext(),"m");
                }
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Done saves only in edit mode and only once a distance adapter exists. In every
                // other case it closes the screen.
                if (iSEditModeActive && null != mDistanceLevelAdapter) {

                    firebaseUtility.updateEventToFirebaseTrackerOpenDocumentEditSpeakerDetectionResults();

                    // Distances for all channels are collected into one map in meters and applied
                    // together with a single setSpeakerDistances call, so the range check covers
                    // the whole set of channels.
                    HashMap<EnChannelType, Float> listDistances = new HashMap<EnChannelType, Float>();
                    if (mDistanceLevelAdapter.lstItems != null && mDistanceLevelAdapter.lstItems.size() > 0) {

                        LogUtil.d("DMS-46061---lstItem.getDistance()" + distanceUnitType);
                        for (DistanceLevelItem lstItem : mDistanceLevelAdapter.lstItems) {
                            float meter_distance = MultEqApplication.selectedMultEqData.getSpeakerDistance(lstItem.getChannelType(), EnUnitDistanceType.EnUnitDistanceType_Meters);
                            // For older models, the stored meter value is converted to feet and
                            // rounded down to one decimal, the same way the view shows it, and
                            // then compared with the edited feet value. Only the difference in
                            // feet is converted back and added to the stored meters. An untouched
                            // row therefore keeps its stored meters exactly, and raising 10.0 ft
                            // to 10.5 ft adds convertFeetToMeter(0.5) = 0.15 m.
                            float feet_distance = SpeakerDetectionDistanceLevelAdapter.roundDown(convertMeterToFeet(MultEqApplication.selectedMultEqData.getSpeakerDistance(lstItem.getChannelType(), EnUnitDistanceType.EnUnitDistanceType_Meters)), 1);
                            float feet_distance2 = SpeakerDetectionDistanceLevelAdapter.roundDown(lstItem.getDistance(), 1);
                            float result = convertFeetToMeter(feet_distance2 - feet_distance);
                            if (Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                                listDistances.put(lstItem.getChannelType(), distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Meters?lstItem.getDistance():meter_distance + result);
                            }else {
                                // For newer models the edited feet value is converted directly.
                                // For example, 10.0 ft becomes 3.048, which rounds to 3.05 m. In
                                // meters mode, for either model type, the edited value is used as
                                // it is.
                                listDistances.put(lstItem.getChannelType(), distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Meters?lstItem.getDistance():convertFeetToMeter(feet_distance2));
                            }
                        }

                        MultEqApplication.selectedMultEqData.setSpeakerDistances(listDistances,
                                EnUnitDistanceType.EnUnitDistanceType_Meters);
                        // If the data object rejects the distances, the pending rows are dropped,
                        // edit mode ends and the lists are reloaded from the stored data before
                        // the error dialog appears. The early return means that levels and
                        // crossovers are not saved in this case either.
                        if (MultEqApplication.selectedMultEqData.getSpeakerDistanceError() != EnSpeakerDistanceErrorCode.EnSpeakerDistanceErrorCode_Success) {
                            mDistanceLevelAdapter.lstItems.clear();
                            mDistanceLevelAdapter.notifyDataSetChanged();
                            setEditMode(false);
                            loadSpeakerDetectionResultViewMode();
                            showDistanceOutOfRangeErrorDialog();
                            return;
                        }
                        // Levels are applied one channel at a time from the pending list. Each
                        // resulting error code is only logged, so a rejected level does not stop
                        // the save.
                        for (DistanceLevelItem lstItem : mDistanceLevelAdapter.lstUpdatedItems) {
                            MultEqApplication.selectedMultEqData.setSpeakerLevel(lstItem.getLevel(), lstItem.getChannelType());
                            EnSpeakerLevelErrorCode levelErrorCode = MultEqApplication.selectedMultEqData.getSpeakerLevelError();
                            LogUtil.i("Setting Level...Channel Type: " + lstItem.getChannelType() + " level : " + lstItem.getLevel() + " error Code : " + levelErrorCode);
                        }

                    }
                    // The displayed rows are replaced with the pending rows, so that the adapter
                    // shows the edited values until the reload below rebuilds it.
                    mDistanceLevelAdapter.lstItems.clear();
                    mDistanceLevelAdapter.lstItems.addAll(mDistanceLevelAdapter.lstUpdatedItems);

                    if (mConfigurationCrossoverAdapter.lstItems != null) {
                        if (mConfigurationCrossoverAdapter.lstItems.size() > 0) {
                            for (ConfigCrossoverItem lstItem : mConfigurationCrossoverAdapter.lstItems) {
                                // A row can stand for a pair of speakers, so the same crossover
                                // and speaker type are written to each channel in that row's
                                // speaker list.
                                for (EnChannelType channeltype : lstItem.getSpeakerList()) {
                                    LogUtil.i("38150#Saving crossover: " + channeltype + " Crossover : " + lstItem.getCrossoverValue()
                                            + " SpeakerConf  : " + lstItem.getConfigurationValue());
                                    MultEqApplication.selectedMultEqData.setCustomCrossover(lstItem.getCrossoverValue(), channeltype);
                                    MultEqApplication.selectedMultEqData.setCustomSpeakerType(lstItem.getConfigurationValue(), channeltype);
                                }
                            }
                        }

                        mConfigurationCrossoverAdapter.notifyDataSetChanged();
                    }

                    mConfigurationCrossoverAdapter.lstItems.clear();
                    setEditMode(false);
                    // The small-front flag is cleared before the reload. This lets the newly saved
                    // front speaker types decide again whether the other channels are displayed as
                    // small.
                    isFrontSpeakerSmall = false;
                    loadSpeakerDetectionResultViewMode();
                } else {
                    finish();
                }

            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enable Edit controls. Change UI. Show keyboard
                setEditMode(true);
                // The keyboard is requested only when the next arrow is hidden. In init that state
                // belongs to the distance/level page, where values are typed.
                if (nextNavIB.getVisibility() != View.VISIBLE) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, 0);
                    }
                }
            }
        });
        // Revert hides the keyboard and leaves edit mode first. It then asks the data object to
        // restore the distance, level and custom speaker type/crossover of every detected channel,
        // and reloads the lists from the restored data.
        mRevertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view);
                }
                setEditMode(false);
                if (MultEqApplication.selectedMultEqData != null) {
                    Channel detectedChannels[] = MultEqApplication.selectedMultEqData.getDetectedChannels();
                    for (Channel channel : detectedChannels) {
                        MultEqApplication.selectedMultEqData.revertSpeakerDistance(channel.getChannelType());
                        MultEqApplication.selectedMultEqData.revertSpeakerLevel(channel.getChannelType());
                        MultEqApplication.selectedMultEqData.revertCustomSpeakerTypeAndCrossover(channel.getChannelType());
                    }
                }
                loadSpeakerDetectionResultViewMode();
            }
        });

        mHelpButton = (TitleMenuImageButton) customNav.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        mActionBar.setCustomView(customNav);
    }

    /**
     * Shows a full-screen translucent help overlay. Descriptions of the Done button and of the
     * Edit or Revert button are placed under those buttons and faded in one after the other. Any
     * touch on the overlay closes it.
     */
    void showHelp() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.speaker_detection_results_help_overlay_layout, null);
        mDoneDescLL = (LinearLayout) view.findViewById(R.id.done_button_desc_ll);
        mEditDescLL = (LinearLayout) view.findViewById(R.id.edit_button_desc_ll);
        RegularTextView mEditDescTV = (RegularTextView) mEditDescLL.findViewById(R.id.edit_button_desc);
        // The previous arrow is visible while the distance/level page is shown, so the Edit
        // description is chosen to match the page currently on screen.
        if(prevNavIB.getVisibility() == View.VISIBLE) {
            mEditDescTV.setText(getResources().getString(R.string.speaker_detection_result_help_edit));
        } else {
            mEditDescTV.setText(getResources().getString(R.string.speaker_detection_result_config_crossover_help_edit));
        }
        mRevertDescLL = (LinearLayout) view.findViewById(R.id.revert_button_desc_ll);

        RelativeLayout.LayoutParams mDoneDescLLLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDoneDescLLLayout.setMargins(0, 0, 0, 0);
        mDoneDescLL.setLayoutParams(mDoneDescLLLayout);
        int mDoneLocation[] = new int[2];
        mDoneButton.getLocationInWindow(mDoneLocation);
        // The descriptions are placed using each button's position within the window plus two
        // thirds of the action bar height, which puts them just below the title bar. The Edit and
        // Revert descriptions are also shifted left by the help arrow container width.
        mDoneDescLL.setX(mDoneLocation[0] + (mDoneButton.getWidth() / 2));
        mDoneDescLL.setY(mDoneLocation[1] + (float) (mActionBar.getHeight() / 1.5));

        RelativeLayout.LayoutParams mEditDescLLLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mEditDescLLLayout.setMargins(0, 0, 0, 0);
        mEditDescLL.setLayoutParams(mEditDescLLLayout);
        int mEditLocation[] = new int[2];
        mEditButton.getLocationInWindow(mEditLocation);
        mEditDescLL.setX(mEditLocation[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (mEditButton.getWidth() / 2));
        mEditDescLL.setY(mEditLocation[1] + (float) (mActionBar.getHeight() / 1.5));

        RelativeLayout.LayoutParams mRevertDescLLLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRevertDescLLLayout.setMargins(0, 0, 0, 0);
        mRevertDescLL.setLayoutParams(mRevertDescLLLayout);
        int mRevertLocation[] = new int[2];
        mRevertButton.getLocationInWindow(mRevertLocation);
        mRevertDescLL.setX(mRevertLocation[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (mRevertButton.getWidth() / 2));
        mRevertDescLL.setY(mRevertLocation[1] + (float) (mActionBar.getHeight() / 1.5));

        LinearLayout mDesc2LL;
        // A visible Edit button means the screen is not in edit mode, so the Edit description is
        // the one to show; otherwise the Revert button is on screen and its description is shown.
        if (mEditButton.getVisibility() == View.VISIBLE) {
            mDesc2LL = mEditDescLL;
        } else {
            mDesc2LL = mRevertDescLL;
        }

        // All descriptions start invisible. Only Done and the chosen Edit or Revert description
        // are later faded in.
        mDoneDescLL.setVisibility(View.INVISIBLE);
        mEditDescLL.setVisibility(View.INVISIBLE);
        mRevertDescLL.setVisibility(View.INVISIBLE);
        mDesc2LL.setVisibility(View.INVISIBLE);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();
        // The dialog is kept in a field so that onDestroy can dismiss it if it is still showing.
        mHelpDialog = dialog;

        final Animation fadeInDone = new AlphaAnimation(0F, 1F);
        fadeInDone.setInterpolator(new DecelerateInterpolator());
        fadeInDone.setDuration(1000);

        final Animation fadeInEditRevert = new AlphaAnimation(0F, 1F);
        fadeInEditRevert.setInterpolator(new DecelerateInterpolator());
        fadeInEditRevert.setDuration(1000);

        final Handler handlerDone = new Handler();
        final Runnable runnableDone = new Runnable() {
            @Override public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(fadeInDone);
            }
        };

        // The Done description fades in over 1 s, starting after 1 s. The Edit or Revert
        // description starts after 2 s, so the two appear one after the other.
        handlerDone.postDelayed(runnableDone, 1000);

        final Handler handlerEditRevert = new Handler();
        final LinearLayout mEditRevertDescLL = mDesc2LL;
        final Runnable runnableEditRevert = new Runnable() {
            @Override public void run() {
                mEditRevertDescLL.setVisibility(View.VISIBLE);
                mEditRevertDescLL.startAnimation(fadeInEditRevert);
            }
        };

        handlerEditRevert.postDelayed(runnableEditRevert, 2000);

        // The pending fade-in runnables are removed when the overlay closes, so they cannot run
        // against a dialog that has been dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("Dialog dismissed");
                handlerDone.removeCallbacks(runnableDone);
                handlerEditRevert.removeCallbacks(runnableEditRevert);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                // Returning false leaves the touch unconsumed; the dismiss call has already been
                // made either way.
                return false;
            }
        });
    }

    /**
     * Reports that the distances were rejected. The dialog cannot be cancelled, and its only
     * button, OK, closes it without any further action.
     */
    private void showDistanceOutOfRangeErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        TextView titleTextView = new TextView(getApplicationContext());
        titleTextView.setText(R.string.error_dialog_msg_title_difference_out_of_range);
        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleTextView);

        alertDialogBuilder
                .setMessage(R.string.error_dialog_msg_content_difference_out_of_range)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog retsetAlertDialog = alertDialogBuilder.create();
        retsetAlertDialog.show();
    }

    /**
     * Looks up the two list views, sets up the meter/feet control and wires the arrow buttons that
     * switch between the two pages. It must run before the first load, which reads these views.
     */
    void init() {
        mSpeakerDetectionResultDistanceLevelListView = (ListView) findViewById(R.id.speaker_detection_result_distance_level_lv);

        mSpeakerDetectionResultConfigurationCrossoverListView = (ListView) findViewById(R.id.speaker_detection_result_configuration_crossover_lv);

        mButtons = (SegmentedButton) findViewById(R.id.segmented);
        mButtons.clearButtons();
        // The order the buttons are added in fixes the indices: 0 is meters and 1 is feet. The
        // click handler and the initial selection both rely on this order.
        mButtons.addButtons(getString(R.string.meter), getString(R.string.feet));

        String selectedUnit = MultEqApplication.getSelectedUnit(getApplicationContext());
        int index = 0;
        if (selectedUnit.equalsIgnoreCase("m")) {
            index = 0;
        } else {
            index = 1;
        }
        mButtons.setPushedButtonIndex(index);

        mButtons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                if(index == 0){
                    distanceUnitType = EnUnitDistanceType.EnUnitDistanceType_Meters;
                    LogUtil.d("meter");
                } else
                {
                    distanceUnitType = EnUnitDistanceType.EnUnitDistanceType_Feet;
                    LogUtil.d("feet");
                }
                // Changing the unit reloads both lists from the data in the new unit. The new unit
                // is not saved as the preference until Done is pressed.
                loadSpeakerDetectionResultViewMode();
            }
        });

        LinearLayout llDistanceLevel = (LinearLayout) findViewById(R.id.ll_distance_level);
        LinearLayout llConfigurationCrossover = (LinearLayout) findViewById(R.id.ll_configuration_crossover);
        prevNavIB = (ImageButton) findViewById(R.id.prev_channel_ib);
        nextNavIB = (ImageButton) findViewById(R.id.next_channel_ib);
        // The previous arrow shows the configuration/crossover page and leaves only the next arrow
        // visible. The other reads in this class use that visibility to tell which page is on
        // screen.
        prevNavIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llConfigurationCrossover.setVisibility(View.VISIBLE);
                llDistanceLevel.setVisibility(View.GONE);
                nextNavIB.setVisibility(View.VISIBLE);
                prevNavIB.setVisibility(View.INVISIBLE);
                mSpeakerDetectionResultConfigurationCrossoverListView.setVisibility(View.VISIBLE);
                mSpeakerDetectionResultDistanceLevelListView.setVisibility(View.GONE);
            }
        });
        // The next arrow shows the distance/level page and leaves only the previous arrow visible.
        nextNavIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDistanceLevel.setVisibility(View.VISIBLE);
                llConfigurationCrossover.setVisibility(View.GONE);
                prevNavIB.setVisibility(View.VISIBLE);
                nextNavIB.setVisibility(View.INVISIBLE);
                mSpeakerDetectionResultDistanceLevelListView.setVisibility(View.VISIBLE);
                mSpeakerDetectionResultConfigurationCrossoverListView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds new adapters for both lists from the channels in sorted order. When
     * selectedMultEqData or its detected channels are null, nothing is loaded and the old adapters
     * stay in place.
     */
    void loadSpeakerDetectionResultViewMode() {

        ArrayList<DistanceLevelItem> listDistanceLevelItem = new ArrayList<DistanceLevelItem>();
        LogUtil.d(" Status " + iSEditModeActive);

        if (MultEqApplication.selectedMultEqData != null
                && MultEqApplication.selectedMultEqData.getDetectedChannels() != null) {

            Channel[] channels = Utility.sortChannelArray(
                    MultEqApplication.selectedMultEqData.getDetectedChannels());

            // The index pairs each sorted channel with the row at the same position in the pending
            // distance list, so that list must hold rows in the same sorted order.
            int index = 0;
            for (Channel channel : channels) {

                DistanceLevelItem sdItem = new DistanceLevelItem(channel.getChannelType());
                TextView tv = (TextView) findViewById(R.id.distance_tv);
                if (tv != null) {
                    tv.setText(distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Feet ? getResources().getString(R.string.text_distance_feet) : getResources().getString(R.string.text_distance_meters));
                }
                // While editing with the crossover page shown, distance rows are rebuilt from the
                // pending values. A pending value is treated as meters when the target unit is
                // feet, and as feet otherwise, and is then capped.
                if (iSEditModeActive && nextNavIB.getVisibility() == View.VISIBLE) {
                    if (distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Feet) {
                        LogUtil.d("Convert the edited values to feet ");
                        // The feet cap is 59.1 for newer models and 60.0 for older ones. These
                        // match 18 m under each model's constant: 18 × 3.2808 ≈ 59.06 and 18 ×
                        // 3.3333 = 60.0. The meters cap is 18.0.
                        float maxdistance = 59.1f;
                        if (Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                            maxdistance = 60.0f;
                        }
                        if (convertMeterToFeet((mDistanceLevelAdapter.lstUpdatedItems.get(index).getDistance())) > maxdistance) {
                            sdItem.setDistance(maxdistance);
                        } else {
                            sdItem.setDistance(convertMeterToFeet((mDistanceLevelAdapter.lstUpdatedItems.get(index).getDistance())));
                        }
                    } else {
                        LogUtil.d("Convert the edited values to meters ");
                        if (convertFeetToMeter(mDistanceLevelAdapter.lstUpdatedItems.get(index).getDistance()) > 18.0f) {
                            sdItem.setDistance(18.0f);
                        } else {
                            sdItem.setDistance(convertFeetToMeter(mDistanceLevelAdapter.lstUpdatedItems.get(index).getDistance()));
                        }
                    }
                    sdItem.setLevel(mDistanceLevelAdapter.lstUpdatedItems.get(index).getLevel());
                } else {
                    // In view mode, the stored meters are rounded to two decimals. For feet, that
                    // rounded value is converted: older models round the result down to one
                    // decimal, while newer models round it half-up. For example, 3.05 m × 3.28084
                    // = 10.0066, which shows as 10.0 ft.
                    sdItem.setDistance(round(MultEqApplication.selectedMultEqData.getSpeakerDistance(
                            channel.getChannelType(), EnUnitDistanceType.EnUnitDistanceType_Meters), 2));

                    if (distanceUnitType == EnUnitDistanceType.EnUnitDistanceType_Feet) {
                        if (Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName())) {
                            sdItem.setDistance(SpeakerDetectionDistanceLevelAdapter.roundDown(convertMeterToFeet(sdItem.getDistance()), 1));
                        } else {
                            sdItem.setDistance(round(convertMeterToFeet(sdItem.getDistance()), 1));
                        }
                    }

                    sdItem.setLevel(MultEqApplication.selectedMultEqData.getSpeakerLevel(channel.getChannelType()));
                }
                LogUtil.i("Loading...Channel Type:" + channel.getChannelType() + "Distance : " + sdItem.getDistance()
                        + "Level : " + sdItem.getLevel());

                listDistanceLevelItem.add(sdItem);
                index++;

            }

            mDistanceLevelAdapter = new SpeakerDetectionDistanceLevelAdapter(this, listDistanceLevelItem, distanceUnitType);
            mSpeakerDetectionResultDistanceLevelListView.setAdapter(mDistanceLevelAdapter);
            mSpeakerDetectionResultDistanceLevelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(absListView.getWindowToken(), 0);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });

            // Configuration/crossover rows are grouped by speaker pair. Each channel is listed
            // together with its pair partner, and a pair that already has a row is not added a
            // second time, so a left/right pair produces a single row.
            ArrayList<ConfigCrossoverItem> listConfigCrossoverItems = new ArrayList<ConfigCrossoverItem>();
            channels = Utility.sortChannelArray(
                    MultEqApplication.selectedMultEqData.getDetectedChannels());

            // The count holds the position of the most recently added row, and starts at -1 before
            // any row is added. It is used to read pending values by position in edit mode.
            int count = -1;
            for (Channel channel : channels) {
                String placeCode = Utility.getSpeakerPairLocation(getApplicationContext(),channel.getChannelType());
                ArrayList<EnChannelType> speakerList = new ArrayList<EnChannelType>();
                speakerList.add(channel.getChannelType());
                EnChannelType enChannelType = Utility.getSpeakerPair(channel.getChannelType());
                if (enChannelType != null && enChannelType != channel.getChannelType()) {
                    speakerList.add(enChannelType);
                }
                ConfigCrossoverItem sdItem = new ConfigCrossoverItem(placeCode, speakerList);
                if (!isChannelPairExistInList(listConfigCrossoverItems, sdItem.getChannelPairName())) {
                    LogUtil.i("38150#Adding...Channel Type:" + channel.getChannelType() + " pair name>>" + sdItem.getChannelPairName());
                    // Only rows whose pair name counts as a subwoofer pair receive the subwoofer
                    // status text.
                    if(Utility.isSubwooferChannelPair(sdItem.getChannelPairName())){
                       sdItem.setSubwooferStatus(getSubwooferStatusType());
                    }
                    listConfigCrossoverItems.add(sdItem);
                    count++;
                }

                // While editing with the distance page shown, pending crossover and configuration
                // values are copied from the current adapter by position. The bounds check skips
                // positions that the current adapter does not have.
                if (iSEditModeActive && prevNavIB.getVisibility() == View.VISIBLE) {
                    if (count >= 0 && count < mConfigurationCrossoverAdapter.lstItems.size()) {
                        sdItem.setConfigurationValue(mConfigurationCrossoverAdapter.lstItems.get(count).getConfigurationValue());
                        sdItem.setCrossoverValue(mConfigurationCrossoverAdapter.lstItems.get(count).getCrossoverValue());
                    }
                } else {
                    LogUtil.i("38150#loading..getConfiguration()" + MultEqApplication.selectedMultEqData.getCustomSpeakerType(channel.getChannelType()));
                    LogUtil.i("38150#loading..getCrossover()" + MultEqApplication.selectedMultEqData.getCustomCrossover(channel.getChannelType()));
                    String speakerConfType = MultEqApplication.selectedMultEqData.getCustomSpeakerType(channel.getChannelType());
                    String crossover = MultEqApplication.selectedMultEqData.getCustomCrossover(channel.getChannelType());
                    // This relies on the front channels being visited before the others in the
                    // sorted order. A channel visited before any front channel marked "S" keeps
                    // its stored type.
                    if(channel.getChannelType()==EnChannelType.EnChannelType_FrontLeft || channel.getChannelType()==EnChannelType.EnChannelType_FrontRight){
                        if(speakerConfType.equalsIgnoreCase("S")){
                            isFrontSpeakerSmall = true;
                        }
                    }else{
                        if(speakerConfType.equalsIgnoreCase("L") && isFrontSpeakerSmall){
                            speakerConfType = "S";
                            crossover="40";
                        }
                    }
                    sdItem.setConfigurationValue(speakerConfType);
                    sdItem.setCrossoverValue(crossover);
                }

            }

            LogUtil.i("38150#listConfigCrossoverItems size:" + listConfigCrossoverItems.size());
            mConfigurationCrossoverAdapter = new SpeakerDetectionConfigurationCrossoverAdapter(this, listConfigCrossoverItems);
            mSpeakerDetectionResultConfigurationCrossoverListView.setAdapter(mConfigurationCrossoverAdapter);
            mSpeakerDetectionResultConfigurationCrossoverListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(absListView.getWindowToken(), 0);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }
    }

    /**
     * Returns the "yes" text when the target model name matches an entry in a fixed list of model
     * names, ignoring case. Otherwise it returns the text for one to four detected subwoofers. For
     * any other count, including zero, it returns an empty string.
     */
    private String getSubwooferStatusType() {
        LogUtil.i("38150#Adding...Channel Type:getSubwooferStatusType>>" + MultEqApplication.selectedMultEqData.getSubwooferMode());
        LogUtil.i("38150#Adding...Channel Type:getSubwooferStatusType>>no match");


        int sw_count =0;
        Channel[] detectedChannels = MultEqApplication.selectedMultEqData.getDetectedChannels();
        for (Channel channel : detectedChannels) {
            if (Utility.isSubwoofer(channel.getChannelType())) {
                sw_count++;
            }
        }
        String swStatus ="";
        if(sw_count == 1){
            swStatus = getResources().getString(R.string.measurement_1spkr);
        }else if(sw_count == 2){
            swStatus = getResources().getString(R.string.measurement_2spkers);
        }else if(sw_count == 3){
            swStatus = getResources().getString(R.string.measurement_3spkers);
        }else if(sw_count == 4){
            swStatus = getResources().getString(R.string.measurement_4spkers);
        }
        String[] audioModelList = {"*AVR-S720W", "*AVR-X1300W", "*AVR-S920W", "*AVR-X2300W", "*NR1607", "*SR5011", "Denon AVR-S730H", "Denon AVR-X1400H", "Denon AVR-S930H", "Denon AVR-X2400H",
                "Marantz NR1608", "Marantz SR5012", "Denon AVR-S740H", "Denon AVR-S940H", "Denon AVR-X1500H", "Denon AVR-X2500H", "Marantz NR1609", "Marantz SR5013", "Denon AVR-S750H", "Denon AVR-S950H",
                "Denon AVR-X1600H", "Denon AVR-X2600H", "Marantz NR1710", "Marantz SR5014", "Denon AVR-S960H", "Denon AVR-X2700H", "Marantz NR1711", "Marantz SR5015", "Denon AVR-S760H", "Denon AVR-X1700H",
                "Denon AVR-S970H", "Denon AVR-X2800H", "Marantz CINEMA 70s", "Marantz CINEMA 60", "Denon AVR-S770H", "Denon AVR-X1800H", "Denon AVC-X2850H", "Denon AVR-S980H", "Denon AVR-X2900H","Marantz CINEMA 70s SERIES 2","Marantz CINEMA 60 SERIES 2"
        };
        for (int i = 0; i < audioModelList.length; i++) {
            if (MultEqApplication.selectedMultEqData.getTargetModelName().equalsIgnoreCase(audioModelList[i])) {
                return getResources().getString(R.string.measurement_yes);
            }
        }
        return swStatus;
    }

    /**
     * A linear search comparing pair names with equals; it returns on the first match.
     */
    public boolean isChannelPairExistInList(ArrayList<ConfigCrossoverItem> arrayList, String toSearch) {
        boolean exists = false;
        for (ConfigCrossoverItem item : arrayList) {
            if (item.getChannelPairName().equals(toSearch)) {
                return true;
            }
        }
        return exists;
    }

    /**
     * Switches the title bar buttons and the title text, sets the shared edit flag, and locks the
     * unit control while editing. Both adapters are told to redraw so that their rows follow the
     * new mode.
     */
    void setEditMode(boolean bEdit) {
        if (bEdit) {
            mEditButton.setVisibility(View.GONE);
            mRevertButton.setVisibility(View.VISIBLE);
            iSEditModeActive = true;
            mButtons.setEnabled(false);
            if (null != mConfigurationCrossoverAdapter) {
                // On entering edit mode, updateRowItemCondition is called for every crossover row
                // before the adapters are told to redraw.
                for (int i = 0; i < mConfigurationCrossoverAdapter.lstItems.size(); i++) {
                    mConfigurationCrossoverAdapter.updateRowItemCondition(i);
                }

            }
            if (null != mDistanceLevelAdapter) {
                mDistanceLevelAdapter.notifyDataSetChanged();
            }
            if (null != mConfigurationCrossoverAdapter) {
                mConfigurationCrossoverAdapter.notifyDataSetChanged();
            }
            // Focus is cleared when editing starts, so no field keeps stale focus from before the
            // mode change.
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        } else {
            mEditButton.setVisibility(View.VISIBLE);
            mRevertButton.setVisibility(View.GONE);
            iSEditModeActive = false;
            mButtons.setEnabled(true);
            if (null != mDistanceLevelAdapter) {
                mDistanceLevelAdapter.notifyDataSetChanged();
            }
            if (null != mConfigurationCrossoverAdapter) {
                mConfigurationCrossoverAdapter.notifyDataSetChanged();
            }
        }

        if (getSupportActionBar() != null) {
            FontFitTextView textView = ((FontFitTextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text_tv));
            textView.setText(bEdit ? getResources().getString(R.string.title_speaker_detection_result_edit) : getResources().getString(R.string.title_speaker_detection_result));
        }
    }


    @Override
    protected void onPause() {
        // Leaving the screen always ends edit mode without saving. Because the flag is false, the
        // next load reads stored values rather than pending ones.
        setEditMode(false);
        super.onPause();
    }

    /**
     * The older or newer constant is chosen by the target model name of the selected data on every
     * call, so that data must not be null when this runs.
     */
    public float convertMeterToFeet(float meter){
        if(Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName()))
            return (float) (meter * METERTOTFEETCONSTANT);
        else
            return (float) (meter * METERTOTFEETCONSTANT_NEW);
    }

    public float convertFeetToMeter(float feet){
        float result = 0.0f;
        if(Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName())){
            // Results are rounded half-up to two decimals. For older models 10 ft gives 3.00 m,
            // and for newer models 10 ft gives 3.048, which rounds to 3.05 m.
            result = round((float) (feet * FEETTOMETERCONSTANT), 2);
        }else {
            result = round((float) (feet * FEETTOMETERCONSTANT_NEW), 2);
            // Under the newer constant, a feet value that rounds to 59.1 (59.1 × 0.3048 = 18.01)
            // is pinned to exactly 18.0 m, which keeps the 59.1 ft cap and the 18 m cap in step.
            if (!Utility.isOldModelAVRForDistanceConversion(MultEqApplication.selectedMultEqData.getTargetModelName()) && 591 == Math.round(feet * 10)) {
                result = 18.0f;
            }
        }
        return result;
    }

    /**
     * Rounds half-up by building a BigDecimal from the float's exact binary value. A negative
     * place count throws. Inputs that BigDecimal rejects, such as NaN or infinity, return 0
     * instead of throwing.
     */
    private float round(float d, int decimalPlace) {
        if (decimalPlace < 0)
            throw new IllegalArgumentException();

        BigDecimal bd = null;
        try {
            bd = new BigDecimal(d);
            bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
            return bd.floatValue();
        }catch(Exception e){
            return 0;
        }
    }

    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // The help overlay is dismissed with the screen so its window does not leak.
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        }
        super.onDestroy();
    }
}
