/*
 * Shows the speaker configuration page where the user sees the microphone positions drawn over a
 * sofa picture, with the selected position outlined. onCreateView starts the device's mic status
 * check and registers two one-shot layout listeners that size the sofa and mic containers to a
 * 0.71 height-to-width ratio. A pre-draw listener then stores the mic container's size in
 * sofaDimension and places each mic icon through setMicPos. setUserVisibleHint wires the action
 * bar Cancel and Next buttons each time the page becomes visible. The selected position is static
 * and newInstance resets it to 1.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

/**
 * Fragment for select microphone positions
 */
public class SpeakerConfMicPositionFragment extends Fragment 
{
	private SpeakerConfigurationActivity  objSpeakerConfigurationActivity;
	private View mFragmentView;
	/**
	 * Static, so every instance shares it; newInstance sets it to 1 and nothing else here changes
	 * it.
	 */
	private static int  mSelectedMicPosition ;
	private ViewPager mViewPager;
	
	private TransparentButton mCancelButton;
	private TransparentButton mNextDoneButton;
	
	public static final int Index = 4;
	/**
	 * Counts onPreDraw calls so the pre-draw listener can remove itself after the tenth frame.
	 */
	int preDrawListenerRemoveCount = 0;
	
	/**
	 * Holds [height, width] of the mic container; onPreDraw refills it before setMicPos reads
	 * index 0 and 1.
	 */
	final ArrayList<Integer> sofaDimension = new ArrayList<Integer>();
	
	public static SpeakerConfMicPositionFragment newInstance() 
	{
		SpeakerConfMicPositionFragment objSpeakerConfMicPositionFragment = new SpeakerConfMicPositionFragment();
		mSelectedMicPosition = 1;
		return objSpeakerConfMicPositionFragment;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is any other activity type.
		objSpeakerConfigurationActivity =((SpeakerConfigurationActivity)getActivity());
		
		LogUtil.i(" onCreate in SpeakerConfMicPositionFragment");        	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mFragmentView = inflater.inflate(R.layout.speaker_conf_mic_position, container, false);
		
		initMicPositions(mSelectedMicPosition);
		
		return mFragmentView;
	}
	
