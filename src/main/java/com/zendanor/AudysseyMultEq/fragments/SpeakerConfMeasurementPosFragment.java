/*
 * Shows the mic measurement position screen, pager page 3, with mic markers placed on a 20 by 20
 * grid scaled to the seating area view. A one-shot layout listener fixes the area's shape. A
 * pre-draw listener then repeatedly records its size and places markers 1 to 6, plus 7 and 8 when
 * the device supports eight positions. When shown, the page rebinds the shared action bar Cancel
 * and Next buttons, and Next moves to page 4.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

public class SpeakerConfMeasurementPosFragment extends Fragment {

	private View mFragmentView;
	/**
	 * Holds the seating area view's height at index 0 and width at index 1, refilled on every
	 * pre-draw pass before setMicPos reads it.
	 */
	final ArrayList<Integer> sofaDimension = new ArrayList<Integer>();
	/**
	 * Counts pre-draw passes; reset by initMicPositions so the listener is removed after ten
	 * passes.
	 */
	int preDrawListenerRemoveCount = 0;
	private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
	private TransparentButton mCancelButton;
	private TransparentButton mNextDoneButton;

    public static final int Index = 3;
    private ViewPager mViewPager;

	public static SpeakerConfMeasurementPosFragment newInstance() {
		SpeakerConfMeasurementPosFragment f = new SpeakerConfMeasurementPosFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
		LogUtil.i("onCreate in MeasPos");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.speaker_conf_measurement_pos_fragment, container, false);
		initMicPositions();
		return mFragmentView;
	}

	/**
	 * Sets up the layout and drawing listeners for the mic markers and picks the six-position
	 * message when needed; it needs mFragmentView already inflated.
	 */
	private void initMicPositions(){
		final RelativeLayout objRLMeasurementPos = (RelativeLayout)
				mFragmentView.findViewById(R.id.rl_measurement_positions);
		final LinearLayout objLLMICPosParent =
				(LinearLayout) mFragmentView.findViewById(R.id.mic_pos_view_parent);
		ViewTreeObserver micViewTree = objLLMICPosParent.getViewTreeObserver();
		micViewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						removeOnGlobalLayoutListener(objLLMICPosParent, this);
						ViewGroup.LayoutParams paramsV = objRLMeasurementPos.getLayoutParams();
						// Keeps the area's height at 0.71 of its width within the parent. For a
						// parent 1000 by 800, 710 < 800, so the height becomes 710. For 1000 by
						// 600, the width becomes 600/0.71 = 845.
						final double ratio = 0.71;
						int width = (int) (ratio * objLLMICPosParent
								.getWidth());
						if (width >= objLLMICPosParent.getHeight()) {
							paramsV.width = (int) (objLLMICPosParent
									.getHeight() / ratio);
						} else {
							paramsV.height = width;
						}
						objRLMeasurementPos.setLayoutParams(paramsV);

					}
				});

		TextView posMsg = (TextView) mFragmentView.findViewById(R.id.speaker_pos_msg);
		// Devices with exactly six positions get their own message; any other count keeps the
		// layout's default text.
		if(SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition() == 6){
			posMsg.setText(getResources().getString(R.string.speaker_configuration_measurement_pos_msg_6_pos));
		}

		preDrawListenerRemoveCount = 0;
		final ViewTreeObserver observer = objRLMeasurementPos.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            	sofaDimension.clear();
            	sofaDimension.add(objRLMeasurementPos.getHeight());
            	sofaDimension.add(objRLMeasurementPos.getWidth());
            	// Position 1 is centered (x 10 of 20) at row 8, with 2 and 3 to its left and
            	// right; 4 to 6 form a row nearer the top at row 3.
            	setMicPos("mic_pos_1", 10, 8, 3);
            	setMicPos("mic_pos_2", 6, 8, 3);
        		setMicPos("mic_pos_3", 14, 8, 3);

        		setMicPos("mic_pos_4", 10, 3, 3);
    			setMicPos("mic_pos_5", (float) 6.5, 3, 3);
    			setMicPos("mic_pos_6", (float) 13.5, 3, 3);

    			// The two rear positions at row 16 are placed only for eight-position devices;
    			// otherwise markers 7 and 8 keep their layout visibility.
    			if((SpeakerConfigurationActivity.mSelectedDmDevice != null)&&(SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition() == 8)) {
                    setMicPos("mic_pos_7", (float) 7.5, 16, 3);
                    setMicPos("mic_pos_8", (float) 12.5, 16, 3);
                }
            	preDrawListenerRemoveCount++;
            	// Repeated passes let the markers be re-centered using their updated sizes; after
            	// the tenth pass the listener is removed.
            	if(preDrawListenerRemoveCount >= 10){
            		objRLMeasurementPos.getViewTreeObserver().removeOnPreDrawListener(this);
            	}
                return true;
            }
        });
	}

	public static void removeOnGlobalLayoutListener(View v,
																									ViewTreeObserver.OnGlobalLayoutListener listener) {
		v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hidden hints do nothing here; only a visible hint starts the mic and headphone check and
		// takes over the shared buttons.
		if(isVisibleToUser) {
			SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
			View actionBarView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
			mCancelButton = (TransparentButton) actionBarView.findViewById(R.id.spkr_conf_cancel_button);
			mNextDoneButton = (TransparentButton) actionBarView.findViewById(R.id.spkr_conf_next_done_button);
			mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
			mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);
			this.mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//handle cancel..
					objSpeakerConfigurationActivity.activityConfirmAndClose();
				}
			});
			this.mNextDoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNextDoneButton.setEnabled(false);
					// The button stays disabled until the next page's setup enables it again, so
					// repeated taps do not skip ahead.
					mViewPager.setCurrentItem(4);
				}
			});
			this.mNextDoneButton.setEnabled(true);
		}
    }

	/**
	 * Places a mic marker by view name on the 20 grid, sizes it from the area height and shows it;
	 * the marker is centered on the point in both directions.
	 */
	private ImageView setMicPos(final String strSpeakerName, float devicePosX, float devicePosY, int sizeRatio) {
		int resID = getResources().getIdentifier(strSpeakerName, "id",  mFragmentView.getContext().getPackageName());
		ImageView objImage = (ImageView) mFragmentView.findViewById(resID);

	    int sofaHeight = sofaDimension.get(0);
		int sofaWidth = sofaDimension.get(1);

		float posX = devicePosX * sofaWidth / 20;
		float posY = devicePosY * sofaHeight / 20;

		// sofaHeight / sizeRatio is integer division: with height 710 and ratio 3 the marker is
		// 236 high.
		double objHeight = sofaHeight / sizeRatio;
		objImage.getLayoutParams().height =  (int) objHeight;
		// Width is height / 1.25, a 4:5 shape: 236 gives 188.
		objImage.getLayoutParams().width =   (int) (objHeight / 1.25);
		objImage.setX(posX -objImage.getWidth()/2);
		objImage.setY(posY - objImage.getHeight()/2);
		objImage.requestLayout();
		objImage.setVisibility(View.VISIBLE);

		return objImage;
	}
}
