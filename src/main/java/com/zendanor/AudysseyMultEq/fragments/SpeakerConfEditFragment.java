/*
 * Shows which speakers of the selected device take part in room measurement, and lets the user
 * change that, as one page of the pager in SpeakerConfigurationActivity. All state is read from
 * and written to the shared static SpeakerConfigurationActivity.mSelectedDmDevice, so every edit
 * goes straight to the device object and the views are rebuilt from it afterwards. View mode shows
 * a status row per speaker pair location and a room picture in which the sofa and each measured
 * speaker are placed on a 40 by 40 grid. Edit mode shows a ListView whose row taps toggle skip
 * flags, step the surround back or subwoofer count, or switch the subwoofer mode and layout. The
 * action bar Cancel and Next/Done buttons, wired each time the page becomes visible, move between
 * the two modes and the next page.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.model.CustomDimension;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.FontFitTextView;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSWLayout;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.SWSetup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that holds both modes in one layout and switches between them by showing either
 * speaker_view_ll or speaker_edit_ll. The Next/Done button's text tells its handler which mode is
 * active.
 */
public class SpeakerConfEditFragment extends Fragment {

    public static final int Index = 0;
    /**
     * Status rows for view mode, one per distinct location name, rebuilt by setChannelPairLocation
     * on each initSpeakerView call.
     */
    private ArrayList<ChannelPairLocation> mChannelPairLocationLst;
    private LinearLayout mLinearLayoutSpeakerView;
    private LinearLayout mLinearLayoutSpeakerEdit;
    private TransparentButton mCancelButton;
    private TransparentButton mNextDoneButton;
    private View mFragmentView;
    private TransparentButton mEditButton;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    private ViewPager mViewPager;
    private ListView mSpeakerListView;
    /**
     * Set in onCreateView by scanning every measurement channel. Each matching channel overwrites
     * the flag, so it ends up holding the result for the last surround channel in the device's
     * order; the same holds for the surround back flag on the next line.
     */
    boolean isSurroundWireless = false;
    boolean isSurroundBackWireless = false;
    private FirebaseUtility firebaseUtility;
    /**
     * Static, so it is shared by every instance of this fragment. initSpeakerView resets it to
     * zero, and each pre-draw pass adds one per measurement channel.
     */
    private static int preDrawListenerRemoveCount = 0;
    /**
     * Surround back count captured the first time the view is built; -1 means nothing has been
     * captured yet. Cancel writes it back to the device.
     */
    int surroundBackCount = -1;
    /**
     * Subwoofer setup found together with surroundBackCount, which the subwoofer edits change in
     * place, and a copy of its values then, so Cancel can put them back. null when the device had
     * no subwoofer setup at that time.
     */
    private SWSetup subwooferSetup;
    private SWSetup originalSubwooferSetup;
    /**
     * Height then width, in pixels, of the room picture. onPreDraw refills it on every pass before
     * any speaker or object is placed, and setSpeaker and setObject read both entries.
     */
    final ArrayList<Integer> roomDimension = new ArrayList<>();

    public static SpeakerConfEditFragment newInstance() {
        SpeakerConfEditFragment fragment = new SpeakerConfEditFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
        LogUtil.i("onCreate in EditFragment");
        MultEqApplication application = (MultEqApplication) getActivity().getApplication();
        firebaseUtility = new FirebaseUtility(application.getDefaultTracker());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.speaker_conf_edit_fragment, container, false);

