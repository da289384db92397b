/*
 * A pager step showing three switches for optional processing features, and each toggle is written
 * straight to the shared selected device. onCreateView binds the switches and hides the LFC row
 * when the device reports no support for it. setUserVisibleHint rebinds the shared action-bar
 * Cancel and Next buttons and allows forward but not backward swiping, and Next jumps to page 17.
 * onViewCreated also calls setUserVisibleHint directly, but only while the selected mic position
 * is within the device's measurement positions.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class SpeakerConfAdditionalTechnologiesFragment extends Fragment {
    /**
     * Set in onCreate. setUserVisibleHint checks it for null because the pager can call that
     * method before onCreate.
     */
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;

    /**
     * Static, so the flag is shared by every instance of this page.
     */
    private static boolean isVisible = false;
    /**
     * Unlike the mic page, these button fields are per instance, and they are rebound on each
     * visible pass.
     */
    private TransparentButton mCancelButton;
    private TransparentButton mNextDoneButton;
    private ViewPager mViewPager;

    /**
     * This page's position in the pager. Next moves on to position 17.
     */
    public static final int Index = 16;
    public static SpeakerConfAdditionalTechnologiesFragment newInstance() {
        return new SpeakerConfAdditionalTechnologiesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        objSpeakerConfigurationActivity = ((SpeakerConfigurationActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.speaker_conf_addional_technologies, container, false);

        final Switch lfcSwitch = parentView.findViewById(R.id.lfc);
        // Re-applies the device's current LFC value through its setter before the listener is
        // attached. The two switches below follow the same pattern.
        SpeakerConfigurationActivity.mSelectedDmDevice.setLfc(SpeakerConfigurationActivity.mSelectedDmDevice.isLfc());
        lfcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.i("lfc>>"+isChecked);
                // Each user toggle writes straight to the shared device object, and nothing here
                // saves or reverts the change.
                SpeakerConfigurationActivity.mSelectedDmDevice.setLfc(isChecked);
            }
        });

        final Switch dynamicEqSwitch = parentView.findViewById(R.id.dynamic_eq);
        SpeakerConfigurationActivity.mSelectedDmDevice.setDynamicEq(SpeakerConfigurationActivity.mSelectedDmDevice.isDynamicEq());
        dynamicEqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpeakerConfigurationActivity.mSelectedDmDevice.setDynamicEq(isChecked);
            }
        });

        final Switch dynamicVolumeSwitch = parentView.findViewById(R.id.dynamic_volume);
        SpeakerConfigurationActivity.mSelectedDmDevice.setDynamicVolume(SpeakerConfigurationActivity.mSelectedDmDevice.isDynamicVolume());
        dynamicVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpeakerConfigurationActivity.mSelectedDmDevice.setDynamicVolume(isChecked);
            }
        });

        LinearLayout lfcLayout = parentView.findViewById(R.id.lfc_layout);
        // INVISIBLE keeps the row's space in the layout, unlike GONE, so the rows below do not
        // shift up.
        lfcLayout.setVisibility(!SpeakerConfigurationActivity.mSelectedDmDevice.isLfcSupport() ? View.INVISIBLE : View.VISIBLE);

        return parentView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Position numbers run from 0 to maxMeasurementPosition. For example, if that returns 7,
        // positions 0 through 7 trigger the call and 8 does not.
        if (SpeakerConfigurationActivity.mSelectedMicPosition < SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()+1){
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Requires the activity reference. A hint arriving before onCreate is ignored, and the
        // visible flag stays unchanged.
        if (isVisibleToUser &&  objSpeakerConfigurationActivity != null) {
            isVisible = true;

            // Unblocks first and then blocks backward only, which leaves forward swipes open and
            // back swipes closed.
            SpeakerConfigurationActivity.unblockViewPagerSwipe();
            SpeakerConfigurationActivity.blockViewPagerBackwardSwipe();

            LogUtil.i("loaded SpeakerConfAdditionalTechnologiesFragment");
            View actionBarView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();

            mCancelButton = actionBarView.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = actionBarView.findViewById(R.id.spkr_conf_next_done_button);
            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));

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
                    // Disabled before jumping, so repeated taps during the page change do nothing.
                    mNextDoneButton.setEnabled(false);
                    mViewPager.setCurrentItem(17);
                }
            });
            // Explicitly re-enabled because an earlier page, such as the mic step, disables Next
            // when it is tapped.
            mNextDoneButton.setEnabled(true);
        } else if (isVisible) {
            // Leaving this page only logs and clears the flag. The buttons are left as they are
            // for the next page to rebind.
            LogUtil.i("Leaving SpeakerConfAdditionalTechnologiesFragment");
            isVisible = false;
        }
    }
}
