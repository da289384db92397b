/*
 * A setup step shown as page 1 of the speaker configuration ViewPager, which must be hosted by
 * SpeakerConfigurationActivity. Each time the page becomes visible it calls
 * micHeadphoneStatusCheckStart on the activity's static selected device. It then rebinds the
 * action bar's shared Cancel and Next buttons: Cancel asks the activity to confirm and close, and
 * Next moves the pager to page 2.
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

public class SpeakerConfTripodMicFragment extends Fragment
{
	private TransparentButton mCancelButton;
	private TransparentButton mNextDoneButton;
	private ViewPager mViewPager;
	public static final int Index = 1;
	
	private SpeakerConfigurationActivity objSpeakerConfigurationActivity ;

	public static SpeakerConfTripodMicFragment newInstance()
	{
		return new SpeakerConfTripodMicFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException under any other host activity; setUserVisibleHint
		// relies on this field.
		objSpeakerConfigurationActivity 	= (SpeakerConfigurationActivity) this.getActivity();
		LogUtil.i("onCreate in TripodMic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View view = inflater.inflate(R.layout.speaker_conf_tripod_mic_fragment, container, false);
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
			LogUtil.i("inside tripodMic visible");
			View mBottomBar = null;
			
			// The buttons are rewired only when the action bar and its custom view both exist;
			// otherwise nothing after the status check runs.
			if(objSpeakerConfigurationActivity.getSupportActionBar()!=null)
			{
				mBottomBar = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
			}
			if(mBottomBar!=null)
			{
				// The buttons belong to the shared bar, so each visible page replaces the previous
				// page's label and click listeners.
				mCancelButton = (TransparentButton) mBottomBar.findViewById(R.id.spkr_conf_cancel_button);
				mNextDoneButton = (TransparentButton) mBottomBar.findViewById(R.id.spkr_conf_next_done_button);
				mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
				mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

				mCancelButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(final View view)
					{
						objSpeakerConfigurationActivity.activityConfirmAndClose();
					}
				});

				mNextDoneButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(final View view)
					{
						mNextDoneButton.setEnabled(false);
						mViewPager.setCurrentItem(2);
					}
				});

				SpeakerConfigurationActivity.unblockViewPagerSwipe();

				mNextDoneButton.setEnabled(true);
			}
		}
	}
}
