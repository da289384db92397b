/*
 * Builds a grid of on/off switches, one per speaker pair, from the detected channels of the shared
 * MultEqApplication.selectedMultEqData. Subwoofers are skipped, and channels that map to the same
 * pair name are merged into one entry. The constructor reads the shared data once to build the
 * list. getView binds each entry to a recycled Switch. When a switch is toggled, the handler
 * stores the new state in the entry and in selectedMultEqData for every speaker of the pair, and
 * reports the change through the hosting activity. The context must be a
 * MidrangeCompensationActivity, because the toggle handler casts it to that type.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MidrangeCompensationActivity;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

public class MidrangeGridViewChannelPairAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Entries follow sorted channel order, with one entry per distinct pair name; the first
     * channel seen for a name decides that entry's speakers and initial state.
     */
    private ArrayList<ChannelPairMidrangeCompensation> mChannelPairLst;
    private FirebaseUtility firebaseUtility;

    /**
     * One grid entry: the pair's display name, the speakers it controls and the current switch
     * state.
     */
    class ChannelPairMidrangeCompensation {

        /**
         * Serves both as the switch label and as the key that isChannelPairExistInList matches on.
         */
        private String channelPairName;
        private boolean isMidrangeCompensation;
        private ArrayList<EnChannelType> speakerList;

        public ChannelPairMidrangeCompensation(String channelPairName, ArrayList<EnChannelType> speakerList,
                                               boolean isMidrangeCompensation) {
            this.channelPairName = channelPairName;
            this.isMidrangeCompensation = isMidrangeCompensation;
            this.speakerList = speakerList;
        }

        public String getChannelPairName() {
            return channelPairName;
        }

        public void setChannelPairName(String channelPairName) {
            this.channelPairName = channelPairName;
        }

        public ArrayList<EnChannelType> getSpeakerList() {
            return speakerList;
        }

        public void setSpeakerList(ArrayList<EnChannelType> speakerList) {
            this.speakerList = speakerList;
        }

        public boolean isMidrangeCompensation() {
            return isMidrangeCompensation;
        }

        public void setIsMidrangeCompensation(boolean isMidrangeCompensation) {
            this.isMidrangeCompensation = isMidrangeCompensation;
        }
    }

    public MidrangeGridViewChannelPairAdapter(Context context) {
        this.mContext = context;
        mChannelPairLst = new ArrayList<>();
        // Without selected data or detected channels the list stays empty, so getCount returns 0
        // and the grid shows nothing.
        if ((MultEqApplication.selectedMultEqData != null)
                && (MultEqApplication.selectedMultEqData.getDetectedChannels() != null) &&
                (MultEqApplication.selectedMultEqData.getDetectedChannels().length > 0)) {
            // The sorted order decides both the grid order and which channel of a pair creates the
            // entry.
            Channel[] detectedChannels = Utility.sortChannelArray(MultEqApplication.selectedMultEqData.getDetectedChannels());
            for (Channel channel : detectedChannels) {
                LogUtil.d(">>" + channel.getChannelType().toString() + ">>" + channel.isMidrangeCompensation());
                if (Utility.isSubwoofer(channel.getChannelType())) {
                    continue;
                }
                String channelPairName = Utility.getSpeakerPairName(mContext,
                        channel.getChannelType());
                // The initial switch state combines this channel's flag with its partner's flag
                // (see isMidrangeCompensationEnabledForPair).
                boolean iMidrangeCompensation = isMidrangeCompensationEnabledForPair(
                        channel.getChannelType());
                ArrayList<EnChannelType> speakerList = new ArrayList<>();
                speakerList.add(channel.getChannelType());
                EnChannelType enChannelType = Utility.getSpeakerPair(channel.getChannelType());
                // The partner is added only when one exists and differs from the channel, so a
                // channel that pairs with itself or has no pair gets a one-speaker list.
                if ((enChannelType != null) && (enChannelType != channel.getChannelType())) {
                    speakerList.add(enChannelType);
                }
                ChannelPairMidrangeCompensation channelPair = new ChannelPairMidrangeCompensation(
                        channelPairName, speakerList, iMidrangeCompensation);

                // When the second channel of a pair arrives it produces the same name, so it is
                // dropped; the entry built from the first channel already carries both speakers.
                if (!isChannelPairExistInList(channelPair.getChannelPairName())) {
                    mChannelPairLst.add(channelPair);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mChannelPairLst.size();
    }

    @Override
    public Object getItem(int position) {
        return mChannelPairLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list is unchanged, and
        // the list is built once in the constructor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.midrange_grid_item,
                    parent, false);

            viewHolder = new ViewHolder();
            viewHolder.channelSwitch = (Switch) convertView.findViewById(R.id.channel_switch);
            viewHolder.channelSwitch.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ChannelPairMidrangeCompensation channelPair = mChannelPairLst.get(position);
        // The listener is cleared before setChecked so that binding a recycled switch does not
        // fire the previous entry's listener and write a false change into the shared data.
        viewHolder.channelSwitch.setOnCheckedChangeListener(null);
        viewHolder.channelSwitch.setChecked(channelPair.isMidrangeCompensation());
        viewHolder.channelSwitch.setText(channelPair.getChannelPairName());
        // Each bind installs a fresh listener that captures this position's entry, so a toggle
        // always updates the pair currently shown.
        viewHolder.channelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((MidrangeCompensationActivity) mContext)
                        .updateEventToFirebaseTrackerOpenDocumentMidrangeCompensation(
                                channelPair.channelPairName + ":" + ((isChecked) ? "ON" : "OFF"));
                // Keeping the entry in step means a later rebind, for example after scrolling,
                // shows the toggled state.
                channelPair.setIsMidrangeCompensation(isChecked);
                // Every speaker in the pair gets the same value, so both channels of a pair stay
                // equal in the shared data.
                for (EnChannelType speakerType : channelPair.getSpeakerList()) {
                    MultEqApplication.selectedMultEqData.setMidrangeCompensation(isChecked,
                            speakerType);
                }
                LogUtil.d("enMidrangeCompensationErrorCode = "
                        + MultEqApplication.selectedMultEqData.getMidrangeCompensationErrorCode());
            }
        });

        return convertView;
    }

    /**
     * Check whether channel pair already exist in list or not.
     *
     * @param channelPairName channel pair name.
     */
    public boolean isChannelPairExistInList(String channelPairName) {
        // Linear scan using exact string equality on the display name.
        for (ChannelPairMidrangeCompensation channelpair : mChannelPairLst) {
            if (channelpair.channelPairName.equals(channelPairName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * To check midrange compensation enable or not for channel.
     *
     * @param enChannelType enChannelType
     */
    private boolean isMidrangeCompensationEnabledForPair(EnChannelType enChannelType) {
        // Reads the unsorted detected-channel array; the caller has already checked that the data
        // and the array are non-null.
        Channel[] channelArray = MultEqApplication.selectedMultEqData.getDetectedChannels();
        EnChannelType pairEnChannelType = Utility.getSpeakerPair(enChannelType);
        boolean channelMidrangeStatus = false;
        // Starting at true lets an undetected partner count as on. For example, channel on and no
        // partner gives true && true = true, while channel on and partner off gives false.
        boolean pairMidrangeStatus = true;
        for (Channel channel : channelArray) {
            if (channel.getChannelType() == enChannelType) {
                channelMidrangeStatus = channel.isMidrangeCompensation();
            }
            if (channel.getChannelType() == pairEnChannelType) {
                pairMidrangeStatus = channel.isMidrangeCompensation();
            }
        }
        return channelMidrangeStatus && pairMidrangeStatus;
    }

    /**
     * Caches the switch lookup on the recycled row through its tag.
     */
    private static class ViewHolder {
        Switch channelSwitch;
    }
}
