/*
 * Runs manual subwoofer level matching as one page of the speaker configuration pager, one
 * calibration-enabled subwoofer at a time. When the page becomes visible, fragmentUiUpdate stops
 * any match still running, rebinds the activity's action bar buttons, shows the prompt for the
 * current subwoofer and starts matching 2 seconds later. The device then reports volumes through a
 * listener, and each report moves the icon on the volume bar. Next advances the static
 * selectedSubwooferIndex and the pager page, and leaves the subwoofer pages after the last one.
 * The fragment shares static state with SpeakerConfigurationActivity (mSelectedDmDevice,
 * mErrorDialog) and each error dialog replaces the one shown before it.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.model.CustomDimension;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSubwooferLevelMatchingErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.StartSwLevelMatchingListener;
import com.zendanor.dmaudysseylibrary.StopSwLevelMatchingListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Which subwoofer a page measures comes from the static selectedSubwooferIndex, not from instance
 * state, so every instance of this class reads and advances the same selection.
 */
public class SpeakerConfSubwooferManualAdjustFragment extends Fragment {


    /**
     * Pager positions of the subwoofer adjust pages; the Next handler maps subwoofer index 1, 2
     * and 3 to SecondIndex, ThirdIndex and FourthIndex.
     */
    public static final int FirstIndex = 8;
    public static final int SecondIndex = 9;
    public static final int ThirdIndex = 10;
    public static final int FourthIndex = 11;

    private View mFragmentView;
    private TransparentButton mCancelButton, mNextDoneButton;
    private Context mContext;
    private ViewPager mViewPager;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;

    /**
     * Zero-based position in the list built by getCalibrationEnabledSubwoofers; Next increments it
     * while it is below size - 1, and it is static, so its value outlives any one fragment
     * instance.
     */
    public static int selectedSubwooferIndex;
    /**
     * fragmentVisible records that the page became visible before it was resumed, so onCreateView
     * runs fragmentUiUpdate later; fragmentResume marks that setUserVisibleHint already ran it;
     * fragmentOnCreated marks that the page has been shown at least once, which gates the leave
     * handling.
     */
    private boolean fragmentResume = false, fragmentVisible = false, fragmentOnCreated = false;
    private FirebaseUtility firebaseUtility;

    /**
     * Static flag that only this class reads here; it sets the final visibility of the root view
     * in onCreateView and setUserVisibleHint.
     */
    public static boolean isFragmentVisible;

    /**
     * Set true by the first volume notification without error, and false when a stop reports no
     * error; while true, fragmentUiUpdate and leaving the page issue a stop.
     */
    boolean isSubwooferLevelMatchingStarted = false;

    /**
     * Takes no arguments; every input comes from static state on SpeakerConfigurationActivity and
     * this class.
     */
    public static SpeakerConfSubwooferManualAdjustFragment newInstance() {

        SpeakerConfSubwooferManualAdjustFragment lSubwooferSettingFragmentInstance = new SpeakerConfSubwooferManualAdjustFragment();
        return lSubwooferSettingFragmentInstance;

    }

