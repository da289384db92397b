/*
 * Runs a full-screen, 18-page speaker calibration wizard for the statically held device and keeps
 * the screen on while it runs. An inner pager adapter maps each page index to a fragment. It sends
 * subwoofer pages to the speaker calibration page when level matching is unsupported or there are
 * too few calibration-enabled subwoofers. A page-change listener compares the new page with the
 * previous one and, on single steps, adjusts two shared static values: the selected mic position
 * and the manual-adjust subwoofer index. Fragments reach the pager through static
 * swipe-restriction methods, which use the pager stored by onCreate. Cancelling through back or
 * the dialog tells the device to cancel calibration and finishes the activity 500 ms later.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfAVRMicFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfAdditionalTechnologiesFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfCalibrationViewFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfEditFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfMeasurementPosFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfMicPositionFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfMicPositionFragmentTwoToEight;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfSaveToFileFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfSilentFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfSpeakerCalibrationFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfSubwooferAutoAdjustFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfSubwooferManualAdjustFragment;
import com.zendanor.AudysseyMultEq.fragments.SpeakerConfTripodMicFragment;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.SpeakerConfigurationViewPager;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.EnSubwooferLevelMatchingErrorCode;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.StopSwLevelMatchingListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeakerConfigurationActivity extends AppCompatActivity {

    /**
     * Never assigned in this class, so it has to be set before the activity starts; onCreate, the
     * adapter, the dialogs and onPause all read it.
     */
    public static DmDevice mSelectedDmDevice;
    private ActionBar mActionBar;
    /**
     * Static so the static swipe helpers can reach it; it holds the pager from the most recent
     * onCreate.
     */
    private static SpeakerConfigurationViewPager mViewPager;
    FragmentPagerAdapter adapterViewPager;

    public static AlertDialog mErrorDialog;

    /**
     * Shared mic position counter starting at 1; the page listener lowers it when the user steps
     * back from page 13 or 15.
     */
    public static int mSelectedMicPosition = 1;
    /**
     * -1 means no mic position has been calibrated yet, which blocks the decrement in the page
     * listener.
     */
    public static int mLastCalibratedMicPosition = -1;
    public static ProgressDialog mProgressDialog;
    /**
     * Page that was selected before the current change; the listener subtracts the new position
     * from it, so 1 means one step back and -1 means one step forward.
     */
    public int currentPageSelected = -1;

    public TransparentButton btnRepeatLast;
    public TransparentButton btnUseThreePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_speaker_configuration);

        View rootView = findViewById(R.id.speakerconfig_ll);
        // Applies system bar and cutout insets as margins on the root so content stays clear of
        // them; returning CONSUMED stops child views from applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
            );
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            mlp.bottomMargin = insets.bottom;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        setActionBar();
        // A device with no measurement channels closes the wizard; a null device or any other
        // exception is logged and also leads to finish.
        try {
            if (mSelectedDmDevice.getMeasurementChannels().length == 0)
                finish();
        } catch (Exception e) {
            LogUtil.e("Channel List Is Empty");
            finish();
        }

        mViewPager = (SpeakerConfigurationViewPager) findViewById(R.id.speaker_conf_pager_item);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapterViewPager);
        mViewPager.setAllowedSwipeDirection(SpeakerConfigurationViewPager.SwipeDirection.all);
        // Starts at 0 to match the pager's first page, so the first selection is compared against
        // a real index.
        currentPageSelected = 0;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("33298#currentPageSelected>>" + currentPageSelected + "position>>" + position);
                // One step back. Example: at page 15 with mSelectedMicPosition 3 and a calibrated
                // position recorded, swiping to 14 sets it to 2.
                if ((currentPageSelected - position) == 1) {
                    if ((currentPageSelected == 13 || currentPageSelected == 15) && mSelectedMicPosition >= 1 && mLastCalibratedMicPosition != -1) {
                        mSelectedMicPosition--;
                    }

                    // Stepping back from manual-adjust pages 9, 10 or 11 sets the index to the
                    // page number minus 9. Example: page 10 to page 9 sets it to 1. Page 8 passes
                    // this test but matches no branch, so its index is left as it is.
                    if ((currentPageSelected == 8 || currentPageSelected == 9 || currentPageSelected == 10 || currentPageSelected == 11) && SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex > 0) {
                        if (currentPageSelected == 9) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 0;
                        } else if (currentPageSelected == 10) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 1;
                        } else if (currentPageSelected == 11) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 2;
                        }
                    }

                    LogUtil.d("DMS-99292>>currentPageSelected>>" + currentPageSelected + "SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex>>" + SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex);

                    // Stepping back from the first manual-adjust page jumps to page 6, past the
                    // auto-adjust page 7, and stops level matching off the main thread; the return
                    // skips the currentPageSelected update below.
                    if (currentPageSelected == 8 && SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex == 0) {
                        mViewPager.setCurrentItem(6);
                        StopSubwooferLevelMatchingTask mStopSubwooferLevelMatchingTask = new StopSubwooferLevelMatchingTask();
                        mStopSubwooferLevelMatchingTask.execute();
                        return;
                    }
                } else if ((currentPageSelected - position) == -1) {
                    // One step forward from pages 8 to 10 while enabled subwoofers remain sets the
                    // index to the page number minus 7. Example: with 2 enabled subwoofers and
                    // index 0 at page 8, 0 < 1 holds, so the index becomes 1. From page 9 with
                    // index 1 the test fails and the index stays 1.
                    if (((currentPageSelected == 8 || currentPageSelected == 9 || currentPageSelected == 10 || currentPageSelected == 11) && (SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex < (getCalibrationEnabledSubwoofers().size() - 1)))) {
                        if (currentPageSelected == 8) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 1;
                        } else if (currentPageSelected == 9) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 2;
                        } else if (currentPageSelected == 10) {
                            SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 3;
                        }
                    }
                    LogUtil.i("DMS-99292>>startSubwooferLevelMatching>>move to right>>" + SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex);
                }
                // Recorded after both branches so the next selection is compared against this
                // page.
                currentPageSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * These helpers only set the pager's allowed swipe direction. They are static so callers
     * without an activity reference can use them, and they act on the pager stored by the latest
     * onCreate.
     */
    public static void blockViewPagerForwardSwipe() {
        mViewPager.setAllowedSwipeDirection(SpeakerConfigurationViewPager.SwipeDirection.left);
    }

    public static void blockViewPagerBackwardSwipe() {
        mViewPager.setAllowedSwipeDirection(SpeakerConfigurationViewPager.SwipeDirection.right);
    }

    public static void blockViewPagerAllSwipe() {
        mViewPager.setAllowedSwipeDirection(SpeakerConfigurationViewPager.SwipeDirection.none);
    }

    /**
     * Restores the unrestricted setting that onCreate starts with.
     */
    public static void unblockViewPagerSwipe() {
        mViewPager.setAllowedSwipeDirection(SpeakerConfigurationViewPager.SwipeDirection.all);
    }

    /**
     * Asks the device to stop subwoofer level matching and logs the result code in the listener
     * callback.
     */
    private void stopSubwooferLevelMatching() {
        LogUtil.i("before stopSubwooferLevelMatching>>");
        mSelectedDmDevice.stopSubwooferLevelMatching(new StopSwLevelMatchingListener() {
            @Override
            public void onNotify(boolean bRet, EnSubwooferLevelMatchingErrorCode enCode) {
                LogUtil.i("stopSubwooferLevelMatching>>" + enCode);
                // A null code is treated as a normal stop and only logged.
                if (enCode != null) {
                    if (enCode == EnSubwooferLevelMatchingErrorCode.EnSubwooferLevelMatchingErrorCode_StopLevelMatchingError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } else {
                    LogUtil.i("SubwooferLevelMatching is stopped inside Manual Adjust");
                }
            }
        });
    }

    /**
     * Each execute call creates its own single-thread executor, runs stopSubwooferLevelMatching on
     * it, and then posts a runnable to the main looper.
     */
    class StopSubwooferLevelMatchingTask {

        public StopSubwooferLevelMatchingTask() {
            super();
        }

        public void execute() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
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
            // shutdown does not cancel the task already submitted; it runs to completion, and then
            // the executor thread ends.
            executor.shutdown();
        }

        private void doInBackground() {
            stopSubwooferLevelMatching();
        }
    }

    /**
     * Replaces the default action bar content with a custom title bar; onBackPressed later finds
     * the next/done and cancel buttons inside this custom view.
     */
    void setActionBar() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(SpeakerConfigurationActivity.this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        View customView = mInflater.inflate(R.layout.titlebar_speaker_configuration, null);
        mActionBar.setCustomView(customView);
    }

    /**
     * Back is ignored on pages 7 and 12 to 17. On other pages it steps one page back. On page 0 it
     * either clicks cancel or asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        LogUtil.i("Back button pressed" + currentPageSelected);
        if (!(currentPageSelected == 12 || currentPageSelected == 14 || currentPageSelected == 7 || currentPageSelected == 13 || currentPageSelected == 15 || currentPageSelected == 16 || currentPageSelected == 17)) {
            if (mViewPager.getCurrentItem() > 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            } else {
                TransparentButton mNextBtn = (TransparentButton) getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_next_done_button);
                TransparentButton mCancelBtn = (TransparentButton) getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_cancel_button);
                // If the next button shows the done text, the cancel button is clicked
                // programmatically instead of opening the confirmation dialog.
                if (mViewPager.getCurrentItem() == 0 && mNextBtn.getText().equals(getResources().getString(R.string.done_button))) {
                    mCancelBtn.performClick();
                } else {
                    activityConfirmAndClose();
                }
            }
        }
    }


    /**
     * The positive button, labelled cancel, cancels calibration on the device and finishes 500 ms
     * later; go back only dismisses the dialog. setCancelable(true) on the created dialog
     * overrides the builder's false, so back and an outside tap also dismiss it.
     */
    public void activityConfirmAndClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.spkr_config_cancel_confirm_msg).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mSelectedDmDevice.cancelCalibration(mSelectedDmDevice);
                                // A Handler created without a looper uses the current thread's
                                // looper; the click callback runs on the main thread, so finish
                                // runs there after the delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 500);

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.go_back),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog mSpkrConfCancelDlg = builder.create();
        mSpkrConfCancelDlg.setCancelable(true);
        mSpkrConfCancelDlg.setCanceledOnTouchOutside(true);
        mSpkrConfCancelDlg.show();

    }

    /**
     * Same cancel-and-finish sequence as the confirmation dialog, but without asking.
     */
    public void activityClose() {
        mSelectedDmDevice.cancelCalibration(mSelectedDmDevice);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Subwoofers are always LARGE. For other channels, Large and Exist map to LARGE, Small maps to
     * SMALL, and None, any other status or a channel missing from the map returns null, so callers
     * must handle null.
     */
    public Utility.SPEAKER_SIZE getSpeakerDimension(EnChannelType enType) {
        if (Utility.isSubwoofer(enType)) {
            return Utility.SPEAKER_SIZE.LARGE;
        } else {
            for (Map.Entry<EnChannelType, EnSpeakerConnect> entry : mSelectedDmDevice.getMeasurementChannelSpeakerConnect().entrySet()) {
                EnChannelType type = entry.getKey();
                EnSpeakerConnect status = entry.getValue();
                if (enType == type) {
                    if (status == EnSpeakerConnect.EnSpeakerConnect_Large) {
                        return Utility.SPEAKER_SIZE.LARGE;
                    } else if (status == EnSpeakerConnect.EnSpeakerConnect_Small) {
                        return Utility.SPEAKER_SIZE.SMALL;
                    } else if (status == EnSpeakerConnect.EnSpeakerConnect_Exist) {
                        return Utility.SPEAKER_SIZE.LARGE;
                    } else if (status == EnSpeakerConnect.EnSpeakerConnect_None) {
                        return null;
                    }
                }
            }
            //return the default value
            return null;
        }
    }

    /**
     * Rebuilt from the device on every call: the types of subwoofer channels not marked to skip
     * measurement. Its size drives the page redirects and the forward limit on the subwoofer
     * index.
     */
    private ArrayList<EnChannelType> getCalibrationEnabledSubwoofers() {
        ArrayList<EnChannelType> channels = new ArrayList<EnChannelType>();
        EnChannelType type;
        for (Channel channel : mSelectedDmDevice.getMeasurementChannels()) {
            type = channel.getChannelType();
            if (Utility.isSubwoofer(type)) {
                if (!channel.isSkipMeasurement()) {
                    channels.add(channel.getChannelType());
                }
            }
        }
        return channels;
    }

    /**
     * Fixed at 18 pages. FragmentPagerAdapter keeps created fragments in the FragmentManager, so
     * getItem runs only when no fragment exists yet for a position.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final int NUM_ITEMS = 18;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.d("position>111>:" + position);
            // Subwoofer pages that are unsupported or have no subwoofer fall back to the speaker calibration page
            if (!isSWLevelMatchingSupport() && (position == 7 || position == 8 || position == 9 || position == 10 || position == 11)) {
                position = 12;
            }
            // Redirects by enabled-subwoofer count: with 0, page 7 goes to 12; with 1, page 9;
            // with 2, page 10; with 3, page 11. Example: with one enabled subwoofer, page 9 shows
            // the speaker calibration fragment.
            if (getCalibrationEnabledSubwoofers().size() == 0 && position == 7) {
                position = 12;
            }
            if (getCalibrationEnabledSubwoofers().size() == 1 && position == 9) {
                position = 12;
            }
            if (getCalibrationEnabledSubwoofers().size() == 2 && position == 10) {
                position = 12;
            }
            if (getCalibrationEnabledSubwoofers().size() == 3 && position == 11) {
                position = 12;
            }
            LogUtil.d("position>222>:" + position);

            // Pages 8 to 11 share one fragment class, pages 12 and 14 share another, and pages 13
            // and 15 share a third; the page listener keeps the static selectedSubwooferIndex in
            // step with pages 8 to 11.
            switch (position) {

                case 0:
                    return SpeakerConfEditFragment.newInstance();

                case 1:
                    return SpeakerConfTripodMicFragment.newInstance();

                case 2:
                    return SpeakerConfAVRMicFragment.newInstance();

                case 3:
                    return SpeakerConfMeasurementPosFragment.newInstance();

                case 4:
                    return SpeakerConfMicPositionFragment.newInstance();

                case 5:
                    return SpeakerConfSilentFragment.newInstance();

                case 6:
                    return SpeakerConfCalibrationViewFragment.newInstance();

                case 7:
                    return SpeakerConfSubwooferAutoAdjustFragment.newInstance();

                case 8:
                    return SpeakerConfSubwooferManualAdjustFragment.newInstance();

                case 9:
                    return SpeakerConfSubwooferManualAdjustFragment.newInstance();

                case 10:
                    return SpeakerConfSubwooferManualAdjustFragment.newInstance();

                case 11:
                    return SpeakerConfSubwooferManualAdjustFragment.newInstance();

                case 12:
                    return SpeakerConfSpeakerCalibrationFragment.newInstance();

                case 13:
                    return SpeakerConfMicPositionFragmentTwoToEight.newInstance();
                case 14:
                    return SpeakerConfSpeakerCalibrationFragment.newInstance();
                case 15:
                    return SpeakerConfMicPositionFragmentTwoToEight.newInstance();
                case 16:
                    return SpeakerConfAdditionalTechnologiesFragment.newInstance();
                case 17:
                    return SpeakerConfSaveToFileFragment.newInstance();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }

    @Override
    public void onDestroy() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
        LogUtil.d("onDestroy called");
        super.onDestroy();
    }

    /**
     * Any exception, including one from a null device, yields false, which sends pages 7 to 11 to
     * the speaker calibration page.
     */
    private boolean isSWLevelMatchingSupport() {
        boolean isSupport = false;
        try {
            isSupport = mSelectedDmDevice.isSWLevelMatchingSupport();
        } catch (Exception e) {
            LogUtil.e("Error in isSWLevelMatchingSupport");
        }
        return isSupport;
    }


    @Override
    public void onPause() {
        if (mSelectedDmDevice != null) {
            mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
        }
        super.onPause();
    }

}