        LogUtil.i("onCreateView in EditFragment");
        mLinearLayoutSpeakerView = (LinearLayout) mFragmentView.findViewById(R.id.speaker_view_ll);
        mLinearLayoutSpeakerEdit = (LinearLayout) mFragmentView.findViewById(R.id.speaker_edit_ll);
        mEditButton = (TransparentButton) mFragmentView.findViewById(R.id.spkr_conf_edit_button);
        // Wireless surround rows are greyed in the list and ignored on tap, so these flags must be
        // known before initListAdapter runs on the next lines.
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (Utility.isSurroundSpeaker(channel.getChannelType())) {
                isSurroundWireless = Utility.isWirelessSpeaker(channel.getChannelType(),SpeakerConfigurationActivity.mSelectedDmDevice);
            }
            if (Utility.isSurroundBackSpeaker(channel.getChannelType())) {
                isSurroundBackWireless = Utility.isWirelessSpeaker(channel.getChannelType(),SpeakerConfigurationActivity.mSelectedDmDevice);
            }
        }
        initListAdapter();
        if(surroundBackCount ==-1) {
            surroundBackCount = SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount();
            subwooferSetup = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup();
            // The copy is made with separate values because subwooferSetup is the object that
            // later edits change in place; keeping only the reference would make Cancel restore
            // the edited values.
            if (subwooferSetup != null) {
                originalSubwooferSetup = new SWSetup(subwooferSetup.getSubNum(), subwooferSetup.getSubMode(), subwooferSetup.getSubLayout());
            }
        }

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutSpeakerView.setVisibility(View.GONE);
                mLinearLayoutSpeakerEdit.setVisibility(View.VISIBLE);
                SpeakerConfigurationActivity.blockViewPagerAllSwipe();
                mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_done));
                initListAdapter();
            }
        });
        initSpeakerView();
        return mFragmentView;
    }

    /**
     * Tells initListAdapter whether a channel type already has a row. It is true when any existing
     * row holds the type, or when the device has exactly one surround back speaker and the type is
     * SBackLeft or SBackRight, so in that case neither of those two types gets a row of its own.
     */
    private boolean isPairAddedInList(ArrayList<SpeakerListItem> list, EnChannelType dmChanelType) {
        for (SpeakerListItem speakerListItem : list) {
            for (EnChannelType channelType : speakerListItem.getChannelTypes()) {
                if (channelType == dmChanelType) {
                    return true;
                }
            }
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 1) {
            if (dmChanelType == EnChannelType.EnChannelType_SBackRight || dmChanelType == EnChannelType.EnChannelType_SBackLeft) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the edit list from the device's measurement channels in their order and installs a
     * new adapter and click listener on the ListView. Every caller that changes which rows exist
     * must call it again, because the rows are fixed when it runs.
     */
    private void initListAdapter() {
        SpeakerListItem item;
        ArrayList<SpeakerListItem> list = new ArrayList<>();
        ArrayList<EnChannelType> pair = new ArrayList<>();
        boolean isSubwooferAdded = false;
        // Each channel that has no row yet gets one. A normal speaker row holds the channel and
        // its pair, for example FrontLeft and FrontRight. The first subwoofer channel gets one row
        // holding every subwoofer type, and later subwoofer channels find their type already
        // listed.
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (!isPairAddedInList(list, channel.getChannelType())) {
                pair = new ArrayList<>();
                if (!Utility.isSubwoofer(channel.getChannelType())) {
                    pair.add(channel.getChannelType());
                    pair.add(Utility.getSpeakerPair(channel.getChannelType()));
                } else {
                    if (!isSubwooferAdded) {
                        pair.addAll(getCalibrationSubwoofers());
                        isSubwooferAdded = true;
                    }
                }
                // The row's name comes from the location of the channel that started it.
                // SpeakerListItem copies the pair list, so the pair.clear() below does not empty
                // the row just added.
                item = new SpeakerListItem(Utility.getSpeakerPairLocation(getContext(), channel.getChannelType()),
                        pair);
                list.add(item);
                // removeDuplicates drops any later row whose name is the same String instance as
                // an earlier one, so two channels that map to one location name produce a single
                // row.
                list = removeDuplicates(list);
                list = new ArrayList<>(list);
                pair.clear();
            }
        }
        // Mode and layout rows exist only on four-subwoofer models set to two or more subwoofers.
        // The mode row is left out when the mode is Na, and the layout row appears only in
        // Directional mode. Each holds its marker type twice, giving it the same two-entry shape
        // as a speaker pair row.
        if (Utility.isFourSubwooferModel(SpeakerConfigurationActivity.mSelectedDmDevice.getModelName()) && 2 <= SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubNum()) {
            if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() != EnSWMode.EnSWMode_Na) {
                item = new SpeakerListItem(getResources().getString(R.string.subwoofer_mode), new ArrayList<>(Arrays.asList(EnChannelType.EnChannelType_SWMode, EnChannelType.EnChannelType_SWMode)));
                list.add(item);
            }
            if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Directional) {
                item = new SpeakerListItem(getResources().getString(R.string.subwoofer_layout), new ArrayList<>(Arrays.asList(EnChannelType.EnChannelType_SWLayout, EnChannelType.EnChannelType_SWLayout)));
                list.add(item);
            }
        }
        LogUtil.d("List Size::" + list.size());
        mSpeakerListView = (ListView) mFragmentView.findViewById(R.id.lv_speaker_list);
        final ArrayAdapter adapterList = new SpeakerListAdapter((Activity) mFragmentView.getContext(), list);
        mSpeakerListView.setAdapter(adapterList);
        mSpeakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isSpeakerContainsInItem(position, EnChannelType.EnChannelType_FrontLeft) && !isSpeakerContainsWirelessItem(position)
                        && !isSpeakerContainsInItem(position, EnChannelType.EnChannelType_FrontRight) && !isStandardSubwooferMode(position) &&
                        !isSubwooferCountZeroOrOne(position)) {
                    Channel[] channelsBefore = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels();
                    for (Channel channelBefore : channelsBefore) {
                        LogUtil.d("Channeltypes before>>" + channelBefore.getChannelType() + ">>" + channelBefore.isSkipMeasurement());
                    }
                    if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SBackLeft) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SBackRight) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SBackCenter)) {
                        setSpeakerStatusForSurroundBack();
                    } else if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMix1) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMix2) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMix3) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMix4) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLFE) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLeft2sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWRight2sp) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWFront2sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWBack2sp) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLeft3sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWRight3sp) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWRear3sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWFrontLeft3sp) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWFrontRight3sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWFrontLeft4sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWFrontRight4sp) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWBackLeft4sp) ||
                            isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWBackRight4sp)) {
                        setSpeakerStatusForSubwoofer();
                    } else if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMode)) {
                        setSubwooferMode();
                    } else if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLayout)) {
                        setSubwooferLayout(-1);
                    } else {
                        setSpeakerStatusForSpeakers(position);
                    }
                    // The before and after dumps of channel types and skip flags go to the debug
                    // log only; they do not change the device.
                    Channel[] channelsAfter = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels();
                    for (Channel channelAfter : channelsAfter) {
                        LogUtil.d("Channeltypes after>>" + channelAfter.getChannelType() + ">>" + channelAfter.isSkipMeasurement());
                    }
                    // Refreshes the rows of the adapter built at the start of this call. Handlers
                    // that rebuild the list install a new adapter, which has already taken the new
                    // rows, so refreshing the old one does no harm.
                    objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterList.notifyDataSetChanged();
                            mSpeakerListView.invalidateViews();
                            mSpeakerListView.refreshDrawableState();
                        }
                    });
                }
            }
        });
    }

    /**
     * True only when the row at position is the layout row and the device's subwoofer mode is
     * Standard; the click listener then ignores the tap, because a layout choice applies only in
     * Directional mode.
     */
    private boolean isStandardSubwooferMode(int position) {
        for (int idx = 0; idx < mSpeakerListView.getAdapter().getCount(); idx++) {
            SpeakerListItem speakerListItem = (SpeakerListItem) mSpeakerListView.getAdapter().getItem(idx);
            if (speakerListItem.getChannelTypes() != null) {
                if (position == idx) {
                    for (EnChannelType channelType : speakerListItem.getChannelTypes()) {
                        if (channelType == EnChannelType.EnChannelType_SWLayout && SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Standard) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the row at position is the mode or layout row and the device has zero or one
     * subwoofers, so neither setting can be changed on that row.
     */
    private boolean isSubwooferCountZeroOrOne(int position) {
        for (int idx = 0; idx < mSpeakerListView.getAdapter().getCount(); idx++) {
            SpeakerListItem speakerListItem = (SpeakerListItem) mSpeakerListView.getAdapter().getItem(idx);
            if (speakerListItem.getChannelTypes() != null) {
                if (position == idx) {
                    for (EnChannelType channelType : speakerListItem.getChannelTypes()) {
                        if ((channelType == EnChannelType.EnChannelType_SWMode || channelType == EnChannelType.EnChannelType_SWLayout)) {
                            SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup();
                            if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0 || SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Toggles the skip flag of both channels in the tapped row. It does nothing when the first
     * type has no channel. The second toggle is skipped when both entries are the same type, so a
     * row listing one channel twice is toggled once instead of twice, which would leave it
     * unchanged.
     */
    private void setSpeakerStatusForSpeakers(int position) {
        SpeakerListItem speakerListItem = (SpeakerListItem) mSpeakerListView.getAdapter().getItem(position);
        Channel channel1 = getChannel(speakerListItem.getChannelTypes().get(0));
        Channel channel2 = getChannel(speakerListItem.getChannelTypes().get(1));
        if (channel1 != null) {
            SpeakerConfigurationActivity.mSelectedDmDevice.setSkipMeasurement(channel1, !channel1.isSkipMeasurement());
            if (channel2 != null) {
                if (channel1.getChannelType() != channel2.getChannelType()) {
                    SpeakerConfigurationActivity.mSelectedDmDevice.setSkipMeasurement(channel2, !channel2.isSkipMeasurement());
                }
            }
        }
    }

    /**
     * Steps the surround back count through the cycle 0, 2, 1, 0, so repeated taps go from none to
     * two speakers, to one, and back to none. Any other count is left unchanged.
     */
    private void setSpeakerStatusForSurroundBack() {
        if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 0) {
            SpeakerConfigurationActivity.mSelectedDmDevice.setSurroundBackCount(2);
        } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 2) {
            SpeakerConfigurationActivity.mSelectedDmDevice.setSurroundBackCount(1);
        } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 1) {
            SpeakerConfigurationActivity.mSelectedDmDevice.setSurroundBackCount(0);
        }
    }

    /**
     * Steps the subwoofer count down from the current value, wrapping from 0 up to the device's
     * maximum. With a maximum of 4 the taps give 0→4→3→2→1→0; with a maximum of 2 they give
     * 0→2→1→0. For a maximum outside 1 to 4, idx stays 0.
     */
    private void setSpeakerStatusForSubwoofer() {
        int idx=0;
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 4) {
            if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0) {
                idx = 4;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 4) {
                idx = 3;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 3) {
                idx = 2;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 2) {
                idx = 1;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1) {
                idx = 0;
            }
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 3) {
            if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0) {
                idx = 3;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 3) {
                idx = 2;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 2) {
                idx = 1;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1) {
                idx = 0;
            }
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 2) {
            if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0) {
                idx = 2;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 2) {
                idx = 1;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1) {
                idx = 0;
            }
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 1) {
            if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0) {
                idx = 1;
            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1) {
                idx = 0;
            }
        }

        // setSubwooferLayout sets the new count and fixes the mode and layout to match it. The
        // list is rebuilt only when the resulting count is 1 or 4. With a maximum of 4, the steps
        // 0→4 and 2→1 therefore rebuild the list and add or drop the mode and layout rows; the
        // other steps only refresh the existing rows.
        setSubwooferLayout(idx);
        if (1 == SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubNum() || 4 == SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubNum()) {
            initListAdapter();
        }

    }

    /**
     * Toggles between Standard and Directional; any other mode becomes Na. Directional gets the
     * default layout for the current count, and Standard and Na get layout Na. The list is rebuilt
     * afterwards because the layout row exists only in Directional mode.
     */
    private void setSubwooferMode() {
        SWSetup swd = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup();
        if (swd.getSubMode() == EnSWMode.EnSWMode_Standard) {
            swd.setSubMode(EnSWMode.EnSWMode_Directional);
            swd.setSubLayout(getSubwooferDefaultLayoutForDirectionalMode());
        } else if (swd.getSubMode() == EnSWMode.EnSWMode_Directional) {
            swd.setSubMode(EnSWMode.EnSWMode_Standard);
            swd.setSubLayout(EnSWLayout.EnSWLayout_Na);
        } else {
            swd.setSubMode(EnSWMode.EnSWMode_Na);
            swd.setSubLayout(EnSWLayout.EnSWLayout_Na);
        }
        SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        initListAdapter();
    }

    /**
     * Default layout by subwoofer count: 2 gives LeftRight, 3 gives FlFrRear, 4 gives FlFrRlRr,
     * and any other count gives Na.
     */
    private EnSWLayout getSubwooferDefaultLayoutForDirectionalMode() {
        EnSWLayout SWLayout = EnSWLayout.EnSWLayout_Na;
        SWSetup swd = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup();
        if (swd.getSubNum() == 2) {
            SWLayout = EnSWLayout.EnSWLayout_LeftRight;
        } else if (swd.getSubNum() == 3) {
            SWLayout = EnSWLayout.EnSWLayout_FlFrRear;
        } else if (swd.getSubNum() == 4) {
            SWLayout = EnSWLayout.EnSWLayout_FlFrRlRr;
        }
        return SWLayout;
    }

    /**
     * With a count of 0 or more, stores it as the new count; with -1, as the layout row passes, it
     * keeps the current count. It then makes the mode and layout fit that count. Four subwoofers
     * are always Directional FlFrRlRr. Three become FlFrRear when already Directional, otherwise
     * Standard. Two in Directional flip between LeftRight and FrontRear on each call, and two in
     * any other mode get layout Na. One or zero get Na for both. It returns early when the device
     * has no subwoofer setup.
     */
    private void setSubwooferLayout(int subNums) {
        SWSetup swd = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup();
        if (swd == null) return;
        if (subNums > -1)
            swd.setSubNum(subNums);
        else
            subNums = swd.getSubNum();

        if (subNums == 4) {
            swd.setSubLayout(EnSWLayout.EnSWLayout_FlFrRlRr);
            swd.setSubMode(EnSWMode.EnSWMode_Directional);
        }
        else if (subNums == 3) {
            if (swd.getSubMode() == EnSWMode.EnSWMode_Directional) {
                swd.setSubLayout(EnSWLayout.EnSWLayout_FlFrRear);
                swd.setSubMode(EnSWMode.EnSWMode_Directional);
            } else
                swd.setSubMode(EnSWMode.EnSWMode_Standard);
        }
        else if (subNums == 2) {
            if (swd.getSubMode() == EnSWMode.EnSWMode_Directional) {
                if (swd.getSubLayout() == EnSWLayout.EnSWLayout_LeftRight) {
                    swd.setSubLayout(EnSWLayout.EnSWLayout_FrontRear);
                    swd.setSubMode(EnSWMode.EnSWMode_Directional);
                } else {
                    swd.setSubLayout(EnSWLayout.EnSWLayout_LeftRight);
                    swd.setSubMode(EnSWMode.EnSWMode_Directional);
                }
            } else
                swd.setSubLayout(EnSWLayout.EnSWLayout_Na);
        }
        else if (subNums == 1) {
            swd.setSubLayout(EnSWLayout.EnSWLayout_Na);
            swd.setSubMode(EnSWMode.EnSWMode_Na);
        }
        if (subNums == 0) {
            swd.setSubLayout(EnSWLayout.EnSWLayout_Na);
            swd.setSubMode(EnSWMode.EnSWMode_Na);
        }
        // After the setup is stored, the device is asked to update its subwoofer channel types
        // from it, so the measurement channels reflect the new count and layout.
        SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        SpeakerConfigurationActivity.mSelectedDmDevice.updateSubwooferChannelType();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setUserVisibleHint(true);

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && objSpeakerConfigurationActivity != null) {
            LogUtil.i("EditFragment visible");
            mCancelButton = (TransparentButton) objSpeakerConfigurationActivity.getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = (TransparentButton) objSpeakerConfigurationActivity.getSupportActionBar().getCustomView().findViewById(R.id.spkr_conf_next_done_button);
            mCancelButton.setText(getResources().getString(R.string.spkr_conf_cancel));
            mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel while editing restores the surround back count captured on first
                    // build, restores the subwoofer count, mode and layout captured then, clears
                    // every skip flag, and rebuilds both views. Outside edit mode, Cancel asks to
                    // close the activity.
                    if (mLinearLayoutSpeakerEdit.getVisibility() == View.VISIBLE) {
                        mLinearLayoutSpeakerView.setVisibility(View.VISIBLE);
                        mLinearLayoutSpeakerEdit.setVisibility(View.GONE);
                        if(surroundBackCount!=-1) {
                            SpeakerConfigurationActivity.mSelectedDmDevice.setSurroundBackCount(surroundBackCount);
                        }
                        // resetAllSkipMeasurement below puts back the device status's subwoofer setup,
                        // which is the one the edits changed in place.
                        if (originalSubwooferSetup != null) {
                            subwooferSetup.setSubNum(originalSubwooferSetup.getSubNum());
                            subwooferSetup.setSubMode(originalSubwooferSetup.getSubMode());
                            subwooferSetup.setSubLayout(originalSubwooferSetup.getSubLayout());
                        }
                        SpeakerConfigurationActivity.mSelectedDmDevice.resetAllSkipMeasurement();
                        initListAdapter();
                        initSpeakerView();
                        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter adapter = (ArrayAdapter) mSpeakerListView.getAdapter();
                                adapter.notifyDataSetChanged();
                                mSpeakerListView.invalidateViews();
                                mSpeakerListView.refreshDrawableState();
                            }
                        });
                        SpeakerConfigurationActivity.unblockViewPagerSwipe();
                        mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
                    } else {
                        objSpeakerConfigurationActivity.activityConfirmAndClose();
                    }
                }
            });
            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done keeps the edits already written to the device: it updates the subwoofer
                    // channel types, sends an analytics event carrying the model name and MAC
                    // address, re-enables swiping and redraws view mode. In view mode, the button
                    // disables itself and moves the pager to page 1, provided the current page
                    // index is below the page count.
                    if (mNextDoneButton.getText().equals(getResources().getString(R.string.spkr_conf_done))) {
                        SpeakerConfigurationActivity.mSelectedDmDevice.updateSubwooferChannelType();
                        String modelName = SpeakerConfigurationActivity.mSelectedDmDevice.getModelName();
                        String macAddress = SpeakerConfigurationActivity.mSelectedDmDevice.macAddress();
                        CustomDimension customDimension = new CustomDimension(modelName,macAddress);
                        firebaseUtility.updateEventToFirebaseTrackerMeasureRoomEditSpeakerConfigwithCustomDimension(customDimension);
                        SpeakerConfigurationActivity.unblockViewPagerSwipe();
                        mLinearLayoutSpeakerView.setVisibility(View.VISIBLE);
                        mLinearLayoutSpeakerEdit.setVisibility(View.GONE);
                        mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
                        initSpeakerView();
                    } else {
                        mNextDoneButton.setEnabled(false);
                        if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount()) {
                            mViewPager.setCurrentItem(1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates a default setup first when the device has none: the maximum subwoofer count,
     * Standard mode and LeftRight layout. It then returns the Standard or Directional label, or an
     * empty string for any other mode.
     */
    private String getSubwooferMode() {
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup() == null) {
            SWSetup swd = new SWSetup(SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount(), EnSWMode.EnSWMode_Standard, EnSWLayout.EnSWLayout_LeftRight);
            SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Standard)
            return getResources().getString(R.string.subwoofer_mode_1);
        else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Directional)
            return getResources().getString(R.string.subwoofer_mode_2);
        else
            return "";
    }

    /**
     * Creates the same default setup as getSubwooferMode when none exists. It also replaces a
     * layout that needs more subwoofers than the count: three subwoofers with FlFrRlRr become
     * Directional FlFrRear, and two with FlFrRlRr or FlFrRear become Directional LeftRight. Each
     * replacement is a new SWSetup stored on the device. It then returns the label for the
     * resulting layout, or an empty string for Na.
     */
    private String getSubwooferLayout() {
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup() == null) {
            SWSetup swd = new SWSetup(SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount(), EnSWMode.EnSWMode_Standard, EnSWLayout.EnSWLayout_LeftRight);
            SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 3 &&
                SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FlFrRlRr) {
            SWSetup swd = new SWSetup(SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount(), EnSWMode.EnSWMode_Directional, EnSWLayout.EnSWLayout_FlFrRear);
            SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 2 &&
                (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FlFrRlRr || SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FlFrRear)) {
            SWSetup swd = new SWSetup(SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount(), EnSWMode.EnSWMode_Directional, EnSWLayout.EnSWLayout_LeftRight);
            SpeakerConfigurationActivity.mSelectedDmDevice.setSubwooferSetup(swd);
        }
        if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_LeftRight)
            return getResources().getString(R.string.subwoofer_layout_1);
        else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FrontRear)
            return getResources().getString(R.string.subwoofer_layout_2);
        else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FlFrRear)
            return getResources().getString(R.string.subwoofer_layout_3);
        else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout() == EnSWLayout.EnSWLayout_FlFrRlRr)
            return getResources().getString(R.string.subwoofer_layout_4);
        else return "";
    }

    /**
     * Only the row at position is examined, so positions outside the adapter's range give false,
     * as do rows whose type list is null.
     */
    private boolean isSpeakerContainsInItem(int position, EnChannelType channelType) {
        for (int idx = 0; idx < mSpeakerListView.getAdapter().getCount(); idx++) {
            SpeakerListItem speakerListItem = (SpeakerListItem) mSpeakerListView.getAdapter().getItem(idx);
            if (speakerListItem.getChannelTypes() != null) {
                if (position == idx) {
                    for (EnChannelType tempChannelType : speakerListItem.getChannelTypes()) {
                        if (tempChannelType == channelType) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the row at position holds a surround type while surround speakers are wireless, or
     * a surround back type while surround back speakers are wireless; such rows are greyed and
     * ignore taps.
     */
    private boolean isSpeakerContainsWirelessItem(int position) {
        for (int idx = 0; idx < mSpeakerListView.getAdapter().getCount(); idx++) {
            SpeakerListItem speakerListItem = (SpeakerListItem) mSpeakerListView.getAdapter().getItem(idx);
            if (speakerListItem.getChannelTypes() != null) {
                if (position == idx) {
                    for (EnChannelType tempChannelType : speakerListItem.getChannelTypes()) {
                        if ((Utility.isSurroundSpeaker(tempChannelType) && isSurroundWireless) ||
                                (Utility.isSurroundBackSpeaker(tempChannelType) && isSurroundBackWireless))
                            return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * One edit list row: its display name and the channel types it controls. The constructor
     * copies the given list, so the caller may clear or reuse its own list afterwards.
     */
    class SpeakerListItem {
        private String itemName;
        private ArrayList<EnChannelType> channelTypes;

        public SpeakerListItem(String name, ArrayList<EnChannelType> channelType) {
            itemName = name;
            channelTypes = new ArrayList<>();
            channelTypes.addAll(channelType);
        }

        public ArrayList<EnChannelType> getChannelTypes() {
            return channelTypes;
        }

        public String getItemName() {
            return itemName;
        }
    }

    /**
     * Adapter for the edit list. The click handlers read rows back through mSpeakerListView's
     * adapter by position, so the order of speakerList is the order shown on screen.
     */
    class SpeakerListAdapter extends ArrayAdapter<SpeakerListItem> {

        private final Activity context;
        ArrayList<SpeakerListItem> speakerList;

        public SpeakerListAdapter(Activity context, ArrayList<SpeakerListItem> speakerList) {
            super(context, R.layout.list_item_speaker_configuration, speakerList);
            this.context = context;
            this.speakerList = speakerList;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.list_item_speaker_configuration, null, true);
            TextView mTVItemName = (TextView) rowView.findViewById(R.id.tv_speaker_configuration_channel_item);
            TextView mTVSpeakerCount = (TextView) rowView.findViewById(R.id.tv_speaker_configuration_channel_count);
            ImageView mTVSpeakerMeasured = (ImageView) rowView.findViewById(R.id.tv_speaker_configuration_channel_item_tick);
            if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_FrontLeft) || isSpeakerContainsInItem(position, EnChannelType.EnChannelType_FrontRight)) {
                mTVItemName.setTextColor(Color.GRAY);
                mTVSpeakerMeasured.setColorFilter(Color.argb(200, 150, 150, 150));
            } else {
                mTVItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
            if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWMode) && (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0 || SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1)) {
                mTVItemName.setTextColor(Color.GRAY);
                mTVSpeakerCount.setTextColor(Color.GRAY);
            } else if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLayout) &&
                    (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Standard ||
                            SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 0 || SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 1)) {
                mTVItemName.setTextColor(Color.GRAY);
                mTVSpeakerCount.setTextColor(Color.GRAY);
            } else if (isSpeakerContainsInItem(position, EnChannelType.EnChannelType_SWLayout) &&
                    (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 3 ||
                            SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 4)) {
                mTVSpeakerCount.setTextColor(Color.GRAY);
            } else {
                mTVItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                mTVSpeakerCount.setTextColor(ContextCompat.getColor(getContext(), R.color.speaker_count_txt_color));
            }

            mTVItemName.setText(speakerList.get(position).getItemName());
            // The row's first channel type chooses what the count text and tick show: the surround
            // back count, the subwoofer count for four-subwoofer models or two-subwoofer maximums,
            // a tick alone for single-subwoofer devices, the mode or layout label, or for other
            // rows a tick only when the first channel is not skipped.
            if (Utility.isSurroundBackSpeaker(speakerList.get(position).getChannelTypes().get(0))) {
                if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 1) {
                    mTVSpeakerCount.setText("(1sp)");
                            mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 2) {
                    mTVSpeakerCount.setText("(2sp)");
                            mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 0) {
                    mTVSpeakerCount.setText("");
                    mTVSpeakerMeasured.setVisibility(View.INVISIBLE);

                }
            } else if (Utility.isSubwoofer(speakerList.get(position).getChannelTypes().get(0)) && Utility.isFourSubwooferModel(SpeakerConfigurationActivity.mSelectedDmDevice.getModelName())) {
                int sub_cnt = SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount();
                switch (sub_cnt) {
                    case 4:
                        mTVSpeakerCount.setText("(4sp)");
                                mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mTVSpeakerCount.setText("(3sp)");
                                mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mTVSpeakerCount.setText("(2sp)");
                                mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mTVSpeakerCount.setText("(1sp)");
                                mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mTVSpeakerCount.setText("");
                                mTVSpeakerMeasured.setVisibility(View.INVISIBLE);
                        break;
                }
            } else if (Utility.isSubwoofer(speakerList.get(position).getChannelTypes().get(0)) && 2 == SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount()) {
                int sub_cnt = SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount();
                switch (sub_cnt) {
                    case 2:
                        mTVSpeakerCount.setText("(2sp)");
                        mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mTVSpeakerCount.setText("(1sp)");
                        mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mTVSpeakerCount.setText("");
                        mTVSpeakerMeasured.setVisibility(View.INVISIBLE);
                        break;
                }
            } else if (Utility.isSubwoofer(speakerList.get(position).getChannelTypes().get(0)) && 1 == SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount()) {
                int sub_cnt = SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount();
                switch (sub_cnt) {
                    case 1:
                        mTVSpeakerCount.setText("");
                        mTVSpeakerMeasured.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mTVSpeakerCount.setText("");
                        mTVSpeakerMeasured.setVisibility(View.INVISIBLE);
                        break;
                }
            } else if (speakerList.get(position).getChannelTypes().get(0).equals(EnChannelType.EnChannelType_SWMode)) {
                mTVSpeakerMeasured.setVisibility(View.INVISIBLE);
                // The mode label appears only with two or more subwoofers. getSubwooferMode may
                // create a default setup on the device when none exists.
                if (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() != 0 && 1 != SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount()) {
                    mTVSpeakerCount.setText(getSubwooferMode());
                }else{
                    mTVSpeakerCount.setText("");
                }
            } else if (speakerList.get(position).getChannelTypes().get(0).equals(EnChannelType.EnChannelType_SWLayout)) {
                mTVSpeakerMeasured.setVisibility(View.INVISIBLE);
                // The layout label appears only outside Standard mode and with two or more
                // subwoofers. getSubwooferLayout may replace the device's setup when its layout
                // needs more subwoofers than the current count.
                if(!(SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode().equals(EnSWMode.EnSWMode_Standard))&& SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() != 0 && 1 != SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount()){
                    mTVSpeakerCount.setText(getSubwooferLayout());
                }else{
                    mTVSpeakerCount.setText("");
                }
            } else {
                mTVSpeakerCount.setText("");
                int measuremntVisibility;
                measuremntVisibility = isCalibrationEnabled(speakerList.get(position).getChannelTypes().get(0)) ? View.VISIBLE : View.INVISIBLE;
                mTVSpeakerMeasured.setVisibility(measuremntVisibility);
            }
            if ((Utility.isSurroundBackSpeaker(speakerList.get(position).getChannelTypes().get(0)) && isSurroundBackWireless) || (Utility.isSurroundSpeaker(speakerList.get(position).getChannelTypes().get(0)) && isSurroundWireless)) {
                mTVItemName.setTextColor(Color.GRAY);
                mTVSpeakerCount.setTextColor(Color.GRAY);
                mTVSpeakerMeasured.setColorFilter(Color.argb(200, 150, 150, 150));
            }
            return rowView;
        }
    }

    /**
     * Status row data for view mode. isBothChannelEnabled is worked out once, at construction, so
     * a row shows the skip flags as they were when setChannelPairLocation ran.
     */
    class ChannelPairLocation {

        private String channelPairLocationName;
        private ArrayList<EnChannelType> speakerList;
        private boolean isBothChannelEnabled;

        public ChannelPairLocation(String name, ArrayList<EnChannelType> list, boolean status) {
            channelPairLocationName = name;
            speakerList = list;
            isBothChannelEnabled = status;
        }

        public String getChannelPairLocationName() {
            return channelPairLocationName;
        }

        public ArrayList<EnChannelType> getSpeakerList() {
            return speakerList;
        }

        public boolean isBothChannelEnabled() {
            return isBothChannelEnabled;
        }
    }

    /**
     * Rebuilds view mode from the device: a status row per pair location, mode and layout rows
     * where they apply, and the room picture. Both layout listeners are added anew on each call,
     * so the room is resized and its images placed again after every rebuild.
     */
    private void initSpeakerView() {
        preDrawListenerRemoveCount = 0;
        SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
        final LinearLayout objLLSpkrStatusParent = (LinearLayout) mFragmentView.findViewById(R.id.ll_speaker_conf_name_and_status);
        objLLSpkrStatusParent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mFragmentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setChannelPairLocation();
        for (ChannelPairLocation chPairLoc : mChannelPairLocationLst) {
            LogUtil.d("DMS-99292>>chPairLoc" + chPairLoc.speakerList.get(0));
            View view = inflater.inflate(R.layout.rl_item_speaker_configuration_status, null);
            TextView mTVSpeakerName = (TextView) view.findViewById(R.id.speaker_name);
            mTVSpeakerName.setText(chPairLoc.getChannelPairLocationName());
            mTVSpeakerName.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            TextView mTVSpeakerStatus = (TextView) view.findViewById(R.id.speaker_status);
            // The default status is yes only when no channel of the pair is skipped. Surround back
            // rows instead show the surround back count. Subwoofer rows count the subwoofer
            // channels that are not skipped: on devices with a maximum of 2 to 4 they show no or
            // the count of speakers, and on a maximum of 1 they show yes or no.
            String statusStr = chPairLoc.isBothChannelEnabled ? getResources().getString(R.string.measurement_yes) : getResources().getString(R.string.measurement_no);
            if (chPairLoc.getSpeakerList().get(0) == EnChannelType.EnChannelType_SBackLeft
                    || chPairLoc.getSpeakerList().get(0) == EnChannelType.EnChannelType_SBackCenter
                    || chPairLoc.getSpeakerList().get(0) == EnChannelType.EnChannelType_SBackRight) {
                if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 0) {
                    statusStr = getResources().getString(R.string.measurement_no);
                } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 1) {
                    statusStr = getResources().getString(R.string.measurement_1spkr);
                } else if (SpeakerConfigurationActivity.mSelectedDmDevice.surroundBackCount() == 2) {
                    statusStr = getResources().getString(R.string.measurement_2spkers);
                }
            } else if (Utility.isSubwoofer(chPairLoc.getSpeakerList().get(0)) &&
                    (SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 2 ||
                            SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 3 ||
                            SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 4)) {
                if (getCalibrationEnabledSubwoofers().size() == 0) {
                    statusStr = getResources().getString(R.string.measurement_no);
                } else if (getCalibrationEnabledSubwoofers().size() == 1) {
                    statusStr = getResources().getString(R.string.measurement_1spkr);
                } else if (getCalibrationEnabledSubwoofers().size() == 2) {
                    statusStr = getResources().getString(R.string.measurement_2spkers);
                } else if (getCalibrationEnabledSubwoofers().size() == 3) {
                    statusStr = getResources().getString(R.string.measurement_3spkers);
                } else if (getCalibrationEnabledSubwoofers().size() == 4) {
                    statusStr = getResources().getString(R.string.measurement_4spkers);
                }
            } else if (Utility.isSubwoofer(chPairLoc.getSpeakerList().get(0)) && SpeakerConfigurationActivity.mSelectedDmDevice.getMaxSubwooferCount() == 1) {
                if (getCalibrationEnabledSubwoofers().size() == 0) {
                    statusStr = getResources().getString(R.string.measurement_no);
                } else if (getCalibrationEnabledSubwoofers().size() == 1) {
                    statusStr = getResources().getString(R.string.measurement_yes);
                }
            }

            mTVSpeakerStatus.setText(statusStr);
            mTVSpeakerStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            objLLSpkrStatusParent.addView(view);
        }
        // Mode and layout status rows follow the edit list's rule, but use the current subwoofer
        // count rather than the setup's count. The layout row uses its own layout with
        // FontFitTextView fields.
        if (Utility.isFourSubwooferModel(SpeakerConfigurationActivity.mSelectedDmDevice.getModelName()) &&
                (SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 2 || SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 3 ||
                        SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount() == 4)) {
            View view = inflater.inflate(R.layout.rl_item_speaker_configuration_status, null);
            TextView mTVSpeakerName = (TextView) view.findViewById(R.id.speaker_name);
            mTVSpeakerName.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            mTVSpeakerName.setText(getResources().getString(R.string.subwoofer_mode));
            TextView mTVSpeakerStatus = (TextView) view.findViewById(R.id.speaker_status);
            mTVSpeakerStatus.setText(getSubwooferMode());
            mTVSpeakerStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            objLLSpkrStatusParent.addView(view);
            if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Directional) {
                view = inflater.inflate(R.layout.rl_item_speaker_configuration_status_sublayout, null);
                FontFitTextView mTVSpeakerName1 = (FontFitTextView) view.findViewById(R.id.speaker_name);
                mTVSpeakerName1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                mTVSpeakerName1.setText(getResources().getString(R.string.subwoofer_layout));
                FontFitTextView mTVSpeakerStatus1 = (FontFitTextView) view.findViewById(R.id.speaker_status);
                mTVSpeakerStatus1.setText(getSubwooferLayout());
                mTVSpeakerStatus1.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                objLLSpkrStatusParent.addView(view);
            }
        }

        final RelativeLayout objRLSpkrSetup = (RelativeLayout) mFragmentView.findViewById(R.id.spkr_setup_rl);
        final LinearLayout objLLSpkrSetupParent = (LinearLayout) mFragmentView.findViewById(R.id.speaker_view_parent);
        // Every image in the room picture starts hidden. setObject and setSpeaker then show only
        // the sofa and the speakers that are being measured.
        for (int idx = 0; idx < objRLSpkrSetup.getChildCount(); idx++) {
            objRLSpkrSetup.getChildAt(idx).setVisibility(View.GONE);
        }
        // Sizes the room picture once the parent has been laid out, keeping a 4:3 width-to-height
        // ratio inside it. For a parent of 800×500, 0.75×800 = 600 ≥ 500, so the width becomes
        // 500/0.75 = 666. For 400×600, 300 < 600, so the height becomes 300. The listener removes
        // itself first, so the relayout caused by setLayoutParams does not run it again.
        objLLSpkrSetupParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(objLLSpkrSetupParent, this);
                ViewGroup.LayoutParams layoutParams = objRLSpkrSetup.getLayoutParams();
                int imageWidth = (int) (objLLSpkrSetupParent.getWidth() * 0.75);
                if (imageWidth >= objLLSpkrSetupParent.getHeight()) {
                    layoutParams.width = (int) (objLLSpkrSetupParent.getHeight() / 0.75);
                } else {
                    layoutParams.height = imageWidth;
                }
                objRLSpkrSetup.setLayoutParams(layoutParams);
            }

        });
        // Places the sofa and every channel's image before drawing. Positions subtract the image's
        // current width and height, which change after requestLayout, so the listener keeps
        // running for several passes: it removes itself once the shared counter reaches five times
        // the channel count, for example after the fifth pass with 7 channels, since 35 ≥ 35. It
        // returns true so each frame is drawn.
        objRLSpkrSetup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                roomDimension.clear();
                roomDimension.add(objRLSpkrSetup.getHeight());
                roomDimension.add(objRLSpkrSetup.getWidth());
                setObject("sofa", 20, 29, 4);
                if (SpeakerConfigurationActivity.mSelectedDmDevice != null) {
                    boolean isSBackSet = false;
                    for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                        EnChannelType channelType = channel.getChannelType();
                        if ((Utility.isSurroundSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())
                                || (Utility.isSurroundBackSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                            // Wireless surround speakers are drawn once, at the surround back center position
                            if (!isSBackSet) {
                                setSpeaker(EnChannelType.EnChannelType_SBackCenter);
                                isSBackSet = true;
                            }
                        } else {
                            setSpeaker(channelType);
                        }
                        preDrawListenerRemoveCount++;
                    }
                    // initSpeakerView resets the counter to zero, so each rebuild gets five full
                    // passes again.
                    if (preDrawListenerRemoveCount >= SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels().length * 5) {
                        objRLSpkrSetup.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Removes the listener through the view's current tree observer, which the onGlobalLayout
     * callback uses to run only once.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver viewTreeObserver = v.getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Finds the measurement channel with the given type, or null when there is none. For
     * SBackCenter with no channel of that type, it falls back to the first surround or surround
     * back channel set up as wireless stereo, the same channels onPreDraw draws at the surround
     * back center spot, so setSpeaker can still read their skip flag.
     */
    private Channel getChannel(EnChannelType channelType) {
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (channelType == channel.getChannelType()) {
                return channel;
            }
        }
        if (EnChannelType.EnChannelType_SBackCenter == channelType) {
            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if ((Utility.isSurroundSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())
                        || (Utility.isSurroundBackSpeaker(channel.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == channel.getSpeakerConfig())) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * True when no matching channel is skipped, including when no channel has the given type at
     * all; any skipped matching channel makes it false.
     */
    private boolean isCalibrationEnabled(EnChannelType channelType) {
        boolean status = true;
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (channelType == channel.getChannelType()) {
                status &= !channel.isSkipMeasurement();
            }
        }
        return status;
    }

    /**
     * Subwoofer types whose channels are not skipped, in the device's channel order. Its size
     * drives the subwoofer status text in view mode.
     */
    private ArrayList<EnChannelType> getCalibrationEnabledSubwoofers() {
        ArrayList<EnChannelType> channelTypes = new ArrayList<>();
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (Utility.isSubwoofer(channel.getChannelType()) && !channel.isSkipMeasurement()) {
                channelTypes.add(channel.getChannelType());
            }
        }
        return channelTypes;
    }

    /**
     * Every subwoofer type in channel order, used as the types of the single subwoofer row. A lone
     * subwoofer is listed twice so the row, like a speaker pair, has an entry at index 1. With no
     * subwoofer the list is empty.
     */
    private ArrayList<EnChannelType> getCalibrationSubwoofers() {
        ArrayList<EnChannelType> channelTypes = new ArrayList<>();
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (Utility.isSubwoofer(channel.getChannelType())) {
                channelTypes.add(channel.getChannelType());
            }
        }
        if(channelTypes.size()==1){
            channelTypes.add(channelTypes.get(0));
        }
        return channelTypes;
    }

    /**
     * Builds one entry per distinct location name, keeping the first channel that maps to each
     * name. The pair is added only when getSpeakerPair returns one, so a row may list a single
     * type. For FrontLeft, the row holds FrontLeft and FrontRight, and FrontRight then adds
     * nothing new because its name already exists.
     */
    private void setChannelPairLocation() {
        mChannelPairLocationLst = new ArrayList<>();
        for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            String name = Utility.getSpeakerPairLocation(getContext(), channel.getChannelType());
            ArrayList<EnChannelType> channelTypes = new ArrayList<>();
            channelTypes.add(channel.getChannelType());
            EnChannelType pairType = Utility.getSpeakerPair(channel.getChannelType());
            if (pairType != null) {
                channelTypes.add(pairType);
            }
            ChannelPairLocation chData = new ChannelPairLocation(name, channelTypes, isBothChannelEnabled(channelTypes));
            if (!isChannelPairExistInList(chData.getChannelPairLocationName())) {
                mChannelPairLocationLst.add(chData);
            }
        }
    }

    /**
     * False as soon as any channel whose type is in the list is skipped. Types with no channel are
     * ignored, and an empty list gives true. The continue only moves on to the next channel.
     */
    private boolean isBothChannelEnabled(ArrayList<EnChannelType> channelTypes) {
        for (EnChannelType channelType : channelTypes) {
            for (Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                if (channel.getChannelType() == channelType) {
                    if (channel.isSkipMeasurement()) {
                        return false;
                    } else {
                        continue;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Compares names with equals, so two equal names built as different String objects still count
     * as the same row.
     */
    public boolean isChannelPairExistInList(String name) {
        for (ChannelPairLocation spkConfWrapper : mChannelPairLocationLst) {
            if (spkConfWrapper.getChannelPairLocationName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the image for one speaker type and places it on the room's 40 by 40 grid.
     * Dolby speakers are sized like their main speaker. The image view is found by a resource name
     * built from the type, size and subwoofer setup; when no such view exists, it returns null and
     * changes nothing. It needs roomDimension already filled, as onPreDraw does before each call.
     */
    private ImageView setSpeaker(final EnChannelType speakerType) {
        Utility.SPEAKER_SIZE size = objSpeakerConfigurationActivity.getSpeakerDimension(speakerType);
        if (Utility.isDolbySpeaker(speakerType)) {
            EnChannelType dolbyMainSpeaker = Utility.getDolbyMainSpeaker(SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels(), speakerType);
            size = objSpeakerConfigurationActivity.getSpeakerDimension(dolbyMainSpeaker);
        }
        String sub_img_id = Utility.getSpeakerImageResourceId(speakerType, size, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());
        int mImageResId = getResources().getIdentifier(sub_img_id, "id", mFragmentView.getContext().getPackageName());
        ImageView mImageView = (ImageView) mFragmentView.findViewById(mImageResId);

        if (mImageView != null) {
            int vertical = roomDimension.get(0);
            int horizontal = roomDimension.get(1);

            Utility.SpeakerDimension speakerDimen = Utility.getSpeakerDimensions(speakerType, size, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());
            if (speakerDimen != null) {
                // Grid units are scaled to pixels separately on each axis. A position of (20, 29)
                // in a 600×450 room gives x = 300 and y = 326.25, and a size ratio of 4 gives a
                // height of 112 pixels. The x is centred on the image's current width and the y is
                // raised by a quarter of its height.
                float posX = horizontal * speakerDimen.getPosX() / 40;
                float posY = vertical * speakerDimen.getPosY() / 40;
                float height = vertical / speakerDimen.getSizeRatio();
                mImageView.getLayoutParams().height = (int) height;
                mImageView.setX(posX - mImageView.getWidth() / 2);
                float posY1=posY-mImageView.getHeight()/4;
                mImageView.setY(posY1);
                mImageView.requestLayout();
                Channel channel = getChannel(speakerType);
                // The image shows only when a channel exists for the type and is not skipped, so
                // toggling a skip flag in edit mode hides or shows the speaker on the next redraw.
                if (channel == null)
                    mImageView.setVisibility(View.GONE);
                else
                    mImageView.setVisibility(channel.isSkipMeasurement() ? View.GONE : View.VISIBLE);
                // Tapping a speaker image only writes its name to the debug log.
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(Utility.getSpeakerName(getContext(), speakerType));
                    }
                });

            } else
                mImageView.setVisibility(View.GONE);
        }
        return mImageView;
    }

    /**
     * Places a fixed room object such as the sofa with the same grid scaling and centring as
     * setSpeaker, and always shows it. Unlike setSpeaker it has no null check, so the id must name
     * a view in this fragment's layout.
     */
    private ImageView setObject(String sub_img_id, float posX, float posY, float sizeRatio) {
        int mImageResId = getResources().getIdentifier(sub_img_id, "id", mFragmentView.getContext().getPackageName());
        ImageView mImageView = (ImageView) mFragmentView.findViewById(mImageResId);
        mImageView.setVisibility(View.VISIBLE);
        int vertical = roomDimension.get(0);
        int horizontal = roomDimension.get(1);

        posX = horizontal * posX / 40;
        posY = vertical * posY / 40;
        float height = vertical / sizeRatio;
        mImageView.getLayoutParams().height = (int) height;
        mImageView.setX(posX - mImageView.getWidth() / 2);
        mImageView.setY(posY - mImageView.getHeight() / 4);
        mImageView.requestLayout();
        return mImageView;
    }

    // Removes later items whose name is the same instance as an earlier item's name
    private ArrayList<SpeakerListItem> removeDuplicates(ArrayList<SpeakerListItem> arlSpeakerList) {

        // When a later row is removed, j is moved back by one so the row that shifts into its
        // place is also compared.
        for (int i = 0; i < arlSpeakerList.size(); i++) {
            for (int j = i + 1; j < arlSpeakerList.size(); j++) {
                if (arlSpeakerList.get(i).getItemName() == arlSpeakerList.get(j).getItemName()) {
                    arlSpeakerList.remove(j);
                    j--;
                }
            }
        }

        return arlSpeakerList;
    }

}