    /**
     * Casts the host activity and its application, so a host other than
     * SpeakerConfigurationActivity, or an application other than MultEqApplication, throws
     * ClassCastException here. firebaseUtility is built once and used by the Next click to log an
     * event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) this.getActivity();
        MultEqApplication application = (MultEqApplication) getActivity().getApplication();
        firebaseUtility = new FirebaseUtility(application.getDefaultTracker());

    }

    /**
     * Inflates the page and draws the volume bar at its floor. If visibility arrived before this
     * view existed, the deferred fragmentUiUpdate runs from here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(com.zendanor.AudysseyMultEq.R.layout.speaker_conf_subwoofer_adjust_fragment, container, false);

        if (getCalibrationEnabledSubwoofers().size() > 0) {
            // 0 is clamped to 50 in updateVolumeBar, which puts the icon at the left edge of the
            // bar.
            updateVolumeBar(0);
            // The page was made visible before it was resumed, so setUserVisibleHint skipped the
            // update and left fragmentVisible set for this point.
            if(!fragmentResume && fragmentVisible) {
                fragmentUiUpdate();
            }

            mFragmentView.setVisibility(View.VISIBLE);

        }
        else{
            mFragmentView.setVisibility(View.INVISIBLE);

        }

        // Whatever the branch above chose, this static flag sets the final visibility of the page.
        if(isFragmentVisible) {
            mFragmentView.setVisibility(View.VISIBLE);
        }else {
            mFragmentView.setVisibility(View.INVISIBLE);
        }

        return mFragmentView;

    }

    /**
     * Positions the volume icon and the green target band at the next draw, because view widths
     * are zero until layout. The bar maps volumes 50 to 100 linearly onto its width. The band
     * starts at 44% and spans 12%, which covers volumes 72 to 78 (44 / 2 + 50 = 72, 56 / 2 + 50 =
     * 78), the same range that startSubwooferLevelMatching logs. All math is integer, so pixel
     * positions are truncated.
     */
    private void updateVolumeBar(final int volumeIn) {

        final RelativeLayout volumeBar = (RelativeLayout) mFragmentView.findViewById(R.id.rl_volume_bar);
        volumeBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run once; left in place, it would
                // reposition the views on every draw.
                volumeBar.getViewTreeObserver().removeOnPreDrawListener(this);
                final LinearLayout volumeGreenRegion = (LinearLayout) mFragmentView.findViewById(R.id.ll_volume_bar_green_region);

                //setting width and height
                volumeGreenRegion.getLayoutParams().width = (volumeBar.getWidth() * 12) / 100;
                volumeGreenRegion.getLayoutParams().height = volumeBar.getHeight();

                //setting x position
                volumeGreenRegion.setX((volumeBar.getWidth() * 44) / 100);
                volumeGreenRegion.requestLayout();

                final ImageView subwooferVolumeIcon = (ImageView) mFragmentView.findViewById(R.id.iv_subwoofer_volume_icon);

                // Clamps to [50, 100]; below 50 the icon would get a negative x, and above 100 it
                // would start past the bar.
                int volume = volumeIn;
                if (volume <= 50)
                    volume = 50;
                if (volume >= 100)
                    volume = 100;
                // Example with a 1000 px bar: volume 75 gives (75 - 50) * 2 = 50, so x = 1000 * 50
                // / 100 = 500, the middle; volume 50 gives 0.
                int x = (volumeBar.getWidth() * ((volume - 50) * 2)) / 100;
                int width = subwooferVolumeIcon.getWidth();
                // Before the icon has been measured its width is 0, so a 100 px width is assumed
                // for the edge check.
                if (width <= 0)
                    width = 100;
                // Keeps the icon at the right end near the top: with a 1000 px bar and a 100 px
                // icon, volume 100 gives x = 1000, and 1000 + 50 >= 1000, so the icon is placed at
                // 900 instead.
                if (x + (width / 2) >= volumeBar.getWidth()) {
                    subwooferVolumeIcon.setX(volumeBar.getWidth() - width);
                } else {
                    subwooferVolumeIcon.setX(x);
                }
                subwooferVolumeIcon.requestLayout();
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
        // The listener runs once and removes itself, so a layout pass is asked for to draw this volume.
        volumeBar.requestLayout();

    }