	// sets up the action bar buttons when this page becomes visible
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) 
		{
			final View customView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();          
			
			mCancelButton = (TransparentButton)customView.findViewById(R.id.spkr_conf_cancel_button);
			mNextDoneButton = (TransparentButton)customView.findViewById(R.id.spkr_conf_next_done_button);
			// The label is reset to Next on every visit, because the button is shared through the
			// action bar custom view.
			mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
			
			mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);
			
			mCancelButton.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	            public void onClick(View v)
	            {
	    			// When Cancel clicked show Confirmation Popup and close the SpeakerConfActivity.
	    			objSpeakerConfigurationActivity.activityConfirmAndClose();
	            }
	    	});
			
			mNextDoneButton.setOnClickListener(new View.OnClickListener() 
			{
			
			@Override
			public void onClick(View arg0)
			{
				// Disabling blocks repeated taps until the button is enabled again the next time
				// this page becomes visible.
				mNextDoneButton.setEnabled(false);
				// This page is Index 4, so item 5 is the page after it.
				mViewPager.setCurrentItem(5);
			}
		});
			
			SpeakerConfigurationActivity.unblockViewPagerSwipe();
			
			mNextDoneButton.setEnabled(true);
		}
	}
	
	private void initMicPositions(int selectedMicPos)
	{
		// start the mic status check on the selected device
		SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);

		LogUtil.i("MIC Status checking ended :");

		final RelativeLayout objRLSofaTripod=(RelativeLayout)mFragmentView.findViewById(R.id.rl_tripod_sofa);
		final LinearLayout objLLSofaTripodParent = (LinearLayout)mFragmentView.findViewById(R.id.sofa_tripod_view_parent);
		objLLSofaTripodParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout() 
			{	
				// Removed on the first call so the resize runs once; otherwise setLayoutParams
				// would start another layout pass and call it again.
				removeOnGlobalLayoutListener( objLLSofaTripodParent, this );

				android.view.ViewGroup.LayoutParams objLayoutParam = objRLSofaTripod.getLayoutParams();
				// Keeps height = 0.71 × width inside the parent: for 1000x500, 710 ≥ 500 gives
				// width 500/0.71 ≈ 704; for 400x600, 284 < 600 gives height 284.
				int nSofaWidth=(int) (objLLSofaTripodParent.getWidth()*0.71);

				int nSofaHeight=objLLSofaTripodParent.getHeight();
				if(nSofaWidth>=nSofaHeight)
				{
					objLayoutParam.width=(int)(nSofaHeight/0.71);
				}
				else
				{
					objLayoutParam.height=nSofaWidth;
				}
				objRLSofaTripod.setLayoutParams(objLayoutParam);	

			}
		});

		final RelativeLayout objRLMicPos=(RelativeLayout)mFragmentView.findViewById(R.id.rl_mic_positions);

		final LinearLayout objLLMICPosParent = (LinearLayout)mFragmentView.findViewById(R.id.mic_pos_view_parent);
		objLLMICPosParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			@Override
			public void onGlobalLayout() 
			{	
				// Same one-shot resize as the sofa container, applied to the mic position
				// container.
				removeOnGlobalLayoutListener( objLLMICPosParent, this );
				android.view.ViewGroup.LayoutParams objLayoutParam = objRLMicPos.getLayoutParams();
				int nSofaWidth=(int) (objLLMICPosParent.getWidth()*0.71);

				int nSofaHeight=objLLMICPosParent.getHeight();
				if(nSofaWidth>=nSofaHeight)
				{
					objLayoutParam.width=(int)(nSofaHeight/0.71);
				}
				else
				{
					objLayoutParam.height=nSofaWidth;
				}
				objRLMicPos.setLayoutParams(objLayoutParam);
			}
		});


		preDrawListenerRemoveCount = 0;
		// Runs before each frame, so icon positions follow the container's current measured size.
		objRLMicPos.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
		{
			@Override
			public boolean onPreDraw() 
			{
				sofaDimension.clear();
				sofaDimension.add(objRLMicPos.getHeight());
				sofaDimension.add(objRLMicPos.getWidth());

				// x and y are in twentieths of the container's width and height; diTo 3 makes each
				// icon a third of the container height.
				setMicPos("mic_pos_1", 10, 8, 3, selectedMicPos==1);
				setMicPos("mic_pos_2", 6, 8,  3, selectedMicPos==2);
				setMicPos("mic_pos_3",  14, 8, 3, selectedMicPos==3);

				setMicPos("mic_pos_4", 10, 3,  3, selectedMicPos==4);
				setMicPos("mic_pos_5", 6.5f, 3, 3, selectedMicPos==5);
				setMicPos("mic_pos_6",  13.5f, 3, 3, selectedMicPos==6);

				// Positions 7 and 8 appear only when the device reports 8 measurement positions.
				if (SpeakerConfigurationActivity.mSelectedDmDevice!=null)
					if (8==SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition())
					{
						setMicPos("mic_pos_7", 7.5f, 16, 3, selectedMicPos==7);
						setMicPos("mic_pos_8", 12.5f, 16, 3, selectedMicPos==8);
					}
				
				preDrawListenerRemoveCount++;
				// After ten frames placement stops updating; returning true lets every frame draw.
				if (preDrawListenerRemoveCount >= 10)
					objRLMicPos.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}
	
	public static void removeOnGlobalLayoutListener( View objView, ViewTreeObserver.OnGlobalLayoutListener objListener ) 
	{
		objView.getViewTreeObserver().removeOnGlobalLayoutListener( objListener );
	}
	
	private ImageView setMicPos(String micPos, float x, float y, int diTo, boolean selected)
	{
		// skip when the fragment is not attached to an activity
		if (getActivity() == null || !isAdded())
			return null;
		
		// Looks up the view id by name, so the names passed in must match ids in the layout.
		int resID = getResources().getIdentifier(micPos, "id", mFragmentView.getContext().getPackageName());
		ImageView imgPos=(ImageView)mFragmentView.findViewById(resID);

		int h = this.sofaDimension.get(0);

		// Example: width 600, height 300, x 10, y 8, diTo 3 gives centre x 300, icon 100 high and
		// 80 wide, centre y 120.
		float xPos = this.sofaDimension.get(1)*x/20;
		// h/diTo is integer division, done before the casts.
		int imgHeight = (int)(double)(h/diTo);
		imgPos.getLayoutParams().height = imgHeight;
		imgPos.getLayoutParams().width = (int)((double)imgHeight/1.25);
		// getWidth and getHeight return the size from the previous layout pass, so centring uses
		// the size from before this call's new layout params take effect.
		imgPos.setX(xPos-(imgPos.getWidth()/2));

		imgPos.setY((h*y/20)-(imgPos.getHeight()/2));

		imgPos.requestLayout();
		imgPos.setPadding(1, 1, 1, 1);

		// There is no else branch, so a border set on an earlier frame stays in place.
		if(selected)
			imgPos.setBackgroundResource(R.drawable.dotted_border);

		imgPos.setVisibility(View.VISIBLE);
		return imgPos;
	}
}
