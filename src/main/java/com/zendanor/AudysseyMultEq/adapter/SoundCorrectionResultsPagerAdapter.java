/*
 * Pages through correction results, one page per detected channel in sorted order. The extra
 * subwoofer mix channels 2 to 4 are left out, and so is surround back right when only one surround
 * back speaker is present. The filtered channels are held in the static channelArray, which page
 * positions index into. Each page inflates a layout, sets its location label, and passes the view
 * to the listener's onLoadGraph, which fills in the graph. The context must be a
 * SoundCorrectionResultsActivity, because the constructor casts it.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SoundCorrectionResultsActivity;
import com.zendanor.AudysseyMultEq.interfaces.iCorrectionResultPagerFlipListener;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

public class SoundCorrectionResultsPagerAdapter extends PagerAdapter {

    /**
     * This array is static and is replaced each time an adapter is constructed, so every reader
     * sees the most recently built channel list.
     */
    public static Object[] channelArray;
    private Context mContext;
    private iCorrectionResultPagerFlipListener mPageListener;
    private SoundCorrectionResultsActivity mSoundCorrectionResultsActivity;

    public SoundCorrectionResultsPagerAdapter(Context context,
                                              iCorrectionResultPagerFlipListener pageListener) {
        mContext = context;
        mPageListener = pageListener;
        mSoundCorrectionResultsActivity = (SoundCorrectionResultsActivity) mContext;

        ArrayList<Channel> detectedChannelsList = new ArrayList<>();
        if (MultEqApplication.selectedMultEqData != null) {
            if (MultEqApplication.selectedMultEqData.getDetectedChannels() != null) {
                for (Channel channel : Utility.sortChannelArray(MultEqApplication.selectedMultEqData
                        .getDetectedChannels())) {
                    // A channel is kept unless it is SWMix2, SWMix3 or SWMix4, or it is SBackRight
                    // while surroundBackCount is 1. For example, with one surround back and both
                    // SBackLeft and SBackRight detected, only SBackLeft is kept.
                    if ((!(MultEqApplication.selectedMultEqData.surroundBackCount() == 1)
                            || (channel.getChannelType() != EnChannelType
                            .EnChannelType_SBackRight))
                            && (channel.getChannelType() != EnChannelType.EnChannelType_SWMix2)
                            && (channel.getChannelType() != EnChannelType.EnChannelType_SWMix3)
                            && (channel.getChannelType() != EnChannelType.EnChannelType_SWMix4)) {
                        detectedChannelsList.add(channel);
                    }
                }
            }
        } else {
            // With no selected data the activity is sent back to the main screen, and channelArray
            // ends up empty, so getCount returns 0.
            mSoundCorrectionResultsActivity.startMainActivity();
        }

        channelArray = new Channel[detectedChannelsList.size()];
        // toArray fills the pre-sized array, and the result holds the channels in their filtered,
        // sorted order.
        channelArray = detectedChannelsList.toArray(channelArray);
        LogUtil.d("before:2>>" + channelArray.length);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup rlayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.correction_result_pager_item, container, false);
        final TextView locationText = (TextView) rlayout.findViewById(R.id.location_tv);
        Channel channel = (Channel) channelArray[position];
        EnChannelType enChannelType = channel.getChannelType();
        String channelTypeStringName = Utility.getSpeakerName(mContext, enChannelType);
        // With a single surround back speaker, the remaining SBackLeft page is labelled with the
        // generic surround back name.
        if (channel.getChannelType() == EnChannelType.EnChannelType_SBackLeft
                || channel.getChannelType() == EnChannelType.EnChannelType_SBackRight) {
            if (MultEqApplication.selectedMultEqData.surroundBackCount() == 1) {
                channelTypeStringName = mContext.getResources().getString(
                        R.string.surround_back);
            }
        }
        // SWMix1 is the only subwoofer channel left after filtering, and its page is labelled as
        // the subwoofer.
        if (channel.getChannelType() == EnChannelType.EnChannelType_SWMix1) {
            locationText.setText(mContext.getResources().getString(
                    R.string.subwoofer));
        } else {
            locationText.setText(channelTypeStringName);
        }
        // The page is added to the container before the listener runs, so onLoadGraph receives a
        // view that is already attached.
        container.addView(rlayout);
        mPageListener.onLoadGraph(position, rlayout);
        return rlayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed here is the inflated page view, because instantiateItem returns the
        // view itself.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return (channelArray.length);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because the key object returned by instantiateItem is the page view.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the raw speaker name, without the surround back and subwoofer relabelling
        // applied in instantiateItem, so a title can differ from its page label.
        Channel channel = (Channel) channelArray[position];
        EnChannelType channelType = channel.getChannelType();
        String channelTypeStringName = Utility.getSpeakerName(mContext,
                channelType);
        return channelTypeStringName;
    }
}