    /**
     * Receives page visibility changes and does nothing when no subwoofer is enabled for
     * calibration. The work is posted to the main looper, so it runs after this call returns.
     * Visible and resumed runs fragmentUiUpdate at once. Visible but not yet resumed leaves the
     * update to onCreateView. Hidden after having been shown may stop a running match.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        LogUtil.i("setUserVisibleHint in SpeakerConfSpeakerCalibrationFragment");

        if (getCalibrationEnabledSubwoofers().size() > 0) {

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                // mFragmentView is still null when the hint arrives before onCreateView.
                if(mFragmentView != null) {
                    if (isFragmentVisible) {
                        mFragmentView.setVisibility(View.VISIBLE);
                    } else {
                        mFragmentView.setVisibility(View.INVISIBLE);
                    }
                }

                // isResumed is read inside the posted runnable, so it reflects the state when the
                // runnable runs, not when the hint arrived.
                if (isVisibleToUser && isResumed()) {
                    fragmentResume = true;
                    fragmentVisible = false;
                    fragmentOnCreated = true;
                    fragmentUiUpdate();
                } else if (isVisibleToUser) {
                    fragmentResume = false;
                    fragmentVisible = true;
                    fragmentOnCreated = true;
                }
                if (!isVisibleToUser && fragmentOnCreated) {
                    fragmentVisible = false;
                    fragmentResume = false;

                    LogUtil.i("Leaving SpeakerConfSubwooferManualAdjust>>" + selectedSubwooferIndex + ">>>isSubwooferLevelMatchingStarted>>" + isSubwooferLevelMatchingStarted);


                    // A stop is sent only while the index is below the last position: with two
                    // enabled subwoofers, index 0 passes (1 > 0) and index 1 does not.
                    if (isSubwooferLevelMatchingStarted && (getCalibrationEnabledSubwoofers().size() - 1 > selectedSubwooferIndex)) {
                        StopSubwooferLevelMatchingTask subwooferLevelMatchingTask = new StopSubwooferLevelMatchingTask();
                        subwooferLevelMatchingTask.execute();
                    }

                }
                }
            });
        }
    }

    /**
     * Prepares the page each time it becomes the visible one. It stops a match left running and
     * rebinds the activity's shared action bar buttons; setOnClickListener replaces whatever
     * listener was set on them before. Then it shows the prompt for the selected subwoofer and
     * schedules the start of level matching.
     */
    public void fragmentUiUpdate() {

        // The stop runs on its own thread and is not awaited; the new start below is scheduled 2
        // seconds later.
        if (isSubwooferLevelMatchingStarted) {
            StopSubwooferLevelMatchingTask subwooferLevelMatchingTask = new StopSubwooferLevelMatchingTask();
            subwooferLevelMatchingTask.execute();
        }
        // Swiping is unblocked here and again on the first volume notification of the new match.
        SpeakerConfigurationActivity.unblockViewPagerSwipe();

        // Resetting the subwoofer auto level check status
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[0] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[1] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[2] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[3] = -1;

        {

            // Get the custom view of the ActionBar
            View mCustomView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
            mCancelButton = (TransparentButton) mCustomView.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = (TransparentButton) mCustomView.findViewById(R.id.spkr_conf_next_done_button);

            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
            mCancelButton.setText(getResources().getString(R.string.spkr_conf_cancel));

            // The pager belongs to the activity; the Next handler and the no-microphone dialog
            // navigate through it.
            mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

            // Perform a click event on the ActionBar cancel button
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    objSpeakerConfigurationActivity.activityConfirmAndClose();
                }
            });

            // Perform a click event on the ActionBar next button
            mNextDoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Logs the Next tap as an event tagged with the device model name and MAC
                    // address before navigating.
                    String buildingModelName = SpeakerConfigurationActivity.mSelectedDmDevice.getModelName();
                    String macAddress = SpeakerConfigurationActivity.mSelectedDmDevice.macAddress();
                    CustomDimension customDimension = new CustomDimension(buildingModelName, macAddress);
                    firebaseUtility.updateEventToFirebaseTrackerMeasureRoomSubWooferLevelMatchwithCustomDimension(customDimension);

                    LogUtil.i("DMS-99292>>startSubwooferLevelMatching>aaa>" + selectedSubwooferIndex);
                    // The button is shared by all pages; it is enabled again by fragmentUiUpdate
                    // and by a volume notification that finds it disabled.
                    mNextDoneButton.setEnabled(false);
                    // On the last enabled subwoofer, Next moves to pager position 12; otherwise it
                    // advances the index and shows the page for it. Example with three enabled:
                    // from index 0 Next sets 1 and shows SecondIndex (9); from index 2 Next shows
                    // position 12.
                    if((selectedSubwooferIndex) == getCalibrationEnabledSubwoofers().size() - 1)
                    {
                        mViewPager.setCurrentItem(12);
                    }
                    else {
                        LogUtil.i("DMS-99292>>startSubwooferLevelMatching>bbb>" + selectedSubwooferIndex);

                        if (selectedSubwooferIndex < getCalibrationEnabledSubwoofers().size() - 1) {
                            selectedSubwooferIndex += 1;
                        }
                        LogUtil.i("DMS-99292>>startSubwooferLevelMatching>ccc>" + selectedSubwooferIndex);
                        LogUtil.i("DMS-99292>>mNextDoneButton>>" + selectedSubwooferIndex + "@@@@@" + getCalibrationEnabledSubwoofers().size());


                        // Incrementing a non-negative index never gives 0 here, so there is no
                        // branch for FirstIndex.
                        if (selectedSubwooferIndex == 1) {

                            mViewPager.setCurrentItem(SecondIndex);
                        } else if (selectedSubwooferIndex == 2) {
                            mViewPager.setCurrentItem(ThirdIndex);
                        } else if (selectedSubwooferIndex == 3) {
                            mViewPager.setCurrentItem(FourthIndex);
                        }


                    }

                }
            });




        }


        // runOnUiThread runs the action at once when called on the main thread, as it is from
        // onCreateView and from the runnable posted in setUserVisibleHint.
        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNextDoneButton.setEnabled(true);
            }
        });

        // With no enabled subwoofer, no prompt is set and no match is started.
        if (getCalibrationEnabledSubwoofers().size() > 0) {

            final TextView tvSpeakerCalibrationMessage = (TextView) mFragmentView.findViewById(R.id.tv_speaker_calibration_msg);
            LogUtil.i("getCalibrationEnabledSubwoofers>>" + selectedSubwooferIndex);
            tvSpeakerCalibrationMessage.setText(getMessageString());
            // new Handler() uses the calling thread's looper; after 2 seconds the start reads
            // whatever selectedSubwooferIndex holds at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(":started:");
                    LogUtil.i("DMS-99292>>startSubwooferLevelMatching>ddd>" + selectedSubwooferIndex);

                    startSubwooferLevelMatching();

                }
            }, 2000);

        }

    }

    /**
     * Chooses the prompt for selectedSubwooferIndex. In any mode other than EnSWMode_Directional
     * the text is numbered, and the unnumbered text is used when only one subwoofer is enabled. In
     * directional mode, a position name picked by layout and index fills the argument of the
     * speaker_configuration_subwoofer_drc_adjust text. For example, FlFrRlRr gives left front,
     * right front, left rear and right rear for indexes 0 to 3. A combination with no case, such
     * as index 2 on LeftRight, returns the empty string.
     */
    private String getMessageString() {
        String messageString = "";
        if (!SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode().equals(EnSWMode.EnSWMode_Directional)) {
            switch (selectedSubwooferIndex) {
                case 0:
                    if (1 == getCalibrationEnabledSubwoofers().size()) {
                        messageString = getResources().getString(com.zendanor.AudysseyMultEq.R.string.speaker_configuration_subwoofer_adjust);
                    } else {

                        messageString = getResources().getString(com.zendanor.AudysseyMultEq.R.string.speaker_configuration_subwoofer_1_adjust);
                    }
                    break;
                case 1:
                    messageString = getResources().getString(com.zendanor.AudysseyMultEq.R.string.speaker_configuration_subwoofer_2_adjust);
                    break;
                case 2:
                    messageString = getResources().getString(com.zendanor.AudysseyMultEq.R.string.speaker_configuration_subwoofer_3_adjust);
                    break;
                case 3:
                    messageString = getResources().getString(com.zendanor.AudysseyMultEq.R.string.speaker_configuration_subwoofer_4_adjust);
                    break;
            }
        } else {
            switch (selectedSubwooferIndex) {
                case 0:
                    switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {
                        case EnSWLayout_LeftRight:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.left_subwoofer));
                            break;
                        case EnSWLayout_FrontRear:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.front_subwoofer));
                            break;
                        case EnSWLayout_FlFrRlRr:
                        case EnSWLayout_FlFrRear:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.left_front_subwoofer));
                            break;
                    }
                    break;
                case 1:
                    switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {

                        case EnSWLayout_LeftRight:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.right_subwoofer));
                            break;
                        case EnSWLayout_FrontRear:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.rear_subwoofer));
                            break;
                        case EnSWLayout_FlFrRlRr:
                        case EnSWLayout_FlFrRear:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.right_front_subwoofer));
                            break;
                    }

                    break;
                case 2:
                    switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {

                        case EnSWLayout_FlFrRear:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.rear_subwoofer));

                            break;
                        case EnSWLayout_FlFrRlRr:
                            messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.left_rear_subwoofer));
                            break;
                    }

                    break;
                case 3:
                    messageString = String.format(getResources().getString(R.string.speaker_configuration_subwoofer_drc_adjust), getResources().getString(R.string.right_rear_subwoofer));
                    break;
            }


        }

        return messageString;
    }

    /**
     * Builds a new list on each call, so changes to skip flags are seen. The list holds the
     * channel types that Utility.isSubwoofer accepts and that are not marked to skip measurement,
     * kept in the order of getMeasurementChannels. selectedSubwooferIndex indexes into that order.
     * With no selected device the list is empty.
     */
    private ArrayList<EnChannelType> getCalibrationEnabledSubwoofers() {
        ArrayList<EnChannelType> subwooferList = new ArrayList<EnChannelType>();

        if (SpeakerConfigurationActivity.mSelectedDmDevice != null) {
            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if (Utility.isSubwoofer(channel.getChannelType())) {

                    if (!channel.isSkipMeasurement()) {

                        subwooferList.add(channel.getChannelType());
                    }

                }
            }

        }
        return subwooferList;
    }


    /**
     * Asks the device to run level matching for selectedSubwooferIndex; the listener then receives
     * either a volume or an error code. UI changes inside the listener go through runOnUiThread.
     * Every notification re-enables Next and swiping if Next is disabled. A null code is a live
     * reading that sets the started flag and moves the icon. Other codes stop the match and show
     * the dialog for that code; the headphone code is only logged.
     */
    private void startSubwooferLevelMatching() {


        // The dialog is posted to the UI thread; its Retry button runs this method again after a
        // microphone status check.
        if (!SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged()) {
            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoMicrophoneDetectedDialog();

                }
            });
        }

        // Holds the readings of this one start call; each call gets a new list, and only its last
        // entry is read.
        final ArrayList<Float> subWooferVolumeList = new ArrayList<>();
        LogUtil.i("startSubwooferLevelMatching list size>>" + subWooferVolumeList.size());

        try {
            SpeakerConfigurationActivity.mSelectedDmDevice.startSubwooferLevelMatching(selectedSubwooferIndex, new StartSwLevelMatchingListener() {
                @Override
                public void onNotify(float volume, EnSubwooferLevelMatchingErrorCode errorCode) {
                    LogUtil.i("Subwoofer level matching  Value>>" + volume);
                    LogUtil.i("Subwoofer level matching  Error>>" + errorCode);

                    objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity() is null once the fragment is detached; the isEnabled
                            // check limits this to times when the button is disabled, such as
                            // after a Next tap.
                            if (getActivity() != null && !mNextDoneButton.isEnabled()) {
                                mNextDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));

                                mNextDoneButton.setEnabled(true);
                                SpeakerConfigurationActivity.unblockViewPagerSwipe();

                            }
                        }
                    });

                    if (errorCode != null) {
                        // The stop is requested before the dialog; isSubwooferLevelMatchingStarted
                        // is cleared only if that stop reports no error code.
                        stopSubwooferLevelMatching();
                        if (errorCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingError) {
                            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showStartSubwooferLevelMatchingErrorDialog();
                                }
                            });
                        } else if (errorCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_GetSubwooferLevelError) {

                            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showGetSubwooferLevelErrorDialog();
                                }
                            });

                        } else if (errorCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError) {
                            LogUtil.i("DMS-46349>>subwoofer#EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError>");

                            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoMicrophoneDetectedDialog();

                                }
                            });


                        } else if (errorCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError) {
                            LogUtil.i("DMS-46349>>subwoofer#EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError>");

                        }

                    } else {
                        // A reading without error marks matching as running, so leaving the page
                        // or entering it again sends a stop.
                        isSubwooferLevelMatchingStarted = true;

                        subWooferVolumeList.add(volume);
                        // The cast truncates: 72.9 becomes 72.
                        int volumeInt = (int) volume;


                        updateVolumeBar(volumeInt);
                        // 72 to 78 inclusive is the green band drawn by updateVolumeBar; for
                        // example 78.0 is logged and 78.1 is not.
                        if (subWooferVolumeList.get(subWooferVolumeList.size() - 1) >= 72f && subWooferVolumeList.get(subWooferVolumeList.size() - 1) <= (73f + 5f))
                            LogUtil.d(volumeInt + " dB");
                    }
                }
            });
        } catch (Exception e) {
            // A start that throws is only logged; no dialog is shown and the started flag keeps
            // its value.
            LogUtil.e(e.toString());
        }

    }


    /**
     * Shows the no-microphone dialog with cancel and retry buttons.
     */
    private void showNoMicrophoneDetectedDialog() {
        // Only one error dialog is kept on screen: the activity's static mErrorDialog is dismissed
        // here and later replaced by the new one.
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }


        // mContext is cleared in onDetach, so a detached fragment shows no new dialog, though the
        // old one has already been dismissed above.
        if (mContext == null) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView myMsg = new TextView(objSpeakerConfigurationActivity);
        myMsg.setText(R.string.error_dialog_msg_title_microphone_detected);
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.BLACK);
        myMsg.setTextSize(20);
        // setCancelable(false) forces a choice between two buttons. The positive button, labelled
        // with btn_txt_cancel, moves the pager to position 6. The negative Retry button starts a
        // microphone and headphone status check and tries the match again 2 seconds later.
        alertBuilder.setCustomTitle(myMsg).setMessage(R.string.error_dialog_msg_content_microphone_detected).setCancelable(false).setPositiveButton(getResources()
                .getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                mViewPager.setCurrentItem(6);
            }
        }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No listener is passed, so the check's result is not handled here; the retry
                // re-reads isMicPlugged after the delay.
                SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
                // Wait for sometime for mic status check to happen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSubwooferLevelMatching();
                    }
                }, 2000);
            }
        });

        // show() returns the dialog, which is stored so that the next error dialog from any caller
        // can dismiss it.
        SpeakerConfigurationActivity.mErrorDialog = alertBuilder.show();
    }


    /**
     * Runs stopSubwooferLevelMatching off the calling thread on a new single-thread executor for
     * each execute call. shutdown lets the submitted task finish and then ends the thread. Callers
     * do not wait for the stop to complete.
     */
    class StopSubwooferLevelMatchingTask {

        public void execute() {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {

                     doInBackground();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
            executor.shutdown();

        }

        private void doInBackground() {
            stopSubwooferLevelMatching();

        }


    }


    /**
     * Asks the device to stop the current match; the outcome arrives through the listener. A null
     * error code clears isSubwooferLevelMatchingStarted. StopLevelMatchingError shows the dialog
     * with code 3, and any other code is only logged; isStopSuccess is not read.
     */
    private void stopSubwooferLevelMatching() {
        LogUtil.i("before stopSubwooferLevelMatching>>");


        SpeakerConfigurationActivity.mSelectedDmDevice.stopSubwooferLevelMatching(new StopSwLevelMatchingListener() {
            @Override
            public void onNotify(boolean isStopSuccess, EnSubwooferLevelMatchingErrorCode errorCode) {
                LogUtil.i("stopSubwooferLevelMatching>>" + errorCode);

                if (errorCode != null) {

                    if (errorCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StopLevelMatchingError) {
                        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showStopSubwooferLevelMatchingErrorDialog();
                            }
                        });
                    }


                } else {
                    isSubwooferLevelMatchingStarted = false;


                    LogUtil.i("SubwooferLevelMatching is stopped inside Manual Adjust");

                }

            }
        });
    }
    /**
     * mContext serves as the attachment check in showNoMicrophoneDetectedDialog and
     * showStartSubwooferLevelMatchingErrorDialog.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;

    }

    /**
     * Shown when the device reports that starting level matching failed. OK finishes the whole
     * activity, and there is no other button.
     */
    private void showStartSubwooferLevelMatchingErrorDialog() {
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }

        // fragment is detached
        if (mContext == null) {
            return;
        }


        // The code is appended to the title in parentheses, giving "<title> (1)"; the other two
        // dialogs use 2 and 3 the same way.
        String errorCode = String.valueOf(1);


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView myMsg = new TextView(objSpeakerConfigurationActivity.getApplicationContext());
        myMsg.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error)
                .concat(" (" + errorCode + ")"));
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.BLACK);
        myMsg.setTextSize(20);
        alertBuilder.setCustomTitle(myMsg).setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false).setPositiveButton(getResources()
                .getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                objSpeakerConfigurationActivity.finish();
            }
        });

        SpeakerConfigurationActivity.mErrorDialog = alertBuilder.show();
    }


    /**
     * Shown when reading the subwoofer level fails, with code 2. Attachment is checked through
     * getActivity() here rather than mContext.
     */
    private void showGetSubwooferLevelErrorDialog() {
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }

        // fragment is detached
        if (getActivity() == null) {
            return;
        }

        String errorCode = String.valueOf(2);


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView myMsg = new TextView(objSpeakerConfigurationActivity.getApplicationContext());
        myMsg.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error)
                .concat(" (" + errorCode + ")"));
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.BLACK);
        myMsg.setTextSize(20);
        alertBuilder.setCustomTitle(myMsg).setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false).setPositiveButton(getResources()
                .getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                objSpeakerConfigurationActivity.finish();
            }
        });

        SpeakerConfigurationActivity.mErrorDialog = alertBuilder.show();
    }

    /**
     * Shown from the stop listener when stopping fails, with code 3; OK finishes the activity as
     * in the other communication dialogs.
     */
    private void showStopSubwooferLevelMatchingErrorDialog() {
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }

        // fragment is detached
        if (getActivity() == null) {
            return;
        }

        String errorCode = String.valueOf(3);


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView myMsg = new TextView(objSpeakerConfigurationActivity.getApplicationContext());
        myMsg.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error)
                .concat(" (" + errorCode + ")"));
        myMsg.setPadding(10, 10, 10, 10);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(Color.BLACK);
        myMsg.setTextSize(20);
        alertBuilder.setCustomTitle(myMsg).setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false).setPositiveButton(getResources()
                .getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                objSpeakerConfigurationActivity.finish();
            }
        });

        SpeakerConfigurationActivity.mErrorDialog = alertBuilder.show();
    }

}
