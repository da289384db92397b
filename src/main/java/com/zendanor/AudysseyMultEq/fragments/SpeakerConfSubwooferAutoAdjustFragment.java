/*
 * Drives one page of the speaker setup pager that measures each calibrated subwoofer's level
 * automatically, one after another, and then sends the user on to a results or manual-adjust page.
 * When the page becomes visible, fragmentUiUpdate takes the action bar buttons and checks for a
 * microphone and for headphones. It then schedules SubwooferVolumeCheckTask, which calls
 * startSubwooferLevelMatching. That method highlights the current subwoofer and starts a
 * five-second timer; once the timer clears the shared started flag, the next reading stops the
 * device, is scored, and either restarts the method for the next subwoofer or moves the pager. The
 * static index and status array carry progress between these calls. roomDimension, filled by a
 * pre-draw listener, scales where setSpeaker and setObject place the room images.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.RegularTextView;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.EnSubwooferLevelMatchingErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.StartSwLevelMatchingListener;
import com.zendanor.dmaudysseylibrary.StopSwLevelMatchingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Must be hosted by SpeakerConfigurationActivity, which onCreate casts to and which supplies the
 * selected device, the shared error dialog and the pager swipe controls.
 */
public class SpeakerConfSubwooferAutoAdjustFragment extends Fragment {

    /**
     * Pager position of this page, used as the base for navigation: Index - 1 = 6 when the
     * microphone dialog is cancelled, Index + 1 = 8 when any subwoofer falls outside the range,
     * and Index + 5 = 12 when none does.
     */
    public static final int Index = 7;
    /**
     * Length of each subwoofer's measurement in seconds; the timer in startSubwooferLevelMatching
     * multiplies it to 5000 ms.
     */
    private final int SUBWOOFER_LEVEL_CHECK_TIME = 5;
    /**
     * Sentinel meaning the main text colour was never loaded; enableNextButton then leaves the
     * button's text colour unchanged.
     */
    private static final int INVALID_COLOUR = -1;
    /**
     * Static, so it is shared by every instance and by the device callbacks. It indexes the list
     * from getCalibrationEnabledSubwoofers and is passed as the device's subwoofer index. It is
     * reset to 0 in newInstance, in fragmentUiUpdate and after a failed run.
     */
    public static int selectedSubwooferIndex = 0;
    /**
     * One slot per subwoofer position, at most four: -1 untested, 1 when the last reading fell
     * within 72 to 78, 0 otherwise. The all-pass check only looks for 0, so slots still at -1
     * count as passing.
     */
    public static int[] subwooferAutoLevelCheckStatus = {-1, -1, -1, -1};
    private int mMainTextColor = INVALID_COLOUR;
    private Context mContext;
    /**
     * These three flags are set by setUserVisibleHint. fragmentVisible true with fragmentResume
     * false means the page became visible before its view existed, so onCreateView must run
     * fragmentUiUpdate itself.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    /**
     * Volatile because the UI thread writes it (timer finish, stop callback) while executor
     * threads read it in the level-reading callback to decide when to stop.
     */
    private volatile boolean isSubwooferLevelMatchingStarted = false;
    private View mFragmentView;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    private TransparentButton mCancelButton;
    private TransparentButton mNextDoneButton;
    private ViewPager mViewPager;
    /**
     * Room drawing size in pixels as [height, width]. It starts at [0, 0], so initSpeakerView
     * places nothing directly until the pre-draw listener has measured the layout.
     */
    final ArrayList<Integer> roomDimension = new ArrayList<Integer>() {{
        add(0);
        add(0);
    }};
    /**
     * Counts speaker placements made by the pre-draw listener. It grows by the channel count on
     * each pass and is reset whenever initSpeakerView is called.
     */
    private static int preDrawListenerRemoveCount = 0;

    public SpeakerConfSubwooferAutoAdjustFragment() {

    }

    /**
     * Starts the next measurement sequence from the first subwoofer.
     */
    public static SpeakerConfSubwooferAutoAdjustFragment newInstance() {
        SpeakerConfSubwooferAutoAdjustFragment fragment = new SpeakerConfSubwooferAutoAdjustFragment();
        selectedSubwooferIndex=0;
        return fragment;
    }

    /**
     * Detaches a global layout listener so it fires only once.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for dialogs, runOnUiThread and the action bar; the cast fails if the fragment is
        // hosted by any other activity.
        objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
        Context context = getContext();
        if(context!=null) {
            // Loaded once here and applied by enableNextButton when it restores the Next button
            // from its disabled grey.
            mMainTextColor = ContextCompat.getColor(context, R.color.main_text_color);
            LogUtil.i("context............"+context);
        }
    }


    /**
     * Returns null when index is past the end of the calibrated list, e.g. index 1 with only one
     * subwoofer. The list is rebuilt on each call.
     */
    private EnChannelType getSubwoofer(int index) {
        EnChannelType enChannelType = null;
        if (getCalibrationEnabledSubwoofers().size() > index)
            enChannelType = getCalibrationEnabledSubwoofers().get(index);
        return enChannelType;
    }

