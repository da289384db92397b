/*
 * A speaker-configuration pager step that holds the user back until a microphone is reported
 * plugged into the selected device. When the page becomes visible it starts a mic-status watch on
 * the shared selected device and grabs the action bar's Cancel and Next buttons. It enables Next
 * and forward swiping only if the mic is already plugged. Later status callbacks are posted to the
 * UI thread, where setMicStatusChange makes the same enable-or-block decision. The buttons and the
 * shown flag are static, so that static method acts on whichever buttons this page last bound.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.HeadphoneMicStatusChangeListener;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class SpeakerConfAVRMicFragment extends Fragment {

    /**
     * Cast from the host activity in onCreate. The listener and click handlers use it, so they
     * assume onCreate has already run.
     */
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    /**
     * Static, so it is shared by every instance. It makes the hidden branch reset Next only once
     * after a visible pass.
     */
    private static boolean isShown = false;
    /**
     * Static so the static setMicStatusChange can reach them. They stay null until the page first
     * becomes visible, which is why that method null-checks them.
     */
    private static TransparentButton mCancelButton;
    private static TransparentButton mNextDoneButton;

    private ViewPager mViewPager;

    /**
     * This page's position in the pager. Next moves on to position 3.
     */
    public static final int Index = 2;

    /**
     * Passed to micHeadphoneStatusCheckStart each time the page shows. Only mic changes are acted
     * on, and headphone updates are ignored.
     */
    HeadphoneMicStatusChangeListener mHeadphoneMicStatusChangeListener = new HeadphoneMicStatusChangeListener() {
        @Override
        public void updateMicStatus(final boolean isConnected)
        {
            LogUtil.i("DMS-46349>>MIC************************************"+isConnected);
            // Button and pager-blocking calls must run on the UI thread. status is passed as true,
            // so isConnected alone decides the outcome.
            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMicStatusChange(objSpeakerConfigurationActivity, true, isConnected);
                }
            });
        }

        @Override
        public void updateHeadphoneStatus(boolean isConnected) {

        }
    };

    public static SpeakerConfAVRMicFragment newInstance() {
        return new SpeakerConfAVRMicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objSpeakerConfigurationActivity = ((SpeakerConfigurationActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_conf_avr_mic_fragment, container, false);
        
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // The watch is started on every visible pass, not just the first.
            SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(mHeadphoneMicStatusChangeListener);
            isShown = true;

            LogUtil.d("AVRMIC visible");
            View actionBarView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
            // The action-bar buttons are shared by all pager pages, so their label and click
            // listeners are rebound each time this page appears.
            mCancelButton = actionBarView.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = actionBarView.findViewById(R.id.spkr_conf_next_done_button);
            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));

            // Initial state from the device. With no mic, Next is disabled and grey and forward
            // swipes are blocked. With a mic, both are allowed.
            if(!SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged()) {
                mNextDoneButton.setEnabled(false);
                mNextDoneButton.setTextColor(Color.GRAY);

                LogUtil.d("Connect MIC with AVR to continue");
                SpeakerConfigurationActivity.blockViewPagerForwardSwipe();
            } else {
                mNextDoneButton.setEnabled(true);
                mNextDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));

                SpeakerConfigurationActivity.unblockViewPagerSwipe();
            }

            mViewPager = objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    objSpeakerConfigurationActivity.activityConfirmAndClose();
                }
            });

            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled before changing pages, so a second tap during the move does
                    // nothing. The next page re-enables the button when it binds it.
                    mNextDoneButton.setEnabled(false);
                    mViewPager.setCurrentItem(3);

                }
            });

        } else if(isShown){
            // On leaving, Next is re-enabled so the following page does not inherit a greyed
            // button. The colour reset is skipped when the fragment has no activity.
            isShown = false;

            if(mNextDoneButton != null) {
                mNextDoneButton.setEnabled(true);
                if(getActivity() != null) {
                    mNextDoneButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
                }
            }
        }
    }

    /**
     * Does nothing when no device is selected. Only status and micStatus both true enables Next
     * and unblocks swiping. Any other combination, such as true and false, disables and greys Next
     * and blocks forward swipes.
     */
    public static void setMicStatusChange(Context objContext, boolean status, boolean micStatus) {
        LogUtil.i("MIC Status Changed isSuccess:" + status);
        LogUtil.i("MIC Status Changed micStatus:" + micStatus);

        if (SpeakerConfigurationActivity.mSelectedDmDevice!=null) {
            if (status && micStatus) {
                if (mNextDoneButton != null) {
                    mNextDoneButton.setEnabled(true);
                    mNextDoneButton.setTextColor(ContextCompat.getColor(objContext, R.color.main_text_color));
                }
                SpeakerConfigurationActivity.unblockViewPagerSwipe();
            } else {
                if(mNextDoneButton != null) {
                    mNextDoneButton.setEnabled(false);
                    mNextDoneButton.setTextColor(Color.GRAY);
                }
                SpeakerConfigurationActivity.blockViewPagerForwardSwipe();
            }
        }
    }
}
