/*
 * Silence page of the speaker setup pager. Each time it becomes visible it starts the selected
 * device's mic/headphone status check and rebinds the activity's shared action bar buttons: Cancel
 * asks the activity to confirm and close, and Next disables itself and moves the pager to item 6.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class SpeakerConfSilentFragment extends Fragment {
    public static final int Index = 5;
    /**
     * Static and shared by all instances; used only so "Leaving" is logged after the page was
     * shown.
     */
    private static boolean isShown = false;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    private TransparentButton mCancelButton;
    private TransparentButton mNextDoneButton;
    private ViewPager mViewPager;

    public SpeakerConfSilentFragment() {}

    public static SpeakerConfSilentFragment newInstance() {
        return new SpeakerConfSilentFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The host must be a SpeakerConfigurationActivity; a null field means onCreate has not run
        // yet, and visibility changes are then ignored.
        objSpeakerConfigurationActivity = ( SpeakerConfigurationActivity ) getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              final ViewGroup container, Bundle savedInstanceState )
    {
        View fragmentView = inflater.inflate( R.layout.speaker_conf_silent, container, false );
        return fragmentView;
    }

    @Override
    public void setUserVisibleHint( boolean isVisibleToUser ) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && objSpeakerConfigurationActivity != null) {
            // Fragment is visible
            isShown = true;
            LogUtil.i("Inside Silence Fragment");

            // Started on every visit and needs the shared mSelectedDmDevice to be set already.
            SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);

            View customNav = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
            mCancelButton = (TransparentButton) customNav.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = (TransparentButton) customNav.findViewById(R.id.spkr_conf_next_done_button);
            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
            mViewPager = (ViewPager) objSpeakerConfigurationActivity
                    .findViewById( R.id.speaker_conf_pager_item );
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    objSpeakerConfigurationActivity.activityConfirmAndClose();
                }
            });
            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled before paging so a double tap cannot skip ahead; the button is
                    // re-enabled when this page becomes visible again.
                    mNextDoneButton.setEnabled(false);
                    // Item 6 is one past this class's Index of 5.
                    mViewPager.setCurrentItem(6);
                }
            });
            mNextDoneButton.setEnabled(true);
        } else {
            // Fragment is not visible
            if (isShown) {
                LogUtil.i("Leaving Silence Fragment");
            }
            isShown = false;
        }
    }
}
