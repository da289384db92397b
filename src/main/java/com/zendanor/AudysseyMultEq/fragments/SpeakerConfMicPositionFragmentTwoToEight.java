/*
 * Shows one page of a speaker-calibration pager that tells the user where to place the microphone
 * next, and marks each position on a scaled room drawing. The page state comes from static fields
 * on SpeakerConfigurationActivity: the selected and last calibrated positions, and the device,
 * whose maxMeasurementPosition() bounds every range check here. The UI is built by
 * fragmentUiUpdate(). It runs from setUserVisibleHint() when the page becomes visible after it is
 * resumed, or from onCreateView() when the visibility hint arrived before the view existed. The
 * buttons move the pager to page 12, 14 or 16, or open dialogs that repeat a position or end the
 * measurement early.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.zendanor.AudysseyMultEq.widget.RegularTextView;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

import static com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity.mLastCalibratedMicPosition;
import static com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity.mSelectedDmDevice;
import static com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity.mSelectedMicPosition;

public class SpeakerConfMicPositionFragmentTwoToEight extends Fragment {
    public static final int SecondIndex = 15;
    public static final int FirstIndex = 13;
    private View mFragmentView;
    private Context mContext;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    private ViewPager mViewPager;
    /**
     * These flags record how the page became visible. onCreateView() uses them to decide whether
     * it must build the UI itself, because setUserVisibleHint() could not build it yet.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Holds the marker container's height at index 0 and its width at index 1. It is cleared and
     * refilled before each round of setMicPos() calls, which read both indices.
     */
    final ArrayList<Integer> sofaDimension = new ArrayList<>();
    /**
     * Counts pre-draw callbacks so that the pre-draw listener in initMicPositions() can remove
     * itself after 1000 frames.
     */
    int preDrawListenerRemoveCount = 0;
    public static SpeakerConfMicPositionFragmentTwoToEight newInstance() {
        SpeakerConfMicPositionFragmentTwoToEight sct = new SpeakerConfMicPositionFragmentTwoToEight();
        LogUtil.d("inside SpeakerConfMicPositionFragmentTwoToEight constructor");
        return sct;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
        LogUtil.d("inside onCreate SpeakerConfMicPositionFragmentTwoToEight");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.speaker_conf_mic_position_two_two_eight, container, false);
        LogUtil.d("inside onCreateView SpeakerConfMicPositionFragmentTwoToEight");

        // This covers a page that was made visible before it was resumed, so setUserVisibleHint()
        // only set fragmentVisible. The UI is built here, once mFragmentView exists, because
        // fragmentUiUpdate() looks up views inside it.
        if (!fragmentResume && fragmentVisible) {
            fragmentUiUpdate();
        }

        return mFragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d("inside setUserVisibleHint SpeakerConfMicPositionFragmentTwoToEight 1");
        // When the page is visible and already resumed, its view exists and the UI is built at
        // once. fragmentVisible is cleared so that a later onCreateView() does not build it a
        // second time.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            fragmentUiUpdate();
        } else if (isVisibleToUser) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        }

        // Hiding a page that has been shown resets both flags, so the next time it is shown it
        // goes through the same decision again.
        if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    /**
     * Builds the page for the current mSelectedMicPosition. It places the markers, wires the
     * action-bar buttons and the two in-page buttons, and picks the instruction text.
     * mFragmentView and the activity reference must already be set.
     */
    private void fragmentUiUpdate() {
        LogUtil.d("inside setUserVisibleHint SpeakerConfMicPositionFragmentTwoToEight 2");

        SpeakerConfSpeakerCalibrationFragment.isMicPositionFragmentLoaded = true;
        LogUtil.i("33298#isMicPositionFragmentLoaded set to true");

        initMicPositions(mSelectedMicPosition);

        if (objSpeakerConfigurationActivity.getSupportActionBar() != null) {
            final TransparentButton button = ((TransparentButton) objSpeakerConfigurationActivity.getSupportActionBar().getCustomView()
                    .findViewById(R.id.spkr_conf_cancel_button));

            final TransparentButton mNextDoneButton = ((TransparentButton) objSpeakerConfigurationActivity.getSupportActionBar().getCustomView()
                    .findViewById(R.id.spkr_conf_next_done_button));
            mViewPager = (ViewPager) objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

            // Cancel only closes the activity while Next is enabled. Once Next has been tapped and
            // has disabled itself, Cancel does nothing on this page.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNextDoneButton.isEnabled()) {
                        objSpeakerConfigurationActivity.activityConfirmAndClose();
                    }
                }
            });

            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next is disabled before the page changes. A disabled view delivers no
                    // clicks, so a repeated tap cannot trigger a second navigation.
                    mNextDoneButton.setEnabled(false);

                    // A position past the device maximum means every position has been measured,
                    // so the pager goes to page 16. Otherwise it goes to page 14. For example,
                    // with a maximum of 8, position 9 leads to 16 and position 5 leads to 14.
                    if (mSelectedMicPosition >= mSelectedDmDevice.maxMeasurementPosition() + 1) {
                        mViewPager.setCurrentItem(16);
                    } else {
                        mViewPager.setCurrentItem(14);
                    }
                }
            });
        }

        // The two in-page buttons are stored on the activity so that other code can reach them.
        // Both start disabled and greyed out.
        objSpeakerConfigurationActivity.btnRepeatLast = (TransparentButton) mFragmentView.findViewById(R.id.btn_repeat_last);
        objSpeakerConfigurationActivity.btnUseThreePosition = (TransparentButton) mFragmentView.findViewById(R.id.btn_use_three_position);
        objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(false);
        objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(Color.GRAY);
        objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(false);
        objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(Color.GRAY);

        if (objSpeakerConfigurationActivity.btnRepeatLast != null) {
            objSpeakerConfigurationActivity.btnRepeatLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatCalibrationDialog();
                }
            });
        }

        // The button for ending early is shown only for positions 4 up to the device maximum. Its
        // text replaces the first "X" with the number of positions already measured, which is the
        // current position minus 1. For example, position 6 gives "5". Any other position leaves
        // the "X" in place.
        if (mSelectedMicPosition > 3 && (mSelectedMicPosition  <= (mSelectedDmDevice.maxMeasurementPosition()))) {
            String useThreePosBtnText = getResources().getString(R.string.btn_txt_use_3_pos);
            switch (mSelectedMicPosition) {
                case 4: {
                    useThreePosBtnText = useThreePosBtnText.replaceFirst("X", Integer.toString(4 - 1));
                }
                break;
                case 5: {
                    useThreePosBtnText = useThreePosBtnText.replaceFirst("X", Integer.toString(5 - 1));
                }
                break;
                case 6: {
                    useThreePosBtnText = useThreePosBtnText.replaceFirst("X", Integer.toString(6 - 1));
                }
                break;
                case 7: {
                    useThreePosBtnText = useThreePosBtnText.replaceFirst("X", Integer.toString(7 - 1));
                }
                break;
                case 8: {
                    useThreePosBtnText = useThreePosBtnText.replaceFirst("X", Integer.toString(8 - 1));
                }
                break;

                default:
                    break;
            }
            objSpeakerConfigurationActivity.btnUseThreePosition.setText(useThreePosBtnText);
            objSpeakerConfigurationActivity.btnUseThreePosition.setVisibility(View.VISIBLE);
            objSpeakerConfigurationActivity.btnUseThreePosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEndSpeakerCalibrationDialog();
                }
            });
        } else {
            if (objSpeakerConfigurationActivity.btnUseThreePosition != null) {
                objSpeakerConfigurationActivity.btnUseThreePosition.setVisibility(View.INVISIBLE);
            }
        }

        // Positions beyond the maximum plus one match neither branch, so the message stays empty.
        String strMessage = "";
        if (mSelectedMicPosition <= mSelectedDmDevice.maxMeasurementPosition()) {

            // Positions 1 and 2 share the same instruction text. Each position in range also gets
            // the "you can continue" text added to the end.
            switch (mSelectedMicPosition) {
                case 1:
                case 2: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_2);
                    break;
                }
                case 3: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_3);

                    break;
                }
                case 4: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_4);
                    break;
                }
                case 5: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_5);
                    break;
                }
                case 6: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_6);
                    break;
                }
                case 7: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_7);
                    break;
                }
                case 8: {
                    strMessage = getResources().getString(
                            R.string.speaker_configuration_mic_pos_msg_two_to_eight_8);
                    break;
                }
                default:
                    break;
            }

            strMessage += getResources().getString(
                    R.string.speaker_configuration_mic_pos_msg_two_to_eight_you_can_continue);

        } else if (mSelectedMicPosition == mSelectedDmDevice.maxMeasurementPosition() + 1) {
            strMessage = getResources().getString(R.string.speaker_configuration_mic_pos_msg_two_to_eight_complete);

            if (mSelectedDmDevice.maxMeasurementPosition() == 6) {
                strMessage = getResources().getString(R.string.speaker_configuration_mic_pos_msg_two_to_six_complete);
            }
        }

        final RegularTextView tvMicPos = (RegularTextView) mFragmentView.findViewById(R.id.tv_mic_pos_msg);
        tvMicPos.setText(strMessage);
    }

    /**
     * Asks the user to confirm repeating the last measurement. Continuing marks the not-connected
     * channels for measurement again, rolls the position back to the last calibrated one, and
     * moves the pager back.
     */
    private void showRepeatCalibrationDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        builder.setMessage(R.string.dialog_msg_repeat_last_measurement_position)
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.btn_txt_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResources().getString(R.string.btn_txt_repeat), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mSelectedDmDevice != null) {
                    // Each channel reported as not connected has its skip flag cleared, so the
                    // repeated measurement includes it again.
                    if (mSelectedDmDevice.getMeasurementNotConnectedChannels() != null) {
                        if (mSelectedDmDevice.getMeasurementNotConnectedChannels().length > 0) {
                            for (Channel ch : mSelectedDmDevice.getMeasurementNotConnectedChannels()) {
                                mSelectedDmDevice.setSkipMeasurement(ch, false);
                            }
                        }
                    }
                }

                // The rollback applies only to positions 2 through the maximum plus one. The last
                // calibrated position is set to -1 after it is used.
                if (mSelectedMicPosition > 1 && (mSelectedMicPosition  <= (mSelectedDmDevice.maxMeasurementPosition() + 1))) {
                    mSelectedMicPosition = mLastCalibratedMicPosition;
                    mLastCalibratedMicPosition = -1;
                    LogUtil.d("33298#mSelectedMicPosition decremented" + mSelectedMicPosition);
                }

                // A restored position of 2 up to the maximum minus 1 goes to page 12. Position 1,
                // the maximum itself or the maximum plus one goes to page 14. For example, with a
                // maximum of 8, position 3 leads to 12 and position 8 leads to 14. A value outside
                // 1 to the maximum plus one, such as -1, leaves the pager where it is.
                if (mSelectedMicPosition >= 1 && (mSelectedMicPosition  <= (mSelectedDmDevice.maxMeasurementPosition() + 1))) {
                    if (mSelectedMicPosition > 1 && (mSelectedMicPosition < (mSelectedDmDevice.maxMeasurementPosition()))) {
                        mViewPager.setCurrentItem(12);
                        LogUtil.d("33298#SpeakerConfSpeakerCalibrationFragment.FirstIndex invoked");
                    } else {
                        mViewPager.setCurrentItem(14);
                        LogUtil.d("33298#SpeakerConfSpeakerCalibrationFragment.SecondIndex invoked");
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * Confirms ending the measurement with the positions done so far. Continue jumps to page 16,
     * the same page Next uses once every position is measured.
     */
    private void showEndSpeakerCalibrationDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        String strMeasPosCntMsg = getResources().getString(R.string.dialog_msg_skip_position);

        // The count in the message is the number of completed positions, with a floor of 3. For
        // example, position 4 gives 3 and position 7 gives 6. Counts outside 1 to 8 leave the "X"
        // in place.
        switch (mSelectedMicPosition - 1) {
            case 1:
            case 2:
            case 3: {
                 strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(3));
            }
            break;
            case 4: {
                strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(4));
            }
            break;
            case 5: {
                strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(5));
            }
            break;
            case 6: {

                strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(6));
            }
            break;
            case 7: {
                strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(7));
            }
            break;
            case 8: {
                strMeasPosCntMsg = strMeasPosCntMsg.replaceFirst("X", Integer.toString(8));
            }
            break;

            default:
                break;
        }

        builder.setMessage(strMeasPosCntMsg)
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.btn_txt_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResources().getString(R.string.btn_txt_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mViewPager.setCurrentItem(16);
                    }
                });

        builder.show();

    }

    /**
     * Sizes the marker container from its parent, then places the marker views within it. The
     * listeners do this work because real sizes exist only after layout.
     */
    private void initMicPositions(int selectedMicPos) {
        final RelativeLayout objRLMicPos = (RelativeLayout) mFragmentView.findViewById(R.id.rl_mic_positions);
        final LinearLayout objLLMICPosParent = (LinearLayout) mFragmentView.findViewById(R.id.mic_pos_view_parent);
        objLLMICPosParent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself before doing any work, so the container is
                        // resized only once, on the first layout pass.
                        removeOnGlobalLayoutListener(objLLMICPosParent, this);

                        ViewGroup.LayoutParams params = objRLMicPos.getLayoutParams();

                        // The container starts at 71% of the parent width. If that is at least the
                        // parent height, the width becomes height / 0.71, so a 1000x500 parent
                        // gives a width of 704. Otherwise the height is set to the 71% value, so a
                        // 600x1000 parent gives a height of 426.
                        int scpvWidth = (int) (objLLMICPosParent.getWidth() * 0.71);
                        int scpvHeight = objLLMICPosParent.getHeight();

                        if (scpvWidth >= scpvHeight) {
                            scpvWidth = (int) (scpvHeight / 0.71);
                            params.width = scpvWidth;

                        } else {

                            params.height = scpvWidth;
                        }
                        objRLMicPos.setLayoutParams(params);
                    }
                });

        // This runs before every frame to reposition the markers from the container's current
        // size, and returns true so drawing continues. It removes itself after 1000 calls.
        objRLMicPos.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                sofaDimension.clear();
                sofaDimension.add(objRLMicPos.getHeight());
                sofaDimension.add(objRLMicPos.getWidth());
                setMicPos("mic_pos_1", 10.00f, 8, 3.7f, (selectedMicPos == 1) ? true : false);
                setMicPos("mic_pos_2", 6.00f, 8, 3.7f, (selectedMicPos == 2) ? true : false);
                setMicPos("mic_pos_3", 14.00f, 8, 3.7f, (selectedMicPos == 3) ? true : false);
                setMicPos("mic_pos_4", 10.00f, 3, 3.7f, (selectedMicPos == 4) ? true : false);
                setMicPos("mic_pos_5", 6.50f, 3, 3.7f, (selectedMicPos == 5) ? true : false);
                setMicPos("mic_pos_6", 13.50f, 3, 3.7f, (selectedMicPos == 6) ? true : false);

                // Markers 7 and 8 are positioned only when the device supports 8 positions.
                // Otherwise they keep their size and position from the layout.
                if (mSelectedDmDevice != null) {
                    if (mSelectedDmDevice.maxMeasurementPosition() == 8) {
                        setMicPos("mic_pos_7", 7.50f, 16, 3.7f, (selectedMicPos == 7) ? true : false);
                        setMicPos("mic_pos_8", 12.50f, 16, 3.7f, (selectedMicPos == 8) ? true : false);

                    }
                }
                preDrawListenerRemoveCount++;
                if (preDrawListenerRemoveCount >= 1000) // hack to remove MicPosViewTreeObserver.OnPreDrawListener
                {
                    objRLMicPos.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return true;
            }
        });

        // This places the markers once, on the container's first layout after it is resized, and
        // then removes itself.
        objRLMicPos.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        sofaDimension.clear();
                        sofaDimension.add(objRLMicPos.getHeight());
                        sofaDimension.add(objRLMicPos.getWidth());
                        setMicPos("mic_pos_1", 10.00f, 8, 3.7f, (selectedMicPos == 1) ? true : false);
                        setMicPos("mic_pos_2", 6.00f, 8, 3.7f, (selectedMicPos == 2) ? true : false);
                        setMicPos("mic_pos_3", 14.00f, 8, 3.7f, (selectedMicPos == 3) ? true : false);
                        setMicPos("mic_pos_4", 10.00f, 3, 3.7f, (selectedMicPos == 4) ? true : false);
                        setMicPos("mic_pos_5", 6.50f, 3, 3.7f, (selectedMicPos == 5) ? true : false);
                        setMicPos("mic_pos_6", 13.50f, 3, 3.7f, (selectedMicPos == 6) ? true : false);

                        if (mSelectedDmDevice != null) {
                            if (mSelectedDmDevice.maxMeasurementPosition() == 8) {
                                setMicPos("mic_pos_7", 7.50f, 16, 3.7f, (selectedMicPos == 7) ? true : false);
                                setMicPos("mic_pos_8", 12.50f, 16, 3.7f, (selectedMicPos == 8) ? true : false);

                            }
                        }
                        removeOnGlobalLayoutListener(objRLMicPos, this);
                    }
                });
    }

    /**
     * Lint and deprecation warnings are suppressed for this ViewTreeObserver removal call, which
     * is shared by both one-shot layout listeners.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Looks up a marker view by its resource-id name and scales it to the container. xPosition and
     * yOffset are coordinates on a 20-by-20 grid over the container. The method returns null while
     * the fragment is detached.
     */
    private ImageView setMicPos(String micPosView, float xPosition, float yOffset, float sofaHeightMeter, boolean isActive) {
        // mContext is null outside onAttach()/onDetach(). Returning early avoids getResources() on
        // a fragment with no host, which would throw.
        if (mContext == null) {
            return null;
        }

        final int resID = getResources().getIdentifier(micPosView, "id", mFragmentView.getContext().getPackageName());
        final ImageView micPos = (ImageView) mFragmentView.findViewById(resID);

        // This depends on the order sofaDimension is filled in: height at index 0, width at index
        // 1.
        int sofaHeightPixels = sofaDimension.get(0);
        int sofaWidthPixels = sofaDimension.get(1);

        // The grid coordinates are converted to pixels. For example, a width of 700 with xPosition
        // 10 gives 350, and a height of 400 with yOffset 8 gives 160.
        float micPos1LLPx = (sofaWidthPixels * xPosition) / 20.0f;
        float micPos1TopPx = (yOffset * sofaHeightPixels) / 20.0f;

        // The marker height is the container height divided by sofaHeightMeter, and its width is
        // the height divided by 1.25. For example, a height of 370 with 3.7 gives 100 by 80.
        micPos.getLayoutParams().height = (int) (sofaHeightPixels / sofaHeightMeter);
        micPos.getLayoutParams().width = (int) (micPos.getLayoutParams().height / 1.250);
        // The marker is centred on its point using its width and height from the last layout pass.
        // The new size applies only after requestLayout().
        micPos.setX(micPos1LLPx - (micPos.getWidth() / 2));
        micPos.setY(micPos1TopPx - (micPos.getHeight() / 2));
        micPos.requestLayout();
        micPos.setPadding(1, 1, 1, 1);

        // A selected marker gets the dotted border only while the selected position is within 1 to
        // the maximum. Unselected markers lose any background and animation. All markers are made
        // visible.
        if (mSelectedDmDevice != null && isActive) {
            if (mSelectedMicPosition >= 1 && (mSelectedMicPosition  <= (mSelectedDmDevice.maxMeasurementPosition()))) {
                micPos.setBackgroundResource(R.drawable.dotted_border);
            }
        } else {
            micPos.setBackgroundResource(0);
            if(micPos.getAnimation() != null)
            {
                micPos.setAnimation(null);
            }
        }
        micPos.setVisibility(View.VISIBLE);
        return micPos;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is set here and cleared in onDetach(). setMicPos() uses it to tell whether the
        // fragment is attached.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
}