    /**
     * Collects the channel types of subwoofer channels not marked to skip, in the device's channel
     * order. Positions in this list match selectedSubwooferIndex and the index sent to the device.
     * The list is empty when no device is selected.
     */
    private ArrayList<EnChannelType> getCalibrationEnabledSubwoofers() {
        ArrayList<EnChannelType> mCalibrationEnabledSubwoofers = new ArrayList<>();
        if (SpeakerConfigurationActivity.mSelectedDmDevice!=null) {
            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if (Utility.isSubwoofer(channel.getChannelType())
                        && !channel.isSkipMeasurement())
                    mCalibrationEnabledSubwoofers.add(channel.getChannelType());
            }
        }
        return mCalibrationEnabledSubwoofers;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The page shows content only if at least one subwoofer is calibrated.
        // initSpeakerView(null) draws the room with nothing highlighted. If the page was made
        // visible before this view existed, the deferred UI update runs now.
        mFragmentView = inflater.inflate(R.layout.speaker_conf_subwoofer_calibration_fragment, container, false);
        if (getCalibrationEnabledSubwoofers().size() > 0) {
            initSpeakerView(null);
            if (!fragmentResume && fragmentVisible) {
                fragmentUiUpdate();
            }
            mFragmentView.setVisibility(View.VISIBLE);
        } else {
            mFragmentView.setVisibility(View.INVISIBLE);
        }

