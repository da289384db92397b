/*
 * Shows the room layout screen, the sixth pager page (Index 6), with a sofa and a speaker icon for
 * each measurement channel. The icons are placed on a 40 by 40 grid scaled to the room view's
 * measured size. initSpeakerView installs two listeners. A one-shot layout listener fixes the room
 * view's 3:4 shape. A pre-draw listener repeatedly reads the room size into roomDimension and
 * repositions the sofa and speakers through setObject and setSpeaker. The visibility hint and
 * onCreateView together decide when fragmentUiUpdate runs. fragmentUiUpdate resets shared
 * selection state in other screens and wires the activity's action bar Cancel and Next buttons.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

public class SpeakerConfCalibrationViewFragment extends Fragment {

	private Context mContext;
	private View mFragmentView;
	/**
	 * Set when the page became visible while already resumed, in which case the hint handler
	 * refreshed the UI itself; cleared again when the page is hidden.
	 */
	private boolean fragmentResume = false;
	/**
	 * Set when the page became visible before being resumed; onCreateView checks it and runs
	 * fragmentUiUpdate, because the views did not exist yet when the hint arrived.
	 */
	private boolean fragmentVisible = false;
	/**
	 * Records that a visible hint has been seen, so only a later hidden hint clears the two flags
	 * above.
	 */
	private boolean fragmentOnCreated = false;
	private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
	TransparentButton mCancelButton;
	TransparentButton mNextDoneButton;
	/**
	 * Holds the room view's height at index 0 and width at index 1, refilled on every pre-draw
	 * pass; setSpeaker and setObject read it, so they only work after that pass has run.
	 */
	final ArrayList<Integer> roomDimension = new ArrayList<Integer>();
	/**
	 * Static, so all instances share it. It counts channels visited across pre-draw passes and
	 * decides when the pre-draw listener removes itself. initSpeakerView resets it to zero.
	 */
	private static int preDrawListenerRemoveCount;

    public static final int Index = 6;
    private ViewPager mViewPager;

	public static SpeakerConfCalibrationViewFragment newInstance() {
		SpeakerConfCalibrationViewFragment f = new SpeakerConfCalibrationViewFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a SpeakerConfigurationActivity, or this cast throws; later
		// code uses it for the action bar, pager and speaker sizes.
		objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.speaker_conf_calibration_view_fragment, container, false);
		initSpeakerView();
        // This covers a page shown before its views existed: the hint only set fragmentVisible, so
        // the UI update is done here once the view is inflated.
        if(!fragmentResume && fragmentVisible) {
            fragmentUiUpdate();
        }
		return mFragmentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every hint, hidden ones included, before the flags are evaluated.
		SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
		LogUtil.i("setUserVisibleHint in SpeakerConfSpeakerCalibrationFragment");
		if(isVisibleToUser && this.isResumed()){
			fragmentResume = true;
			fragmentVisible = false;
			fragmentOnCreated = true;
            fragmentUiUpdate();
		}
		else if(isVisibleToUser){
			fragmentResume = false;
			fragmentVisible = true;
			fragmentOnCreated = true;
		}

		if (!isVisibleToUser && fragmentOnCreated) {
			fragmentResume = false;
			fragmentVisible = false;
			}
    }

    /**
     * Prepares the page each time it is shown. It resets static selections owned by the subwoofer
     * screens and the mic position, rebuilds the speaker view listeners, and rebinds the shared
     * action bar buttons to this page's actions. It needs a created view and an action bar with a
     * custom view.
     */
    public void fragmentUiUpdate(){
		// Starts measurement at mic position 1 and clears subwoofer selections and both auto level
		// check results (-1) for the following screens.
		SpeakerConfigurationActivity.mSelectedMicPosition = 1;
		SpeakerConfSubwooferAutoAdjustFragment.selectedSubwooferIndex = 0;
        SpeakerConfSubwooferManualAdjustFragment.selectedSubwooferIndex = 0;
		SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[0] = -1;
		SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[1] = -1;
		initSpeakerView();
        View actionBarView = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
        mCancelButton = (TransparentButton) actionBarView.findViewById(R.id.spkr_conf_cancel_button);
        mNextDoneButton = (TransparentButton) actionBarView.findViewById(R.id.spkr_conf_next_done_button);
        mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
        mCancelButton.setText(getResources().getString(R.string.spkr_conf_cancel));
        mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);
        // The action bar buttons are shared by all pages, so each page replaces their listeners
        // when it becomes visible.
        this.mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objSpeakerConfigurationActivity.activityConfirmAndClose();
            }
        });
        this.mNextDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a page setup such as this method enables it
                // again, so repeated taps do not advance more than once.
                mNextDoneButton.setEnabled(false);
                // Goes to page 7 when at least one subwoofer is still measured, otherwise to page
                // 12; for example, with every subwoofer channel skipped the list is empty and page
                // 12 opens.
                if (getCalibrationEnabledSubwoofers().size() != 0) {
                    mViewPager.setCurrentItem(7);
                }else {
                    mViewPager.setCurrentItem(12);
                }
            }
        });

        this.mNextDoneButton.setEnabled(true);
        this.mNextDoneButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.main_text_color));
        // Lets the user swipe the pager again from this page.
        SpeakerConfigurationActivity.unblockViewPagerSwipe();
    }

	/**
	 * Collects the channel types that are subwoofers and are not marked to skip measurement, in
	 * the device's channel order; the list is empty when there are none.
	 */
	private ArrayList<EnChannelType> getCalibrationEnabledSubwoofers() {
        ArrayList<EnChannelType> subwooferList = new ArrayList<EnChannelType>();
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (Utility.isSubwoofer(channel.getChannelType())) {
                if (!channel.isSkipMeasurement()) {
                    subwooferList.add(channel.getChannelType());
                }
            }
        }
        return subwooferList;
    }

    private Boolean getSpeakerStatus(EnChannelType channelType){
    	for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if (channel.getChannelType() != null && channel.getChannelType() == channelType) {
                   return channel.isSkipMeasurement();
                }
            }
    	return null;
    }

	/**
	 * Installs the sizing and drawing listeners on the freshly inflated view; it is called from
	 * onCreateView and again from fragmentUiUpdate, and each call adds another pre-draw listener.
	 */
	private void initSpeakerView() {
		preDrawListenerRemoveCount = 0;
        final RelativeLayout objRLSpkrSetup = (RelativeLayout) mFragmentView.findViewById(R.id.spkr_setup_rl);
        final LinearLayout objLLSpkrSetupParent = (LinearLayout) mFragmentView.findViewById(R.id.speaker_view_parent);
        objLLSpkrSetupParent.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
						// Removes itself first, so the size is fixed only once per install.
						removeOnGlobalLayoutListener(objLLSpkrSetupParent, this);
						ViewGroup.LayoutParams paramsV = objRLSpkrSetup.getLayoutParams();
                        // Keeps the room view at height = 3/4 of width within the parent. For a
                        // parent 800 wide and 500 high, width*3/4 = 600 >= 500, so width becomes
                        // 500/0.75 = 666. For 800 by 700, the height becomes 600. Only one
                        // dimension is changed.
                        final float ratio = (float) 3 / 4;
                        int width = (int) (ratio * objLLSpkrSetupParent.getWidth());
                        if (width >= objLLSpkrSetupParent.getHeight()) {
                            paramsV.width = (int) (objLLSpkrSetupParent.getHeight() / ratio);
                        } else {
                            paramsV.height = width;
                        }
                        objRLSpkrSetup.setLayoutParams(paramsV);

                    }
                });

		final ViewTreeObserver observer = objRLSpkrSetup.getViewTreeObserver();
        // Positions use each image's current width and height, which change after requestLayout,
        // so the layout is redone on several passes before the listener removes itself.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                roomDimension.clear();
                roomDimension.add(objRLSpkrSetup.getHeight());
                roomDimension.add(objRLSpkrSetup.getWidth());
                // The sofa sits at grid point (20, 29) with height one quarter of the room height.
                setObject("sofa", 20, 29, 4);
                // Speaker View initialize
                if(SpeakerConfigurationActivity.mSelectedDmDevice != null) {
                    boolean isSBCAlreadySet = false;
                    for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                        preDrawListenerRemoveCount++;
                        EnChannelType channelType = channel.getChannelType();
                        // Wireless stereo surround and surround back channels share one surround
                        // back center icon, placed once per pass however many such channels exist.
                        if ((Utility.isSurroundSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig()) ||
                                (Utility.isSurroundBackSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                            if (!isSBCAlreadySet) {
                                setSpeaker(EnChannelType.EnChannelType_SBackCenter);
                                isSBCAlreadySet = true;
                            }
                        } else {
                            setSpeaker(channelType);
                        }

                    }
                    // The counter grows by the channel count each pass, so with 7 channels the
                    // listener is removed once it reaches 35, after five passes; with no channels
                    // it is removed after the first pass.
                    if(preDrawListenerRemoveCount >= SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels().length * 5){
                        objRLSpkrSetup.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
	}

	public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
		v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Returns the first measurement channel of the given type, or null. For the surround back
	 * center icon with no exact match, it falls back to the first wireless stereo surround or
	 * surround back channel, so the merged icon follows that channel's skip flag.
	 */
	private Channel getChannel(EnChannelType channelType){
		for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
		     if(channelType == channel.getChannelType()){
		    	 return channel;
		     }
		 }
		if(EnChannelType.EnChannelType_SBackCenter == channelType) {
			for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
				if((Utility.isSurroundSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig()) ||
    			    (Utility.isSurroundBackSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
					return channel;
    			}
			}
		}
		return null;
	}

	/**
	 * Places and shows one speaker icon. The size class from the activity selects the image view
	 * name and grid position through Utility. The icon is scaled and placed from roomDimension and
	 * hidden when the channel is missing or skipped. Returns null when detached and otherwise the
	 * found view, which may be null.
	 */
	private ImageView setSpeaker(final EnChannelType speakerType) {
		Utility.SPEAKER_SIZE speakerDimension = objSpeakerConfigurationActivity.getSpeakerDimension(speakerType);
		ImageView objImage = null;

		// Dolby speakers take the size class of the main speaker that Utility pairs with them.
		if(Utility.isDolbySpeaker(speakerType)){
			speakerDimension = objSpeakerConfigurationActivity.getSpeakerDimension(Utility.getDolbyMainSpeaker(SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels(), speakerType));
		}

		if(getActivity() == null || !isAdded())
			return objImage;

		String strImageName = Utility.getSpeakerImageResourceId(speakerType, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());
	    // getIdentifier looks up the view id by name at run time and returns 0 when no such id
	    // exists.
	    int resID = getResources().getIdentifier( strImageName, "id", mFragmentView.getContext().getPackageName());

		LogUtil.i("set-speakerType>>"+ speakerType);
		LogUtil.i("speakerDim>>"+ speakerDimension);
		LogUtil.i("resID>>"+ resID);

	    objImage = (ImageView) mFragmentView.findViewById( resID );
	    if (objImage != null){
		    int roomHeight = roomDimension.get(0);
			int roomWidth = roomDimension.get(1);

			Utility.SpeakerDimension speakerPos = Utility.getSpeakerDimensions(speakerType, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());

			if(speakerPos != null){

				// Converts grid units to pixels: grid x 20 in a room 600 wide gives 20*600/40 =
				// 300.
				float posX = (speakerPos.getPosX() * roomWidth) / 40;
				float posY = (speakerPos.getPosY() * roomHeight) / 40;

				float objHeight = roomHeight / speakerPos.getSizeRatio();

				objImage.getLayoutParams().height = (int) objHeight;
				// The icon is centered horizontally on the point and hangs from a quarter of its
				// height.
				objImage.setX(posX - objImage.getWidth()/2);
				objImage.setY(posY - objImage.getHeight()/4);
				objImage.requestLayout();

				Channel channel = getChannel(speakerType);
		    	// A speaker type with no matching channel stays hidden rather than shown at its
		    	// position.
		    	if(channel == null){
		    		objImage.setVisibility(View.GONE);
		    	}
		    	else{
		    		int visibilityStatus = channel.isSkipMeasurement() ? View.GONE : View.VISIBLE;
		    		objImage.setVisibility(visibilityStatus);
		    	}

		    	objImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.d(Utility.getSpeakerName(getContext(), speakerType));
					}
				});

			} else {
				// Types for which Utility has no position are hidden.
				objImage.setVisibility(View.GONE);
			}
	    }
		return objImage;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext doubles as an attached flag: setObject does nothing while it is null.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

	/**
	 * Places a named non-speaker image on the same 40 grid. For a room 600 wide and 450 high at
	 * (20, 29) with ratio 4, the image is centered at x 300 and placed from y 326.25, with height
	 * 450/4 = 112. Returns null when detached.
	 */
	private ImageView setObject(final String strSpeakerName, float devicePosX, float devicePosY, int sizeRatio) {
		if(mContext == null)
			return null;
		int resID = getResources().getIdentifier(strSpeakerName, "id",  mFragmentView.getContext().getPackageName());
		ImageView objImage = (ImageView) mFragmentView.findViewById(resID);
		objImage.setVisibility(View.VISIBLE);
		int roomHeight = roomDimension.get(0);
		int roomWidth = roomDimension.get(1);

		float posX = devicePosX * roomWidth / 40;
		float posY = devicePosY * roomHeight / 40;

		double objHeight = (double)roomHeight / (double)sizeRatio;
		objImage.getLayoutParams().height =  (int) objHeight;
		objImage.setX(posX - objImage.getWidth()/2);
		objImage.setY(posY - objImage.getHeight()/4);

		objImage.requestLayout();

		return objImage;
	}
}