        return mFragmentView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i("setUserVisibleHint in SpeakerConfSpeakerCalibrationFragment");
        if (getCalibrationEnabledSubwoofers().size() > 0) {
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

                LogUtil.i("Leaving SpeakerConfSubwooferAutoAdjustFragment");
                if (mNextDoneButton != null) {
                    // mNextDoneButton is only set once fragmentUiUpdate has run, so the re-enable
                    // is skipped if this page was never actually shown.
                    objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableNextButton();
                        }
                    });
                }
                if (isSubwooferLevelMatchingStarted)
                    stopSubwooferLevelMatching();
            }
        }
    }


    /**
     * Prepares the page each time it is shown. It takes the Cancel and Next buttons from the
     * activity's action bar, disables Next and pager swiping, and restarts at the first subwoofer.
     * It then either shows a blocking dialog or schedules the measurement.
     */
    public void fragmentUiUpdate() {
        LogUtil.i("subwoofer#Subwoofer Auto CalibrationFragment visible");
        if (getCalibrationEnabledSubwoofers().size() == 0)
            LogUtil.i("No Subwoofer found with Measurement status enabled");

        if (objSpeakerConfigurationActivity.getSupportActionBar() != null) {
            View viewActionBar = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
            mCancelButton = viewActionBar.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = viewActionBar.findViewById(R.id.spkr_conf_next_done_button);
            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
            mCancelButton.setText(getResources().getString(R.string.spkr_conf_cancel));
            mViewPager = objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

            // Cancel hands off to the activity, which confirms and closes the whole setup.
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objSpeakerConfigurationActivity.activityConfirmAndClose();
                }
            });
        }

        // Next does not navigate here. It only stops a running measurement, and
        // stopSubwooferLevelMatching then re-enables the button.
        mNextDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSubwooferLevelMatchingStarted)
                    stopSubwooferLevelMatching();
            }
        });

        // Swiping stays blocked until the last subwoofer has been judged, so the user cannot leave
        // mid-measurement except through Next or Cancel.
        SpeakerConfigurationActivity.blockViewPagerAllSwipe();

        mNextDoneButton.setEnabled(false);
        mNextDoneButton.setTextColor(Color.GRAY);
        selectedSubwooferIndex = 0;
        LogUtil.d("36490#mSelectedDmDevice.isMicPluged()" + SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged());
        LogUtil.d("36490#mSelectedDmDevice.isHPPluged()" + SpeakerConfigurationActivity.mSelectedDmDevice.isHPPlugged());
        // Checks are ordered: a missing microphone is reported first, then a plugged headphone or
        // a connected Bluetooth transmitter. The measurement is scheduled only when neither
        // applies.
        if (getCalibrationEnabledSubwoofers().size() > 0) {
            // show error dialog for microphone & headphone
            if (!SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged())
                showNoMicrophoneDetectedDialog();
            else if (SpeakerConfigurationActivity.mSelectedDmDevice.isHPPlugged() || SpeakerConfigurationActivity.mSelectedDmDevice.isBTTXConnected())
                showHeadPhoneDetectedDialog();
            else {
                // A Handler built without a looper binds to the calling thread, which is the main
                // thread here since this method is reached from view creation and visibility
                // callbacks. The check starts 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SubwooferVolumeCheckTask().execute();
                    }
                }, 1000);

                // Next is enabled at once, but startSubwooferLevelMatching disables and greys it
                // again when its UI part runs, about a second later.
                mNextDoneButton.setEnabled(true);
            }
        }
    }

    /**
     * Runs startSubwooferLevelMatching on a one-off worker thread. That method posts its real work
     * back to the UI thread, so the worker only does the device null check and creates the list.
     * The runnable it posts to the main looper afterwards does nothing.
     */
    class SubwooferVolumeCheckTask {

        public void execute() {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {

                @Override
                public void run() {

                    //Background work here
                    doInBackground();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //UI Thread work here
                        }
                    });
                }
            });
            // shutdown still lets the queued task finish; it only stops the executor taking new
            // work, so its thread ends afterwards.
            executor.shutdown();
        }

        private void doInBackground() {

            //start measurement
            startSubwooferLevelMatching();
        }

    }


    /**
     * Any error dialog already showing through the activity's shared field is dismissed first, so
     * at most one is on screen. The new dialog cannot be dismissed by back or outside taps, and
     * its only button closes the whole activity.
     */
    private void showHeadPhoneDetectedDialog() {
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView title = new TextView(objSpeakerConfigurationActivity);

        title.setText(R.string.error_dialog_msg_title_headphone_detected);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);

        builder.setCustomTitle(title);
        builder.setMessage(R.string.error_dialog_msg_content_headphone_detected)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                objSpeakerConfigurationActivity.activityClose();
                            }
                        });

        SpeakerConfigurationActivity.mErrorDialog = builder.show();
    }


    /**
     * Each call measures the subwoofer at selectedSubwooferIndex. A fresh list and stop flag per
     * call keep readings from an earlier subwoofer out of this one's result.
     */
    private void startSubwooferLevelMatching() {

        if (SpeakerConfigurationActivity.mSelectedDmDevice == null)
            return;
        final List<Float> subWooferVolumeList = Collections.synchronizedList(new ArrayList<Float>());
        final AtomicBoolean isStopRequested = new AtomicBoolean(false);
        LogUtil.i("startSubwooferLevelMatching list size>>"+subWooferVolumeList.size());
        // View changes, the timer and the device call must run on the UI thread; CountDownTimer
        // also needs a looper thread to deliver onFinish.
        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the one-second delay or during the
                // previous subwoofer's run; then this call does nothing.
                if(getActivity()==null || !isAdded())
                    return;
                RegularTextView txtView = mFragmentView.findViewById(R.id.tv_speaker_calibration_msg);
                if (getSubwoofer(selectedSubwooferIndex) != null) {
                    txtView.setText(getCheckingMessage());
                }
                // Passing the current subwoofer type makes its icon blink while every other
                // speaker is drawn plain.
                initSpeakerView(getSubwoofer(selectedSubwooferIndex));
                mNextDoneButton.setEnabled(false);
                mNextDoneButton.setTextColor(Color.GRAY);
                SpeakerConfigurationActivity.blockViewPagerAllSwipe();
                isSubwooferLevelMatchingStarted = true;

                // Measurement lasts 5000 ms with no per-second work. onFinish clears the started
                // flag, and the next reading after that sends the stop; onFinish also redraws the
                // room with nothing highlighted.
                CountDownTimer subwooferLevelCheckTimer = new CountDownTimer(SUBWOOFER_LEVEL_CHECK_TIME * 1000, 1000) {
                    @Override
                    public void onTick(long arg0) {
                    }

                    @Override
                    public void onFinish() {
                        isSubwooferLevelMatchingStarted = false;
                        initSpeakerView(null);
                    }
                }.start();

                try {
                    // The listener is called once per level reading, or with an error code if
                    // matching fails; a non-null error code takes priority over the level.
                    SpeakerConfigurationActivity.mSelectedDmDevice.startSubwooferLevelMatching(selectedSubwooferIndex, new StartSwLevelMatchingListener() {
                        @Override
                        public void onNotify(final float flMeasureLevel, final EnSubwooferLevelMatchingErrorCode enSubwooferLevelMatchingErrorCode) {
                            // Any error stops matching. Only the microphone error shows a dialog,
                            // on the UI thread; the other codes are just logged.
                            if (enSubwooferLevelMatchingErrorCode != null) {
                                stopSubwooferLevelMatching();
                                if (enSubwooferLevelMatchingErrorCode.equals(EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingError)) {
                                    LogUtil.i("subwoofer#enSubwooferLevelMatchingErrorCode>"+enSubwooferLevelMatchingErrorCode);

                                } else if (enSubwooferLevelMatchingErrorCode.equals(EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError)) {//microphone_detected popup
                                    LogUtil.i("DMS-46349>>subwoofer#EnSubwooferLevelMatchingErrorCode_StartLevelMatchingMicError>");
                                    objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoMicrophoneDetectedDialog();
                                        }
                                    });

                                } else if (enSubwooferLevelMatchingErrorCode.equals(EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError)) {
                                    LogUtil.i("DMS-46349>>subwoofer#EnSubwooferLevelMatchingErrorCode_StartLevelMatchingHpError>");
                                }

                            } else {
                                // Each reading is handled on its own single-thread executor. The
                                // list is synchronized because several of these threads may append
                                // at once.
                                final Handler handler = new Handler(Looper.getMainLooper());
                                ExecutorService executor = Executors
                                        .newSingleThreadExecutor();
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.i("Subwoofer auto calibration volume value>>" + flMeasureLevel);
                                        LogUtil.i("size>>"+subWooferVolumeList.size());
                                        subWooferVolumeList.add(flMeasureLevel);

                                        // compareAndSet lets only the first reading after the
                                        // timer ends send the stop; later readings are still
                                        // appended but start nothing more.
                                        if (!isSubwooferLevelMatchingStarted && isStopRequested.compareAndSet(false, true)) {
                                            LogUtil.i("subwoofer#subWooferVolumeList size is "+subWooferVolumeList.size()+" stopping...");
                                            SpeakerConfigurationActivity.mSelectedDmDevice.stopSubwooferLevelMatching(new StopSwLevelMatchingListener() {
                                                @Override
                                                public void onNotify(final boolean isLevelMatchingFinished, final EnSubwooferLevelMatchingErrorCode errorCode) {
                                                    // this is where you would post a
                                                    // message back to the main thread
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LogUtil.i("subwoofer#status>>>"+isLevelMatchingFinished);
                                                            // Judges the last element of the list, which may be
                                                            // newer than the reading that sent the stop if more
                                                            // arrived before this posted runnable ran. Bounds
                                                            // are inclusive: 75.3 gives 1, 78.0 gives 1, 78.1
                                                            // gives 0.
                                                            if (subWooferVolumeList.get(subWooferVolumeList.size()-1) >= 72.0f
                                                                    && subWooferVolumeList.get(subWooferVolumeList.size()-1) <= 78.0f)
                                                                subwooferAutoLevelCheckStatus[selectedSubwooferIndex] = 1;
                                                            else
                                                                subwooferAutoLevelCheckStatus[selectedSubwooferIndex] = 0;
                                                            LogUtil.i("subwoofer#Selected Value>>"+subWooferVolumeList.get(subWooferVolumeList.size()-1));
                                                            // With more subwoofers left, move on and measure the
                                                            // next one. Example with two: after index 0, size 2
                                                            // > 1, so index becomes 1; after index 1, 2 > 2 is
                                                            // false and the results are evaluated.
                                                            if (getCalibrationEnabledSubwoofers().size() > selectedSubwooferIndex + 1) {
                                                                selectedSubwooferIndex++;
                                                                LogUtil.i("subwoofer#Restarting subwoofer level matching:"+selectedSubwooferIndex);
                                                                // Cancelling this run's timer stops an old onFinish
                                                                // from clearing the flag during the next subwoofer's
                                                                // run.
                                                                subwooferLevelCheckTimer.cancel();
                                                                startSubwooferLevelMatching();
                                                            } else if (subwooferAutoLevelCheckStatus[0] != 0
                                                                    && subwooferAutoLevelCheckStatus[1] != 0
                                                                    && subwooferAutoLevelCheckStatus[2] != 0
                                                                    && subwooferAutoLevelCheckStatus[3] != 0) {
                                                                SpeakerConfSubwooferManualAdjustFragment.isFragmentVisible = false;
                                                                mViewPager.setCurrentItem(Index + 5);
                                                            } else {
                                                                LogUtil.i("subwoofer#Stopped SubwooferLevelMatching");
                                                                SpeakerConfSubwooferManualAdjustFragment.isFragmentVisible = true;
                                                                SpeakerConfigurationActivity.unblockViewPagerSwipe();
                                                                enableNextButton();
                                                               LogUtil.i("mNextDoneButton enabled........");
                                                                selectedSubwooferIndex = 0;
                                                                SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 0;
                                                                // This runnable runs on the main looper through the
                                                                // handler, so the current thread already has a
                                                                // looper and prepare is skipped.
                                                                if (Looper.myLooper() == null) {
                                                                    Looper.prepare();
                                                                }
                                                                mViewPager.setCurrentItem(Index + 1);
                                                                SpeakerConfigurationActivity.unblockViewPagerSwipe();
                                                                enableNextButton();
                                                                LogUtil.i("mNextDoneButton enabled........");

                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                                });
                                executor.shutdown();
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception from starting the device call is only logged; the timer started
                    // above still runs and clears the started flag.
                    LogUtil.e("subwoofer#Exception>>"+e.toString());
                }
            }
        });
    }




    /**
     * Builds the prompt shown while a subwoofer is measured, from the sub mode,
     * selectedSubwooferIndex and, in directional mode, the sub layout. Any combination not matched
     * below keeps the generic prompt. Callers reach it only when the calibrated list is non-empty,
     * which also means a device is selected.
     */
    private String getCheckingMessage() {
        String speakerCheckMessage = getResources().getString(R.string.speaker_configuration_checking_subwoofer_vol);
        if (getCalibrationEnabledSubwoofers().size() > 0) {
            if (!SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode().equals(EnSWMode.EnSWMode_Directional)) {
                // Non-directional mode numbers the subwoofers, except that a lone subwoofer gets
                // the generic prompt.
                switch (selectedSubwooferIndex) {
                    /*
                     * Check the 1st subwoofer
                     */
                    case 0:
                        if (1 == getCalibrationEnabledSubwoofers().size()) {
                            speakerCheckMessage = getResources().getString(R.string.speaker_configuration_checking_subwoofer_vol);
                        } else {
                            speakerCheckMessage = getResources().getString(R.string.speaker_configuration_checking_subwoofer_1_vol);
                        }
                        break;
                    /*
                     * Check the 2nd subwoofer
                     */
                    case 1:
                        speakerCheckMessage = getResources()
                                .getString(R.string.speaker_configuration_checking_subwoofer_2_vol);
                        break;
                    /*
                     * Check the 3rd subwoofer
                     */
                    case 2:
                        speakerCheckMessage = getResources()
                                .getString(R.string.speaker_configuration_checking_subwoofer_3_vol);
                        break;
                    /*
                     * Check the 4th subwoofer
                     */
                    case 3:
                        speakerCheckMessage = getResources()
                                .getString(R.string.speaker_configuration_checking_subwoofer_4_vol);
                        break;
                    default:

                        break;
                }
            } else {//check status message for directional
                // Directional mode names positions instead: for example, FrontRear gives front at
                // index 0 and rear at index 1, while FlFrRlRr gives fl, fr, rl and rr for indexes
                // 0 to 3.
                switch (selectedSubwooferIndex) {
                    case 0:
                        switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {
                            case EnSWLayout_LeftRight:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_left_vol);
                                break;
                            case EnSWLayout_FrontRear:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_front_vol);
                                break;
                            case EnSWLayout_FlFrRear:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_fl_vol);
                                break;
                            case EnSWLayout_FlFrRlRr:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_fl_vol);
                                break;
                            default:
                                break;
                        }
                        break;
                    /*
                     * Check the 2nd subwoofer
                     */
                    case 1:
                        switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {
                            case EnSWLayout_LeftRight:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_right_vol);
                                break;
                            case EnSWLayout_FrontRear:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_rear_vol);
                                break;
                            case EnSWLayout_FlFrRear:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_fr_vol);
                                break;
                            case EnSWLayout_FlFrRlRr:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_fr_vol);
                                break;
                            default:
                                break;
                        }
                        break;
                    /*
                     *Check the 3rd subwoofer
                     */
                    case 2:
                        switch (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout()) {
                            case EnSWLayout_FlFrRear:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_rear_vol);
                                break;
                            case EnSWLayout_FlFrRlRr:
                                speakerCheckMessage = getResources()
                                        .getString(R.string.speaker_configuration_checking_subwoofer_rl_vol);
                                break;
                            default:
                                break;
                        }
                        break;
                    /*
                     * Check the 4th subwoofer
                     */
                    case 3:
                        // The fourth position always uses the rear-right prompt, whatever the
                        // layout.
                        speakerCheckMessage = getResources()
                                .getString(R.string.speaker_configuration_checking_subwoofer_rr_vol);
                        break;
                    default:
                        break;
                }
            }
        }
        return speakerCheckMessage;
    }


    /**
     * Sends the stop request from a worker thread and handles the reply on the main looper. Only a
     * finished reply with no error clears the started flag and restores Next's colour; an error
     * reply changes nothing.
     */
    private void stopSubwooferLevelMatching() {

        ExecutorService executor = Executors
                .newSingleThreadExecutor();
        final Handler handler = new Handler(
                Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                SpeakerConfigurationActivity.mSelectedDmDevice.stopSubwooferLevelMatching(new StopSwLevelMatchingListener() {

                    @Override
                    public void onNotify(boolean isLevelMatchingFinished, final EnSubwooferLevelMatchingErrorCode enSubwooferLevelMatchingErrorCode) {

                        // this is where you would post a message back to
                        // the main thread

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // compare error code first
                                if (enSubwooferLevelMatchingErrorCode != null) {
                                    enSubwooferLevelMatchingErrorCode.equals(EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StopLevelMatchingError);
                                } else {
                                    if (isLevelMatchingFinished) {
                                        enableNextButton();
                                        isSubwooferLevelMatchingStarted = false;
                                        LogUtil.i("Stopped SubwooferLevelMatching........");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
        executor.shutdown();

        // Next is re-enabled on the UI thread straight away, before the device answers, but keeps
        // its grey text until the reply restores the colour.
        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNextDoneButton.setEnabled(true);
            }
        });
    }


    /**
     * Exceptions, for example when the button has not been fetched yet, are only logged, so
     * callers on any path can use this without a null check.
     */
    private void enableNextButton() {
        try{
            mNextDoneButton.setEnabled(true);
            if(mMainTextColor!=INVALID_COLOUR){
                mNextDoneButton.setTextColor(mMainTextColor);
            }

        }catch(Exception e){
            LogUtil.e("NextDoneButton update exception");
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used only as a check that the fragment is still attached before building the
        // microphone dialog.
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    /**
     * Replaces any showing error dialog. If the fragment is detached, the old dialog is dismissed
     * and nothing new is shown. The positive button, labelled cancel, moves the pager back one
     * page (Index - 1 = 6). Retry calls startSubwooferLevelMatching directly on the UI thread, for
     * the current index and with no delay.
     */
    private void showNoMicrophoneDetectedDialog() {

        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        if (mContext == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView title = new TextView(objSpeakerConfigurationActivity);

        title.setText(R.string.error_dialog_msg_title_microphone_detected);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);

        builder.setCustomTitle(title);
        builder.setMessage(R.string.error_dialog_msg_content_microphone_detected)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mViewPager.setCurrentItem(Index - 1);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSubwooferLevelMatching();

                }
        });
        SpeakerConfigurationActivity.mErrorDialog = builder.show();
    }




    /**
     * Returns the skip-measurement flag of the first channel of the given type, or null when no
     * channel has that type.
     */
    private Boolean getSpeakerStatus(EnChannelType enChannelType) {
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (channel.getChannelType() != null && channel.getChannelType() == enChannelType)
                return channel.isSkipMeasurement();
        }
        return null;
    }


    /**
     * Draws the room diagram and highlights selectedSpeakerType, or nothing when it is null. When
     * the room size is already known, the sofa and speakers are placed immediately.
     * Wireless-stereo surround and surround-back channels are shown as one surround-back-center
     * icon, drawn once. Two listeners are then registered: one fits the drawing into its parent
     * once, and one re-measures and redraws it on later frames.
     */
    private void initSpeakerView(final EnChannelType selectedSpeakerType) {

        preDrawListenerRemoveCount = 0;
        if (roomDimension.get(0) > 0 && roomDimension.get(1) > 0) {
            LogUtil.i("Width and height detected : " + String.valueOf(roomDimension.get(0)));

            setObject("sofa", 20, 29, 4);
            boolean isSurroundBackSpeakerWirelessStereoConfigured = false;

            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                EnChannelType enChannelType = channel.getChannelType();
                if ((Utility.isSurroundSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo ==
                        channel.getSpeakerConfig()) || (Utility.isSurroundBackSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                    if (!isSurroundBackSpeakerWirelessStereoConfigured) {
                        setSpeaker(EnChannelType.EnChannelType_SBackCenter, false);
                        isSurroundBackSpeakerWirelessStereoConfigured = true;
                    }
                } else {
                    if (selectedSpeakerType == null)
                        setSpeaker(enChannelType, false);
                    else
                        setSpeaker(enChannelType, enChannelType == selectedSpeakerType);
                }
            }
        }
        if (mFragmentView != null) {
            final RelativeLayout objRLSpkrSetup = (RelativeLayout) mFragmentView.findViewById(R.id.spkr_setup_rl);
            final LinearLayout objLLSpkrSetupParent = (LinearLayout) mFragmentView.findViewById(R.id.speaker_view_parent);

            objLLSpkrSetupParent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            removeOnGlobalLayoutListener(objLLSpkrSetupParent, this);
                            ViewGroup.LayoutParams layoutParam = objRLSpkrSetup.getLayoutParams();
                            // Keeps the drawing at a 4:3 width-to-height ratio inside the parent.
                            // For a parent of 800x500: 600 >= 500, so width becomes 500 / 0.75 =
                            // 666. For 800x700: 600 < 700, so height becomes 600.
                            int reducedWidth = (int) (objLLSpkrSetupParent.getWidth() * 0.75);
                            if (reducedWidth >= objLLSpkrSetupParent.getHeight())
                                layoutParam.width = (int) (objLLSpkrSetupParent.getHeight() / 0.75);
                            else
                                layoutParam.height = reducedWidth;
                            objRLSpkrSetup.setLayoutParams(layoutParam);
                        }
                    });

            objRLSpkrSetup.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            LogUtil.i("Layout width : " + objRLSpkrSetup.getWidth());
                            LogUtil.i("Layout height : " + objRLSpkrSetup.getHeight());
                            // The measured size replaces the stored one so setSpeaker and
                            // setObject scale to the real layout; until then both read 0 and place
                            // everything at the top-left.
                            roomDimension.clear();
                            roomDimension.add(objRLSpkrSetup.getHeight());
                            roomDimension.add(objRLSpkrSetup.getWidth());
                            setObject("sofa", 20, 29, 4);
                            if (selectedSpeakerType == null) {
                                if (SpeakerConfigurationActivity.mSelectedDmDevice != null && SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels() != null) {
                                    boolean isSurroundBackSpeakerWirelessStereoConfigured = false;
                                    for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                                        EnChannelType enChannelType = channel.getChannelType();
                                        if ((Utility.isSurroundSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo ==
                                                channel.getSpeakerConfig()) || (Utility.isSurroundBackSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                                            if (!isSurroundBackSpeakerWirelessStereoConfigured) {
                                                setSpeaker(EnChannelType.EnChannelType_SBackCenter, false);
                                                isSurroundBackSpeakerWirelessStereoConfigured = true;
                                            }
                                        } else
                                            setSpeaker(enChannelType, false);
                                        preDrawListenerRemoveCount++;
                                    }
                                }
                            } else {
                                // Returning true lets the frame draw even when no device is
                                // selected.
                                if (SpeakerConfigurationActivity.mSelectedDmDevice == null)
                                    return true;
                                boolean isSurroundBackSpeakerWirelessStereoConfigured = false;
                                for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                                    EnChannelType enChannelType = channel.getChannelType();
                                    if ((Utility.isSurroundSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo ==
                                            channel.getSpeakerConfig()) || (Utility.isSurroundBackSpeaker(enChannelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                                        if (!isSurroundBackSpeakerWirelessStereoConfigured) {
                                            setSpeaker(EnChannelType.EnChannelType_SBackCenter, false);
                                            isSurroundBackSpeakerWirelessStereoConfigured = true;
                                        }
                                    } else {
                                        if (selectedSpeakerType == null)
                                            setSpeaker(enChannelType, false);
                                        else
                                            setSpeaker(enChannelType, enChannelType == selectedSpeakerType);
                                    }
                                    preDrawListenerRemoveCount++;
                                }

                            }

                            // Each pass adds one per channel, so the listener is removed on about
                            // the fifth pass. Example: 7 channels need 35, reached on the fifth
                            // pass. If no device is selected, the listener stays registered.
                            if (SpeakerConfigurationActivity.mSelectedDmDevice != null && preDrawListenerRemoveCount >= (SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels().length * 5)) {
                                objRLSpkrSetup.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });

            // Forces a new layout and draw so the two listeners above run for this call.
            objRLSpkrSetup.invalidate();
            objRLSpkrSetup.requestLayout();
        }
    }


    /**
     * Finds the channel drawn for an icon. Surround-back-center is not expected to exist as a
     * channel of its own, so it falls back to the first wireless-stereo surround or surround-back
     * channel, and its icon's visibility follows that channel.
     */
    private Channel getChannel(EnChannelType enChannelType) {
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (enChannelType == channel.getChannelType())
                return channel;
        }

        if (EnChannelType.EnChannelType_SBackCenter == enChannelType) {
            // check whether both Surround Back speaker is configured
            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if ((Utility.isSurroundSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo ==
                        channel.getSpeakerConfig()) || (Utility.isSurroundBackSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                    return channel;
                }
            }
        }
        return null;
    }


    /**
     * Places and styles one speaker icon, returning it or null when there is no matching view or
     * the fragment is detached. Dolby channels are sized like the main speaker Utility pairs them
     * with. One resource name from Utility serves both as the view id and as the drawable name.
     */
    private ImageView setSpeaker(EnChannelType enChannelType, boolean spkrSelected) {
        Utility.SPEAKER_SIZE speakerSize = objSpeakerConfigurationActivity.getSpeakerDimension(enChannelType);
        if (Utility.isDolbySpeaker(enChannelType)) {
            EnChannelType _enChannelType = Utility.getDolbyMainSpeaker(SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels(), enChannelType);
            speakerSize = objSpeakerConfigurationActivity.getSpeakerDimension(_enChannelType);
        }
        if(getActivity()==null || !isAdded())
            return  null;
        int speakerImageView = getResources().getIdentifier(Utility.getSpeakerImageResourceId(enChannelType, speakerSize, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup()), "id", mFragmentView.getContext().getPackageName());
        int speakerImage = getResources().getIdentifier(Utility.getSpeakerImageResourceId(enChannelType, speakerSize, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup()), "drawable", mFragmentView.getContext().getPackageName());
        int speakerImageSelected = getResources().getIdentifier(Utility.getSpeakerImageSelectedResourceId(enChannelType, speakerSize, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup()), "drawable", mFragmentView.getContext().getPackageName());

        ImageView img = (ImageView) mFragmentView.findViewById(speakerImageView);
        if (img != null) {

            // The selected speaker blinks forever, switching between its normal and selected
            // images every 500 ms.
            if (spkrSelected) {
                AnimationDrawable anim = new AnimationDrawable();
                anim.addFrame(ResourcesCompat.getDrawable(getResources(), speakerImage, null), 500);
                anim.addFrame(ResourcesCompat.getDrawable(getResources(), speakerImageSelected,null), 500);
                anim.setOneShot(false);
                img.setImageDrawable(anim);
                anim.start();
            } else
                img.setImageResource(speakerImage);

            int roomHeight = roomDimension.get(0); //Height in Pixel
            int roomWidth = roomDimension.get(1); //Width is Pixel

            Utility.SpeakerDimension speakerDim = Utility.getSpeakerDimensions(enChannelType, speakerSize, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());
            if (speakerDim != null) {
                // Positions are on a 40-unit grid across the room. In a 450x600 room, posX 20 and
                // posY 10 give x = 300 and y = 112.5. The icon is then shifted left by half its
                // width and up by a quarter of its height, which are 0 before its first layout.
                float x = (roomWidth * speakerDim.getPosX()) / 40.0f;
                float y = (roomHeight * speakerDim.getPosY()) / 40.0f;
                // Icon height is a fraction of the room height; a 450-pixel room with ratio 6
                // gives 75 pixels.
                int speakerHeight = (int) (roomHeight / speakerDim.getSizeRatio());
                img.getLayoutParams().height = speakerHeight;
                img.setX(x - (img.getWidth() / 2));
                img.setY(y - (img.getHeight() / 4));
                img.requestLayout();

                // Speakers with no channel, or whose channel skips measurement, are hidden instead
                // of drawn.
                Channel channel = getChannel(enChannelType);
                if (channel == null) {
                    img.setVisibility(View.GONE);
                } else {
                    img.setVisibility(channel.isSkipMeasurement() ? View.GONE : View.VISIBLE);
                }
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(Utility.getSpeakerName(getContext(), enChannelType));
                    }
                });

            } else {
                img.setVisibility(View.GONE);
            }
            return img;
        } else {
            return null;
        }
    }

    /**
     * Places a fixed room object, such as the sofa, on the same 40-unit grid, with a height of
     * roomHeight / wFactor. The sofa at (20, 29) with wFactor 4 in a 450x600 room lands at x = 300
     * and y = 326.25, and is 112 pixels tall.
     */
    private ImageView setObject(String id, float x, float y, int wFactor) {

        try {
            int obj = getResources().getIdentifier(id, "id", mFragmentView.getContext().getPackageName());
            ImageView img = (ImageView) mFragmentView.findViewById(obj);
            img.setVisibility(View.VISIBLE);
            int roomHeight = roomDimension.get(0); //Height in Pixel
            int roomWidth = roomDimension.get(1); //Width is Pixel

            x = (roomWidth * x) / 40;
            y = (roomHeight * y) / 40;
            // Integer division truncates: 450 / 4 gives 112, not 112.5.
            int makeCarSmall = roomHeight / wFactor;
            img.getLayoutParams().height = makeCarSmall;

            img.setX(x - (img.getWidth() / 2));
            img.setY(y - (img.getHeight() / 4));
            img.requestLayout();
            return img;
        } catch (Exception e) {
            return null;
        }
    }

}
