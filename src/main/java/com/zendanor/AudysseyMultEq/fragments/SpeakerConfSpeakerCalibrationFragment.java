/*
 * Runs one microphone-position measurement step of a speaker calibration wizard whose pages live
 * in the host activity's ViewPager, with the selected device, mic position and shared dialogs held
 * in static fields of SpeakerConfigurationActivity. When the page becomes visible,
 * fragmentUiUpdate resets shared state, locks navigation, checks the microphone and headphone
 * state, then starts CalibrationTask after one second; that task calls startCalibration on a
 * single-thread executor. The device reports back through one ConnectDeviceUiListener, whose
 * callbacks post UI work to the main thread to blink the speaker being measured, show download
 * progress on the Next button, advance mSelectedMicPosition and the pager, or open one of many
 * error dialogs. Layout and pre-draw listeners record the room diagram's pixel size in
 * roomDimension, and setSpeaker and setObject place images on a 40-by-40 grid scaled to that size.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.RegularTextView;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.ConnectDeviceUiListener;
import com.zendanor.dmaudysseylibrary.DmError;
import com.zendanor.dmaudysseylibrary.EnCalibrationStatus;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnErrorCode;
import com.zendanor.dmaudysseylibrary.EnSWLayout;
import com.zendanor.dmaudysseylibrary.EnSWMode;
import com.zendanor.dmaudysseylibrary.EnSpeakerConnect;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeakerConfSpeakerCalibrationFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initSpeakerView returns early while it is null, and
     * setSpeaker, setObject and fragmentUiUpdate look up their views inside it.
     */
    private View mFragmentView;
    /**
     * Status line under the diagram that shows the current "checking … please wait" message;
     * resetSpeakerViewAndText clears it before a retry.
     */
    private RegularTextView textView;
    /**
     * fragmentResume, fragmentVisible and fragmentOnCreated record how setUserVisibleHint arrived
     * compared with onCreateView, so fragmentUiUpdate runs only once a view exists: either at once
     * when the page is already resumed, or from onCreateView when the page became visible first.
     */
    private boolean fragmentResume = false;
    /**
     * True only while the page was reported visible before it was resumed; onCreateView reads it
     * to run the deferred fragmentUiUpdate.
     */
    private boolean fragmentVisible = false;
    /**
     * Set on the first visible hint; after that, a hidden hint clears both of the other flags.
     */
    private boolean fragmentOnCreated = false;
    /**
     * Room diagram size in pixels, with height at index 0 and width at index 1. Both start at 0,
     * and the layout listeners replace the whole list with clear then add. setSpeaker and
     * setObject scale positions by these values, and initSpeakerView's non-layout path places
     * nothing while either one is still 0.
     */
    final ArrayList<Integer> roomDimension = new ArrayList<Integer>() {
        {
            add(0); //Height
            add(0); //Width
        }
    };

    /**
     * Static switch read by the GettingMeasurementData handler. While false, the first update
     * advances mSelectedMicPosition and the pager. While true, updates show the download
     * percentage instead. fragmentUiUpdate and startCalibration set it back to false.
     */
    public static boolean isMicPositionFragmentLoaded = false;
    /**
     * Host activity, cast in onCreate, so hosting this fragment in any other activity throws
     * ClassCastException. Dialogs, runOnUiThread, the action bar and the repeat buttons are all
     * reached through it.
     */
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    /**
     * Cancel and Next/Done buttons from the action bar's custom view, assigned in fragmentUiUpdate
     * only when an action bar exists. The progress, finish and setNextButtonStatus code uses them
     * without a null check, so fragmentUiUpdate must have run first.
     */
    private TransparentButton mCancelButton, mNextDoneButton;
    /**
     * Channels reported with no speaker connected.
     * onCalibrationNoneSpeakerNotificationFromDmDevice replaces the contents, and the
     * speaker-not-detected dialogs list them.
     */
    private ArrayList<Channel> speakerListOnNoneStatus = new ArrayList<Channel>();
    /**
     * Channels reported with reversed polarity. The reverse-speaker notification replaces the
     * contents, and showPhaseErrorDialog lists them.
     */
    private ArrayList<Channel> speakerListOnReversePolarity = new ArrayList<Channel>();

    /**
     * Wizard pager found through the host activity in fragmentUiUpdate; every dialog button moves
     * between pages with it.
     */
    private ViewPager mViewPager;
    /**
     * Bar showing the current mic position out of maxMeasurementPosition. The global layout
     * listener gives it the diagram's width when the diagram is width-limited.
     */
    ProgressBar pbMicPosition;
    /**
     * Static record of the last channel whose Measuring report was shown. Repeat reports for the
     * same channel skip the UI update. startCalibration resets it to null, and
     * resetSpeakerViewAndText uses it to stop that speaker's blink.
     */
    private static EnChannelType currentChannelType;
    /**
     * Pager index base: FirstIndex + 1 is opened after a position finishes while more remain,
     * FirstIndex + 3 after the last position, and FirstIndex itself when a retry is made from page
     * FirstIndex + 1.
     */
    public final static int FirstIndex = 12, SecondIndex = 14;

    /**
     * @return A new instance of SpeakerConfSpeakerCalibrationFragment.
     */
    public static SpeakerConfSpeakerCalibrationFragment newInstance() {
        // Takes no arguments bundle; all calibration inputs come from
        // SpeakerConfigurationActivity's static fields.
        return new SpeakerConfSpeakerCalibrationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here because the device callbacks run later on other threads and need the
        // activity for runOnUiThread.
        objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
    }

    /**
     * Create necessary Views.
     *
     * @param inflater  LayoutInflater object
     * @param container ViewGroup object
     * @return View object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the page: status text, hidden mic icon, diagram listeners and the position bar.
        // It then runs the deferred UI update if the page was already shown before this view
        // existed.
        mFragmentView = inflater.inflate(R.layout.speaker_conf_speaker_calibration_fragment, container, false);
        textView = mFragmentView.findViewById(R.id.tv_speaker_calibration_msg);
        // getCalibrationStatusMessage returns the front-left text here because onAttach has
        // already set mContext, so the first message is ready before any device report.
        textView.setText(getCalibrationStatusMessage(EnChannelType.EnChannelType_FrontLeft).concat(" ").concat(getResources().getString(R.string.please_wait)));
        LogUtil.i("onCreateView in SpeakerConfSpeakerCalibrationFragment");

        // Hide microphone icon
        ImageView mic = mFragmentView.findViewById(R.id.mic);
        // The mic icon stays hidden; fragmentUiUpdate hides it again each time the page is shown.
        mic.setVisibility(View.INVISIBLE);

        // Layout pass with no speaker key: registers the listeners that size the diagram and draw
        // every speaker unselected.
        initSpeakerView(null, true);

        // The bar's maximum is the device's position count, and its progress starts at the current
        // position.
        pbMicPosition = (ProgressBar) mFragmentView.findViewById(R.id.pb_mic_position);

        // getLayoutParams returns the params object the bar already holds, so changing its height
        // takes effect on the next layout without calling setLayoutParams.
        final ViewGroup.LayoutParams pbMicPositionParams = pbMicPosition.getLayoutParams();
        pbMicPositionParams.height = 20;
        // With a maximum of 8 and mSelectedMicPosition 3, the bar is set to 0..8, and
        // incrementProgressBy from its initial 0 leaves it at 3.
        pbMicPosition.setMax(SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition());
        pbMicPosition.incrementProgressBy(SpeakerConfigurationActivity.mSelectedMicPosition);
        pbMicPosition.invalidate();

        // The page was shown before its view existed, so the update that setUserVisibleHint
        // skipped runs now, when mFragmentView is set.
        if (!fragmentResume && fragmentVisible) {
            fragmentUiUpdate();
        }
        return mFragmentView;
    }

    /**
     * The pager calls this when the page is shown or hidden. fragmentUiUpdate runs only if the
     * fragment is already resumed; otherwise it waits for onCreateView. Hiding after any visible
     * hint clears both pending flags so a stale show is not replayed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i("setUserVisibleHint in SpeakerConfSpeakerCalibrationFragment");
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
        // Reached on a hide once the page has been shown at least once; a hide that comes before
        // any show changes nothing.
        if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the shared disconnect progress dialog so it does not outlive the page.
        showDialog(false, "");
    }

    /**
     * Prepares the page each time it is shown. It locks swiping and the action-bar buttons, shows
     * the mic position, then either opens a headphone or no-microphone dialog or schedules
     * calibration. Calibration starts only when mSelectedMicPosition is within
     * 1..maxMeasurementPosition.
     */
    private void fragmentUiUpdate() {
        // Writes -1 into all four slots of SpeakerConfSubwooferAutoAdjustFragment's status array
        // each time this page is shown.
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[0] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[1] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[2] = -1;
        SpeakerConfSubwooferAutoAdjustFragment.subwooferAutoLevelCheckStatus[3] = -1;

        // Swiping stays blocked until a measurement finishes (Finish, or 100% download) or the
        // user picks Ignore in an error dialog.
        SpeakerConfigurationActivity.blockViewPagerAllSwipe();

        initSpeakerView(null, true);
        LogUtil.i("isVisibleToUser true in SpeakerConfSpeakerCalibrationFragment");
        // Reset so that the first GettingMeasurementData report of this run advances to the next
        // position.
        isMicPositionFragmentLoaded = false;

        TextView tvMicPosition = (TextView) mFragmentView.findViewById(R.id.tv_mic_pos_msg);
        tvMicPosition.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bar_text_size));
        // Two templates: the "of 6" text when the device has exactly six positions, and the "of 8"
        // text otherwise.
        String micPosition = getResources().getString(R.string.mic_position_x_of_8);
        if (SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition() == 6) {
            micPosition = getResources().getString(R.string.mic_position_x_of_6);
        }
        // Every "X" in the template is replaced with the position number, so position 2 shows "2"
        // where the template has "X".
        micPosition = micPosition.replace("X", String.valueOf(SpeakerConfigurationActivity.mSelectedMicPosition));
        tvMicPosition.setText(micPosition);

        // setProgress sets an absolute value, unlike the relative incrementProgressBy in
        // onCreateView, so showing the page again does not add up progress.
        pbMicPosition.setProgress(SpeakerConfigurationActivity.mSelectedMicPosition);
        LogUtil.d("33298#getProgress>>" + pbMicPosition.getProgress() + "getMax>>" + pbMicPosition.getMax());
        pbMicPosition.invalidate();

        // Hide microphone icon
        ImageView mic = (ImageView) mFragmentView.findViewById(R.id.mic);
        mic.setVisibility(View.INVISIBLE);

        // Wires the action-bar buttons only when the activity has a support action bar. Without
        // one, mCancelButton and mNextDoneButton stay unassigned.
        if (null != objSpeakerConfigurationActivity.getSupportActionBar()) {
            ActionBar actionBar = objSpeakerConfigurationActivity.getSupportActionBar();
            View actionBarView = actionBar.getCustomView();

            // Both buttons come from the action bar's custom view, so that view must contain these
            // ids.
            mCancelButton = actionBarView.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = actionBarView.findViewById(R.id.spkr_conf_next_done_button);

            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_next));
            mCancelButton.setText(getResources().getString(R.string.spkr_conf_cancel));
            mViewPager = objSpeakerConfigurationActivity.findViewById(R.id.speaker_conf_pager_item);

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityConfirmAndClose();
                }
            });

            // Next has an empty listener on this page. It is shown greyed and disabled, and
            // setNextButtonStatus or ignoreAlertMessage re-enables it only for display.
            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mNextDoneButton.setTextColor(Color.GRAY);
            mNextDoneButton.setEnabled(false);

        }

        // The activity's repeat and three-position buttons may be null; each is disabled and
        // greyed only when present.
        if (null != objSpeakerConfigurationActivity.btnRepeatLast) {
            objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(false);
            objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(Color.GRAY);
            LogUtil.i("Disabling btnRepeatLast button");
        } else {
            LogUtil.i("btnRepeatLast button is null");
        }

        if (null != objSpeakerConfigurationActivity.btnUseThreePosition) {
            objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(false);
            objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(Color.GRAY);
        }

        // Positions outside 1..max start nothing. For example, once the last position has been
        // advanced to max + 1, showing the page again does not start a measurement.
        if ((SpeakerConfigurationActivity.mSelectedMicPosition >= 1)
                && (SpeakerConfigurationActivity.mSelectedMicPosition <= SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition())) {
            LogUtil.d("36490#" + "mSelectedDmDevice.isMicPluged()" + SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged());
            LogUtil.d("36490#" + "mSelectedDmDevice.isHPPluged()" + SpeakerConfigurationActivity.mSelectedDmDevice.isHPPlugged());
            // Measuring needs the microphone plugged in and neither headphones nor a BT TX
            // connection active; each failed check opens its own dialog instead of starting.
            if (SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged()) {
                if (SpeakerConfigurationActivity.mSelectedDmDevice.isHPPlugged() || SpeakerConfigurationActivity.mSelectedDmDevice.isBTTXConnected()) {
                    showHeadPhoneDetectedDialog();
                } else {
                    // The no-argument Handler binds to this thread's looper, which is the main
                    // thread here, so after 1000 ms CalibrationTask is created on the main thread
                    // and runs startCalibration on its own background thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new CalibrationTask().execute();
                        }
                    }, 1000);
                }
            } else {
                showNoMicrophoneDetectedDialog();
            }
        }
    }

    /**
     * Asks before abandoning calibration. The positive button calls cancelCalibration on the
     * selected device and logs any exception; the negative button only closes the dialog. Any
     * error dialog already shown is dismissed first so only one is on screen.
     */
    public void activityConfirmAndClose(){
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        builder.setTitle("");
        // setCancelable(false) on the builder is overridden below on the created dialog, so back
        // and outside touches still close this confirmation.
        builder.setMessage(R.string.spkr_config_cancel_confirm_msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            SpeakerConfigurationActivity.mSelectedDmDevice.cancelCalibration(SpeakerConfigurationActivity.mSelectedDmDevice);
                        } catch (Exception e) {
                            LogUtil.e("Error in exiting Audyssey App mode:" + e.toString());
                        }

                    }
                }).setNegativeButton(getResources().getString(R.string.go_back), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        // The dialog is not stored in mErrorDialog, so later error dialogs do not dismiss it.
        final AlertDialog confrimDialog = builder.create();
        confrimDialog.setCancelable(true);
        confrimDialog.setCanceledOnTouchOutside(true);
        confrimDialog.show();
    }

    /**
     * Communication error dialog titled with code 1, shown for a set-position failure; its only
     * button cancels calibration on the device. It returns early when detached, because mContext
     * is null then.
     */
    private void showMeasuringSetPositionErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        // mContext is null only between onDetach and the next onAttach, so this check makes the
        // dialog a no-op for a detached fragment.
        if (null == mContext) {
            return;
        }

        // The same title text is shared by four dialogs, and only this appended code tells them
        // apart: 1 here, 2 for start failure, 3 for response failure, 4 for abort.
        final String errorCode = String.valueOf(1);

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error).concat(" (" + errorCode + ")"));
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);

        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SpeakerConfigurationActivity.mSelectedDmDevice.cancelCalibration(SpeakerConfigurationActivity.mSelectedDmDevice);
                    }
                });

        // requireActivity throws IllegalStateException when the fragment is detached, which is why
        // some callers wrap this dialog in a catch. The shown dialog is stored in the static
        // mErrorDialog so the next dialog can dismiss it.
        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }

    }

    /**
     * Same dialog as the set-position error but with code 2, used for the measuring-start error;
     * OK cancels calibration.
     */
    private void showMeasuringStartErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        if (null == mContext) {
            return;
        }

        final String errorCode = String.valueOf(2);

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error).concat(" (" + errorCode + ")"));
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SpeakerConfigurationActivity.mSelectedDmDevice.cancelCalibration(SpeakerConfigurationActivity.mSelectedDmDevice);
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }


    }

    /**
     * Lists speakers with no connection found at the main listening position and offers Cancel or
     * Retry. A channel is listed once for each of its first four sub-reports marked None, or once
     * if it has an empty sub-report list. Channels with no report or no sub-report list are left
     * out.
     */
    private void showMainListeningPositionSpeakerNotDetectErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        if (null == mContext) {
            return;
        }

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_specific_speaker_not_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        // The text starts as a single newline, so a length above 1 means at least one speaker name
        // was added.
        String speakers = "\n";
        for (Channel objChannel : speakerListOnNoneStatus) {
            // This check skips a channel entirely when its report or sub-report list is null, so
            // such channels never appear in the message.
            if (null != objChannel.getChannelReport() && null != objChannel.getChannelReport().getSubEQHTReport()) {
                // An empty sub-report list counts the channel as not connected (the else branch).
                // Otherwise indexes 0 to 3 are each checked only when present and non-null.
                if (0 != objChannel.getChannelReport().getSubEQHTReport().size()) {
                    if (null != objChannel.getChannelReport().getSubEQHTReport().get(0)) {
                        if (objChannel.getChannelReport().getSubEQHTReport().get(0).getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None) {
                            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
                        }
                    }
                    // Each index adds a line of its own, so a channel with two None sub-reports
                    // appears twice in the message.
                    if (1 < objChannel.getChannelReport().getSubEQHTReport().size() &&
                            null != objChannel.getChannelReport().getSubEQHTReport().get(1)) {
                        if (objChannel.getChannelReport().getSubEQHTReport().get(1).getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None) {
                            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
                        }
                    }

                    if (2 < objChannel.getChannelReport().getSubEQHTReport().size() &&
                            null != objChannel.getChannelReport().getSubEQHTReport().get(2)) {
                        if (objChannel.getChannelReport().getSubEQHTReport().get(2).getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None) {
                            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
                        }
                    }

                    if (3 < objChannel.getChannelReport().getSubEQHTReport().size() &&
                            null != objChannel.getChannelReport().getSubEQHTReport().get(3)) {
                        if (objChannel.getChannelReport().getSubEQHTReport().get(3).getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None) {
                            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
                        }
                    }

                } else {
                    speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
                }
            }
        }
        // With nothing listed the method shows no dialog at all, so the flow just waits for the
        // next device callback.
        if (1 < speakers.length()) {
            alertDlgBuilder.setMessage(getString(R.string.error_dialog_msg_content_specific_speaker_not_detected)
                    + speakers).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                            // Cancel marks every channel the device reports as not connected to be
                            // skipped, then fetches that list again and applies
                            // setSymmetryChannelSkip to each channel against the fresh list,
                            // before moving the pager to page 6.
                            if (null != SpeakerConfigurationActivity.mSelectedDmDevice &&
                                    null != SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementNotConnectedChannels()) {
                                Channel[] channels = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementNotConnectedChannels();

                                for (Channel objChannel : channels) {
                                    SpeakerConfigurationActivity.mSelectedDmDevice.setSkipMeasurement(objChannel, true);
                                }
                                channels = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementNotConnectedChannels();
                                for (Channel objChannel : channels) {
                                    SpeakerConfigurationActivity.mSelectedDmDevice.setSymmetryChannelSkip(objChannel, SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementNotConnectedChannels());
                                }
                            }

                            // Page 6 is where every Cancel in this class goes when leaving at the
                            // first position.
                            mViewPager.setCurrentItem(6);
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            resetSpeakerViewAndText();
                            LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);

                            // Retry rewinds from page FirstIndex + 1 to FirstIndex, which shows
                            // this page again and restarts there. On any other page it reruns
                            // CalibrationTask directly.
                            if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                                mViewPager.setCurrentItem(FirstIndex);
                            } else {
                                new CalibrationTask().execute();
                            }

                        }
                    });

            // Left gravity keeps the bulleted speaker list readable; the message TextView exists
            // only after show(), so it is looked up afterwards.
            if (!requireActivity().isFinishing()) {
                SpeakerConfigurationActivity.mErrorDialog  = alertDlgBuilder.show();
                TextView textView = (TextView) SpeakerConfigurationActivity.mErrorDialog.findViewById(android.R.id.message);
                textView.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Maps a subwoofer index 0 to 3 to a channel type from the device's subwoofer count, mode and
     * layout. Directional mode depends on the count (and for two subwoofers on the layout),
     * Standard mode returns SWMix1..SWMix4, and Na mode maps only index 0 (to SWLFE). Combinations
     * that match no branch, such as index 4 or one directional subwoofer, return null.
     */
    private EnChannelType getSubwooferChannelType(int iTemp) {
        EnChannelType valueChannelType = null;
        int numOfSW = SpeakerConfigurationActivity.mSelectedDmDevice.subwooferCount();
        EnSWLayout enSWLayout = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubLayout();
        EnSWMode enSWMode = SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode();
        // For example, Directional mode with two subwoofers in FrontRear layout gives SWFront2sp
        // for index 0 and SWBack2sp for index 1.
        if (0 == iTemp) {
            if (EnSWMode.EnSWMode_Directional == enSWMode) {
                if (4 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWFrontLeft4sp;
                }
                if (3 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWFrontLeft3sp;
                }
                if (2 == numOfSW) {
                    if (enSWLayout == EnSWLayout.EnSWLayout_LeftRight) {
                        valueChannelType = EnChannelType.EnChannelType_SWLeft2sp;
                    } else if (enSWLayout == EnSWLayout.EnSWLayout_FrontRear) {
                        valueChannelType = EnChannelType.EnChannelType_SWFront2sp;
                    }
                }
            } else if (EnSWMode.EnSWMode_Standard == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWMix1;
            } else if (EnSWMode.EnSWMode_Na == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWLFE;
            }

        } else if (1 == iTemp) {
            if (EnSWMode.EnSWMode_Directional == enSWMode) {
                if (4 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWFrontRight4sp;
                }
                if (3 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWFrontRight3sp;
                }
                if (2 == numOfSW) {
                    if (enSWLayout == EnSWLayout.EnSWLayout_LeftRight) {
                        valueChannelType = EnChannelType.EnChannelType_SWRight2sp;
                    } else if (enSWLayout == EnSWLayout.EnSWLayout_FrontRear) {
                        valueChannelType = EnChannelType.EnChannelType_SWBack2sp;
                    }
                }
            } else if (EnSWMode.EnSWMode_Standard == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWMix2;
            }

        } else if (2 == iTemp) {
            if (EnSWMode.EnSWMode_Directional == enSWMode) {
                if (4 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWBackLeft4sp;
                }
                if (3 == numOfSW) {
                    valueChannelType = EnChannelType.EnChannelType_SWRear3sp;
                }
            } else if (EnSWMode.EnSWMode_Standard == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWMix3;
            }
        } else if (3 == iTemp) {
            // Index 3 in Directional mode gives SWBackRight4sp whatever the subwoofer count.
            if (EnSWMode.EnSWMode_Directional == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWBackRight4sp;
            }
            if (EnSWMode.EnSWMode_Standard == enSWMode) {
                valueChannelType = EnChannelType.EnChannelType_SWMix4;
            }

        }
        return valueChannelType;
    }

    /**
     * Lists every channel in speakerListOnNoneStatus, without checking reports, and offers Cancel
     * and Retry. The Ignore button is added only when neither front left nor front right is among
     * the missing speakers.
     */
    private void showSpeakerNotDetectedErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        if (null == mContext) {
            return;
        }
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getActivity());
        TextView dialogTitle = new TextView(getActivity());
        dialogTitle.setText(R.string.error_dialog_msg_title_specific_speaker_not_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        String speakers = "\n";
        // Becomes true as soon as front left or front right is missing; in that case the dialog
        // below is built without Ignore.
        boolean isSpeakerEqualToSwMix = false;
        for (Channel objChannel : speakerListOnNoneStatus) {
            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
            if (objChannel.getChannelType() == EnChannelType.EnChannelType_FrontLeft || objChannel.getChannelType() == EnChannelType.EnChannelType_FrontRight) {
                isSpeakerEqualToSwMix = true;
            }
        }

        if (!isSpeakerEqualToSwMix) {
            alertDlgBuilder.setMessage(getString(R.string.error_dialog_msg_content_specific_speaker_not_detected)
                    + speakers).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            mViewPager.setCurrentItem(6);
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            resetSpeakerViewAndText();
                            LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);

                            if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                                mViewPager.setCurrentItem(FirstIndex);
                            } else {
                                new CalibrationTask().execute();
                            }
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.btn_txt_ignore), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Ignore with positions left increments and opens page FirstIndex + 1.
                            // At the last position it increments to max + 1 and opens FirstIndex +
                            // 3. For example, with max 6 and position 6, the position becomes 7
                            // and page 15 opens.
                            if (SpeakerConfigurationActivity.mSelectedMicPosition < SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                                SpeakerConfigurationActivity.mSelectedMicPosition++;
                                mViewPager.setCurrentItem(FirstIndex + 1);
                            } else if (SpeakerConfigurationActivity.mSelectedMicPosition == SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                                SpeakerConfigurationActivity.mSelectedMicPosition++;
                                mViewPager.setCurrentItem(FirstIndex + 3);
                            }
                            // Re-enables Next, swiping and the repeat buttons, because the ignored
                            // measurement never reaches the Finish callback that would do so.
                            ignoreAlertMessage();
                        }
                    });
        } else {
            // Same dialog without the Ignore option, used when a front left or right speaker is
            // missing.
            alertDlgBuilder.setMessage(getString(R.string.error_dialog_msg_content_specific_speaker_not_detected)
                    + speakers).setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            mViewPager.setCurrentItem(6);
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            resetSpeakerViewAndText();
                            LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);

                            if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                                mViewPager.setCurrentItem(FirstIndex);
                            } else {
                                new CalibrationTask().execute();
                            }
                        }
                    });
        }

        // Same storage and left alignment as the main-position dialog, so the next error dialog
        // can dismiss this one.
        if (!requireActivity().isFinishing()) {
        SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        TextView textView = (TextView) SpeakerConfigurationActivity.mErrorDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.LEFT);
        }

    }

    /**
     * Restores what an ignored measurement would otherwise leave locked: Next enabled, swiping
     * unblocked, and the repeat and three-position buttons enabled in the main text color.
     */
    private void ignoreAlertMessage() {
        setNextButtonStatus(true);

        SpeakerConfigurationActivity.unblockViewPagerSwipe();
        if (null != objSpeakerConfigurationActivity.btnRepeatLast) {
            objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(true);
            objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
        }
        if (null != objSpeakerConfigurationActivity.btnUseThreePosition) {
            objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(true);
            objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
        }
    }

    /**
     * Lists every missing channel with Cancel, Retry and Ignore. Unlike the others, its Retry does
     * not clear the status text or stop the speaker blink before restarting.
     */
    private void showSpeakerSymmetryErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_specific_speaker_not_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);

        // Starts with one newline so the message has a blank line before the first "-" entry.
        String speakers = "\n";
        for (Channel objChannel : speakerListOnNoneStatus) {
            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
        }
        alertDlgBuilder.setMessage(getString(R.string.error_dialog_msg_content_specific_speaker_not_detected)
                + speakers).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        mViewPager.setCurrentItem(6);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);

                        if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                            mViewPager.setCurrentItem(FirstIndex);
                        } else {
                            new CalibrationTask().execute();
                        }
                    }
                }).setNeutralButton(getResources().getString(R.string.btn_txt_ignore), new DialogInterface.OnClickListener() {
                    // Same Ignore rule as showSpeakerNotDetectedErrorDialog: advance the position,
                    // open the next page, then unlock the controls.
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (SpeakerConfigurationActivity.mSelectedMicPosition < SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                            SpeakerConfigurationActivity.mSelectedMicPosition++;
                            mViewPager.setCurrentItem(FirstIndex + 1);
                        } else if (SpeakerConfigurationActivity.mSelectedMicPosition == SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                            SpeakerConfigurationActivity.mSelectedMicPosition++;
                            mViewPager.setCurrentItem(FirstIndex + 3);
                        }
                        ignoreAlertMessage();
                    }
                });

        // Shown without the attach and finishing checks the other dialogs make.
        SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        TextView textView = (TextView) SpeakerConfigurationActivity.mErrorDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.LEFT);

    }

    /**
     * Reversed-polarity dialog built from a custom layout with its own Cancel, Retry and Ignore
     * buttons. The listener passed in is the active calibration callback, so the Ignore task
     * reports back through the same callbacks. This dialog is not stored in mErrorDialog, so each
     * button dismisses it itself.
     */
    private void showPhaseErrorDialog(ConnectDeviceUiListener listener) {
        if (mContext == null) {
            return;
        }
        // The activity's content view is used only as the parent for inflating the layout; with
        // attachToRoot false the dialog view is not added to it.
        ViewGroup viewGroup = ((Activity) mContext).findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from((Activity) mContext).inflate(R.layout.custom_dialog_phase_error, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);
        // Each reversed speaker becomes a "-" line; a trailing newline is added after the list.
        String speakers = "";
        for (Channel objChannel : speakerListOnReversePolarity) {
            speakers = speakers + "\n-" + Utility.getSpeakerName(getContext(), objChannel.getChannelType());
        }
        speakers = speakers + "\n";
        String phase_error_avr = getResources().getString(R.string.error_dialog_msg_phase_error_avr);
        String phase_error_preamp = getResources().getString(R.string.error_dialog_msg_phase_error_preamp);
        String phase_error_note = getResources().getString(R.string.error_dialog_msg_phase_error_note);

        // Pre-amp models get a different intro text from other models; the note text is the same
        // for both.
        String phase_error_msg = Utility.isPreAmpModel(SpeakerConfigurationActivity.mSelectedDmDevice.getModelName()) ? phase_error_preamp : phase_error_avr;
        // Message layout: intro, blank line, one line per speaker, blank line, note.
        String content = phase_error_msg.concat("\n").concat(speakers).concat("\n").concat(phase_error_note);
        TextView tv_phase_error_content = (TextView) dialogView.findViewById(R.id.tv_phase_error_content);
        tv_phase_error_content.setText(content);
        builder.setTitle(null);
        builder.setView(dialogView);
        // Unlike the builder-based dialogs, this one can be dismissed by back or an outside touch,
        // and then no button action runs.
        builder.setCancelable(true);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final Button cancel = dialogView.findViewById(R.id.btn_phase_error_cancel);
        final Button retry = dialogView.findViewById(R.id.btn_phase_error_retry);
        final Button ignore = dialogView.findViewById(R.id.btn_phase_error_ignore);
        // Cancel at the first position returns to page 6; at any later position it returns to
        // FirstIndex + 1.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSpeakerViewAndText();
                int currentSelectedMicPosition = SpeakerConfigurationActivity.mSelectedMicPosition;
                if (1 == currentSelectedMicPosition) {
                    mViewPager.setCurrentItem(6);
                } else {
                    mViewPager.setCurrentItem(FirstIndex + 1);
                }
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        // Retry follows the same rewind-or-rerun rule as the other dialogs, then closes this one.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSpeakerViewAndText();
                LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);
                if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                    mViewPager.setCurrentItem(FirstIndex);
                } else {
                    new CalibrationTask().execute();
                }
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        // Ignore first sends a measurement request for the current position and only then
        // increments it, so the task gets the position that was just measured. For example,
        // position 3 of 8 sends 3, then moves to 4 and page FirstIndex + 1.
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the position is already above the maximum, neither branch runs and Ignore
                // only closes the dialog.
                if (SpeakerConfigurationActivity.mSelectedMicPosition < SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                    new ReversePolarityStatusUpdateOnIgnoreTask(listener, SpeakerConfigurationActivity.mSelectedMicPosition).execute();
                    SpeakerConfigurationActivity.mSelectedMicPosition++;
                    mViewPager.setCurrentItem(FirstIndex + 1);
                    ignoreAlertMessage();
                } else if (SpeakerConfigurationActivity.mSelectedMicPosition == SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                    new ReversePolarityStatusUpdateOnIgnoreTask(listener, SpeakerConfigurationActivity.mSelectedMicPosition).execute();
                    SpeakerConfigurationActivity.mSelectedMicPosition++;
                    mViewPager.setCurrentItem(FirstIndex + 3);
                    ignoreAlertMessage();
                }
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fixed-text speaker-not-detected dialog. Cancel always goes to FirstIndex + 1, not page 6.
     * Ignore advances the position and page without calling ignoreAlertMessage, so Next and
     * swiping stay as they were.
     */
    private void showSpeakerNoneErrorAfter2ndPositionDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        if (null == mContext) {
            return;
        }
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_specific_speaker_not_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);

        // The message is a fixed resource here, with no speaker list appended.
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_phase_detect_error).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        mViewPager.setCurrentItem(FirstIndex + 1);
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        resetSpeakerViewAndText();
                        LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);
                        if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                            mViewPager.setCurrentItem(FirstIndex);
                        } else {
                            new CalibrationTask().execute();
                        }
                    }
                }).setNeutralButton(getResources().getString(R.string.btn_txt_ignore), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        // Same position advance as the other Ignore handlers: below max goes to
                        // FirstIndex + 1, and at max goes to max + 1 and FirstIndex + 3.
                        if (SpeakerConfigurationActivity.mSelectedMicPosition < SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                            SpeakerConfigurationActivity.mSelectedMicPosition++;
                            mViewPager.setCurrentItem(FirstIndex + 1);
                        } else if (SpeakerConfigurationActivity.mSelectedMicPosition == SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                            SpeakerConfigurationActivity.mSelectedMicPosition++;
                            mViewPager.setCurrentItem(FirstIndex + 3);
                        }
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Shown when headphones or a BT TX connection are active, either before starting or from a
     * headphone error callback. Cancel leaves the measurement step, and Retry restarts it.
     */
    private void showHeadPhoneDetectedDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        if (null == mContext) {
            return;
        }

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);

        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_headphone_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_headphone_detected).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // At position 1 Cancel goes back to page 6; at later positions it goes to
                        // FirstIndex + 1.
                        int currentPosition = SpeakerConfigurationActivity.mSelectedMicPosition;
                        if (currentPosition == 1) {
                            mViewPager.setCurrentItem(6);
                        } else {
                            mViewPager.setCurrentItem(FirstIndex + 1);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Retry clears the status text and blink first, so a new Measuring report
                        // can redraw the highlighted speaker.
                        resetSpeakerViewAndText();
                        LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);
                        if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                            mViewPager.setCurrentItem(FirstIndex);
                        } else {
                            new CalibrationTask().execute();
                        }
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Too-noisy dialog with the same Cancel and Retry rules as the headphone dialog.
     */
    private void showTooNoisyDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        if (null == mContext) {
            return;
        }
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_too_noisy);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);

        // The positive button is labelled cancel and navigates back; it does not call
        // cancelCalibration.
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_too_noisy).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        int currentPosition = SpeakerConfigurationActivity.mSelectedMicPosition;
                        if (currentPosition == 1) {
                            mViewPager.setCurrentItem(6);
                        } else {
                            mViewPager.setCurrentItem(FirstIndex + 1);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        resetSpeakerViewAndText();
                        LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);
                        if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                            mViewPager.setCurrentItem(FirstIndex);
                        } else {
                            new CalibrationTask().execute();
                        }
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Communication error code 3 for a failed response from the device; its single button cancels
     * calibration.
     */
    private void showGetResponseDataErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        if (null == mContext) {
            return;
        }

        final String errorCode = String.valueOf(3);

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error).concat(" (" + errorCode + ")"));
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SpeakerConfigurationActivity.mSelectedDmDevice.cancelCalibration(SpeakerConfigurationActivity.mSelectedDmDevice);
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Communication error code 4, shown when the device reports an abort or cancel error; its
     * button also calls cancelCalibration.
     */
    private void showAbortCanceledErrorDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();

        }
        if (null == mContext) {
            return;
        }
        final String errorCode = String.valueOf(4);

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(objSpeakerConfigurationActivity.getResources().getString(R.string.error_dialog_msg_title_communication_connection_error).concat(" (" + errorCode + ")"));
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);
        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_communication_error).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        SpeakerConfigurationActivity.mSelectedDmDevice.cancelCalibration(SpeakerConfigurationActivity.mSelectedDmDevice);
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Shown before starting when no microphone is plugged in, or from the microphone error
     * callbacks. Retry first asks the device to check the mic and headphone status again, then
     * restarts.
     */
    private void showNoMicrophoneDetectedDialog() {
        if (null != SpeakerConfigurationActivity.mErrorDialog && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        if (null == mContext) {
            return;
        }
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView dialogTitle = new TextView(objSpeakerConfigurationActivity);
        dialogTitle.setText(R.string.error_dialog_msg_title_microphone_detected);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(20);
        alertDlgBuilder.setCustomTitle(dialogTitle);

        alertDlgBuilder.setMessage(R.string.error_dialog_msg_content_microphone_detected).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btn_txt_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        int currentPosition = SpeakerConfigurationActivity.mSelectedMicPosition;
                        if (currentPosition == 1) {
                            mViewPager.setCurrentItem(6);
                        } else {
                            mViewPager.setCurrentItem(FirstIndex + 1);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_txt_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                        resetSpeakerViewAndText();
                        // The status check is started with a null listener, so its result is not
                        // delivered to this fragment; the retry that follows still reads
                        // isMicPlugged in startCalibration.
                        SpeakerConfigurationActivity.mSelectedDmDevice.micHeadphoneStatusCheckStart(null);
                        LogUtil.i("Retrying Calibration for MIC Position--" + SpeakerConfigurationActivity.mSelectedMicPosition);

                        if (objSpeakerConfigurationActivity.currentPageSelected == (FirstIndex + 1)) {
                            mViewPager.setCurrentItem(FirstIndex);
                        } else {
                            new CalibrationTask().execute();
                        }
                    }
                });

        if (!requireActivity().isFinishing()) {
            SpeakerConfigurationActivity.mErrorDialog = alertDlgBuilder.show();
        }
    }

    /**
     * Returns the channel status.
     *
     * @param speakerKeyId speaker id
     * @return Boolean object corresponding to given speakerKeyId
     */
    private Boolean getSpeakerStatus(final EnChannelType speakerKeyId) {
        // Returns the skip flag of the first measurement channel with this type, or null when none
        // matches, so callers must not auto-unbox the result.
        for (final Channel channel : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
            if (channel.getChannelType() != null && channel.getChannelType() == speakerKeyId) {
                return channel.isSkipMeasurement();
            }

        }
        return null;
    }

    /**
     * Draws the speakers on the room diagram and blinks the one being measured. With isLayoutPass
     * true it registers listeners that size the diagram and redraw on the next frames. With false
     * it redraws at once, but only when roomDimension already holds non-zero sizes. A null
     * speakerKeyId draws everything unselected.
     */
    private void initSpeakerView(final EnChannelType speakerKeyId, final boolean isLayoutPass) {
        // Resets the static pre-draw counter, so a newly registered pre-draw listener gets its
        // full number of passes before it removes itself.
        preDrawListenerRemoveCount = 0;
        LogUtil.i("38494#Inside initSpeakerView");
        EnChannelType channelKey = speakerKeyId;

        // Surround and surround-back channels set to wireless stereo are drawn as a single
        // SBackCenter image, so a key for one of them is mapped to that image.
        if (null != speakerKeyId && null != getChannel(speakerKeyId)) {
            Channel objChannel = getChannel(speakerKeyId);
            if (EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == objChannel.getSpeakerConfig()) {
                if (Utility.isSurroundSpeaker(speakerKeyId) || Utility.isSurroundBackSpeaker(speakerKeyId)) {
                    channelKey = EnChannelType.EnChannelType_SBackCenter;
                }
            }
        }
        if (!isLayoutPass) {
            // Before the first layout both sizes are 0; drawing then would place every speaker at
            // the origin, so this path waits.
            if (0 < roomDimension.get(0) && 0 < roomDimension.get(1)) {
                LogUtil.i("38494#Width X height detected : " + String.valueOf(roomDimension.get(1)) + " X " + String.valueOf(roomDimension.get(0)));
                Channel[] channels = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels();
                // Ensures SBackCenter is drawn only once even when several wireless-stereo
                // channels are present; the rest of them are skipped.
                boolean symmetryPass = false;
                for (Channel objChannel : channels) {
                    EnChannelType channelType = objChannel.getChannelType();
                    if ((Utility.isSurroundSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == objChannel.getSpeakerConfig())
                            || (Utility.isSurroundBackSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == objChannel.getSpeakerConfig())) {
                        if (!symmetryPass) {
                            boolean show;
                            symmetryPass = true;
                            show = EnChannelType.EnChannelType_SBackCenter == channelKey;
                            setSpeaker(EnChannelType.EnChannelType_SBackCenter, show);
                        }
                    } else if (null == speakerKeyId) {
                        // A null key draws every channel unselected, the state shown while data is
                        // downloaded.
                        setSpeaker(channelType, false);
                    } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Directional) {
                        // In Directional mode only the exact channel blinks, because each
                        // subwoofer is measured on its own.
                        setSpeaker(channelType, channelType == channelKey);
                    } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Standard) {
                        // In Standard mode a subwoofer key blinks every subwoofer, matching the
                        // single "checking subwoofers" message shown for these modes.
                        setSpeaker(channelType, (channelType == channelKey
                                || (Utility.isSubwoofer(channelKey) && Utility.isSubwoofer(channelType))));
                    } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Na) {
                        // Na mode uses the same grouping as Standard. Any other mode draws nothing
                        // for non-wireless channels on this path.
                        setSpeaker(channelType, (channelType == channelKey
                                || (Utility.isSubwoofer(channelKey) && Utility.isSubwoofer(channelType))));
                    }
                }
            }
        } else {
            // Without a view there is nothing to attach listeners to; this happens if the method
            // runs before onCreateView.
            if (null == mFragmentView) {
                return;
            }
            final RelativeLayout objRLSpkrSetup = mFragmentView.findViewById(R.id.spkr_setup_rl);
            final LinearLayout objLLSpkrSetupParent = mFragmentView.findViewById(R.id.speaker_view_parent);

            // Runs once after layout to fit the diagram into a 4:3 box inside its parent, then
            // removes itself so the size change does not trigger it again.
            objLLSpkrSetupParent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            LogUtil.i("38494#Layout Width X Height before onGlobalLayout() : " + objRLSpkrSetup.getWidth() + " X " + objRLSpkrSetup.getHeight());
                            removeOnGlobalLayoutListener(objLLSpkrSetupParent, this);
                            ViewGroup.LayoutParams rlParams = objRLSpkrSetup.getLayoutParams();
                            ViewGroup.LayoutParams rlParamsMicPosition = pbMicPosition.getLayoutParams();
                            // If 3/4 of the parent width is at least the parent height, the box is
                            // height-limited. For example, a 1000×600 parent gives 750 ≥ 600, so
                            // the width becomes 600/0.75 = 800 and the progress bar also gets
                            // width 800.
                            int width = (int) (objLLSpkrSetupParent.getWidth() * 0.75);
                            if (width >= objLLSpkrSetupParent.getHeight()) {
                                rlParams.width = (int) (objLLSpkrSetupParent.getHeight() / 0.75);
                                rlParamsMicPosition.width = rlParams.width;
                            } else {
                                // Width-limited case: for an 800×900 parent, 3/4 of the width is
                                // 600 < 900, so only the height is set to 600 and the width is
                                // left unchanged.
                                rlParams.height = width;
                            }
                            objRLSpkrSetup.setLayoutParams(rlParams);
                            pbMicPosition.setLayoutParams(rlParamsMicPosition);
                            // The new params apply only on the next layout, so this records the
                            // size from before the resize; the pre-draw listener records it again
                            // before each draw.
                            roomDimension.clear();
                            roomDimension.add(0, objRLSpkrSetup.getHeight());
                            roomDimension.add(1, objRLSpkrSetup.getWidth());
                            LogUtil.i("38494#Layout Width X Height after onGlobalLayout() : " + objRLSpkrSetup.getWidth() + " X " + objRLSpkrSetup.getHeight());
                        }
                    });

            // Effectively-final copy of the possibly remapped key, so the listener below can use
            // it.
            final EnChannelType finalChannelKey = channelKey;
            // Before each of the next draws, records the real diagram size, places the sofa, and
            // places every speaker with the same highlighting rules as the non-layout path.
            // Repeating this lets positions settle once the resize from the layout listener has
            // taken effect.
            objRLSpkrSetup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    LogUtil.i("38494#Layout width X Height onPreDraw(): " + objRLSpkrSetup.getWidth() + " X " + objRLSpkrSetup.getHeight());

                    // The list is rebuilt in index order, so index 0 is height and index 1 is
                    // width again.
                    roomDimension.clear();
                    roomDimension.add(0, objRLSpkrSetup.getHeight());
                    roomDimension.add(1, objRLSpkrSetup.getWidth());
                    LogUtil.i("38494#roomDimension width X Height onPreDraw(): " + String.valueOf(roomDimension.get(1)) + " X " + String.valueOf(roomDimension.get(0)));
                    // The sofa image sits at grid point (20, 29), which is the horizontal centre
                    // and 29/40 of the height, and is a quarter of the diagram height tall.
                    setObject("sofa", 20.0f, 29.0f, 4);

                    if (null != SpeakerConfigurationActivity.mSelectedDmDevice
                            && null != SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels()) {
                        Channel[] channels = SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels();
                        boolean symmetryPass = false;
                        for (Channel objChannel : channels) {
                            EnChannelType channelType = objChannel.getChannelType();
                            if ((Utility.isSurroundSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == objChannel.getSpeakerConfig())
                                    || (Utility.isSurroundBackSpeaker(channelType) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == objChannel.getSpeakerConfig())) {
                                if (!symmetryPass) {
                                    symmetryPass = true;
                                    setSpeaker(EnChannelType.EnChannelType_SBackCenter, EnChannelType.EnChannelType_SBackCenter == finalChannelKey);
                                }
                            } else if (null == speakerKeyId) {
                                setSpeaker(channelType, false);
                            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Directional) {
                                setSpeaker(channelType, channelType == finalChannelKey);
                            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Standard) {
                                setSpeaker(channelType, (channelType == finalChannelKey
                                        || (Utility.isSubwoofer(finalChannelKey) && Utility.isSubwoofer(channelType))));
                            } else if (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() == EnSWMode.EnSWMode_Na) {
                                setSpeaker(channelType, (channelType == finalChannelKey
                                        || (Utility.isSubwoofer(finalChannelKey) && Utility.isSubwoofer(channelType))));
                            }
                            // Counts every channel on every pass, wireless-stereo ones included.
                            // With 7 channels the counter gains 7 per pass and reaches 35 = 7 × 5
                            // on the fifth pass, when the listener removes itself.
                            preDrawListenerRemoveCount++;
                        }
                        // Stop redrawing once every channel has been placed five times
                        if (preDrawListenerRemoveCount >= (SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels().length) * 5) {
                            objRLSpkrSetup.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });

            // Forces a layout and redraw so that both listeners fire even when nothing else has
            // changed.
            objRLSpkrSetup.invalidate();
            objRLSpkrSetup.requestLayout();
        }
    }

    /**
     * Removes a global layout listener through the view's current observer; it is called from
     * inside the listener so that it runs once.
     */
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Static, so it is shared by all instances; initSpeakerView resets it before registering a new
     * pre-draw listener.
     */
    private static int preDrawListenerRemoveCount = 0;

    /**
     * Finds the measurement channel for a type by exact match. SBackCenter has a fallback because
     * wireless-stereo surround or surround-back channels are drawn under that image. Returns null
     * when nothing matches.
     */
    private Channel getChannel(EnChannelType channel) {

        for (Channel c : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels())

            if (channel == c.getChannelType()) {
                return c;
            }
        // Reached only when no channel has the SBackCenter type itself; the first wireless-stereo
        // surround or surround-back channel stands in for it.
        if (EnChannelType.EnChannelType_SBackCenter == channel) {
            for (Channel c : SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels())
                if ((Utility.isSurroundSpeaker(c.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == c.getSpeakerConfig())
                        || (Utility.isSurroundBackSpeaker(c.getChannelType()) && EnSpeakerConnect.EnSpeakerConnect_WirelessStereo == c.getSpeakerConfig()))
                    return c;

        }
        return null;
    }

    /**
     * This API sets the speaker on the screen
     *
     * @param speaker           speaker name
     * @param isSpeakerSelected speaker selected or not
     */
    private ImageView setSpeaker(EnChannelType speaker, boolean isSpeakerSelected) {

        // The size class chosen by the activity selects both the image resources and the grid
        // coordinates below.
        Utility.SPEAKER_SIZE speakerDimension = objSpeakerConfigurationActivity.getSpeakerDimension(speaker);
        // For speakers Utility flags in this check, size comes from the main speaker Utility picks
        // from the measurement channels, so paired speakers are drawn at the same size.
        if (Utility.isDolbySpeaker(speaker)) {
            EnChannelType mainSpeaker = Utility.getDolbyMainSpeaker(SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementChannels(), speaker);
            speakerDimension = objSpeakerConfigurationActivity.getSpeakerDimension(mainSpeaker);
        }
        // Resource lookups below need an attached fragment, so a detached fragment draws nothing
        // and gets null.
        if (null == getActivity() || !isAdded()) {
            return null;
        }
        // The same Utility name is resolved once as a view id and once as a drawable, so the
        // layout ids and drawable names must match; the selected variant has its own name.
        int idRes = getResources().getIdentifier(Utility.getSpeakerImageResourceId(speaker, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup()),
                "id", mFragmentView.getContext().getPackageName());

        //Get the Drawable from resource id
        int imageID = getResources().getIdentifier(Utility.getSpeakerImageResourceId(speaker, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup())
                , "drawable", mFragmentView.getContext().getPackageName());
        int drawSelected = getResources().getIdentifier(Utility.getSpeakerImageSelectedResourceId(speaker, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup())
                , "drawable", mFragmentView.getContext().getPackageName());

        ImageView speakerView = mFragmentView.findViewById(idRes);

        // Speakers with no image view in the layout are ignored, and the method returns null.
        if (null == speakerView) {
            return null;
        }
        //Set the bitmap in the ImageView either has be selected or not
        if (isSpeakerSelected) { //Showing animation if speaker is selected
            // A selected speaker alternates its normal and selected images every 500 ms and loops
            // until another image replaces it, for example through resetSpeakerViewAndText.
            AnimationDrawable speakerAnimation = new AnimationDrawable();
            speakerAnimation.addFrame(ResourcesCompat.getDrawable(getResources(), imageID, null), 500);
            speakerAnimation.addFrame(ResourcesCompat.getDrawable(getResources(), drawSelected, null), 500);
            speakerAnimation.setOneShot(false);
            speakerView.setImageDrawable(speakerAnimation);

            speakerAnimation.start();
        } else {    //Not showing animation if speaker is not selected
            // Setting a plain resource replaces any running blink animation for this speaker.
            speakerView.setImageResource(imageID);
        }

        int height = roomDimension.get(0);
        int width = roomDimension.get(1);

        Utility.SpeakerDimension objSpeakerDimension = null;
        objSpeakerDimension = Utility.getSpeakerDimensions(speaker, speakerDimension, SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup());

        if (objSpeakerDimension != null) {
            // Coordinates are on a 40-unit grid scaled by the diagram size. With width 800 and
            // grid x 10, posX is 200 px; the view is then shifted left by half its current width
            // to centre it.
            float posX = (width * (objSpeakerDimension.getPosX())) / 40;
            float posY = (height * (objSpeakerDimension.getPosY())) / 40;

            // The speaker height is the diagram height divided by the size ratio; for example, 600
            // px with ratio 10 gives 60 px.
            float returnHeight = ((float) height / objSpeakerDimension.getSizeRatio());
            speakerView.setX(posX - (speakerView.getWidth() / 2));
            speakerView.getLayoutParams().height = (int) returnHeight;
            // The vertical shift is a quarter of the height rather than half; both shifts use the
            // view's size from before this height change is laid out.
            speakerView.setY(posY - (speakerView.getHeight() / 4));
            speakerView.requestLayout();
            // Channels marked to skip measurement, and images with no matching channel, are hidden
            // with GONE.
            final Channel channel = getChannel(speaker);
            if (channel != null) {
                speakerView.setVisibility(channel.isSkipMeasurement() ? View.GONE : View.VISIBLE);
            } else {
                speakerView.setVisibility(View.GONE);
            }
            // Tapping a speaker only logs its name; it does not change the selection.
            speakerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    LogUtil.d(Utility.getSpeakerName(getContext(), speaker));
                }
            });

        } else {
            // No grid position for this speaker and size combination hides it.
            speakerView.setVisibility(View.GONE);
        }
        return speakerView;
    }

    /**
     * Places a decorative image, looked up by resource name, on the same 40-unit grid as the
     * speakers. Its height is the diagram height divided by divider; the view must exist in the
     * layout, because the result of findViewById is used without a check.
     */
    private ImageView setObject(String ImageName, float xCoordinatePercentage, float yCoordinatePercentage, int divider) {

        int idRes = getResources().getIdentifier(ImageName, "id", mFragmentView.getContext().getPackageName());
        ImageView objectView = mFragmentView.findViewById(idRes);
        objectView.setVisibility(View.VISIBLE);
        int height = roomDimension.get(0);
        int width = roomDimension.get(1);

        // For a diagram 600 px high, y 29 gives 435 px, before the quarter-height shift.
        float posX = (width * (xCoordinatePercentage)) / 40;
        float posY = (height * (yCoordinatePercentage)) / 40;

        // height and divider are both int, so the division truncates before widening to double;
        // for example, 601 / 4 gives 150.
        double returnHeight = (height / divider);
        objectView.getLayoutParams().height = (int) returnHeight;
        objectView.setX(posX - (objectView.getWidth() / 2));
        objectView.setY(posY - (objectView.getHeight() / 4));
        objectView.requestLayout();
        return objectView;
    }

    /**
     * Channel type of the current run of GettingMeasurementData reports; startCalibration resets
     * it to null.
     */
    EnChannelType gettingDataChannelType = null;
    /**
     * Number of extra reports for that channel after the first: 0 after one report, and -1 before
     * any.
     */
    int gettingDataChannelCount = -1;

    /**
     * Called on the callback thread for each GettingMeasurementData report. When the reported
     * channel changes, the previous channel is marked skipped if it got exactly one report, and
     * the new channel is marked skipped if its report says no speaker is connected. Every reported
     * type must match a measurement channel, because its result is used without a null check.
     */
    private void checkAndSkipSpeaker(EnChannelType channel) {
        EnChannelType previous = gettingDataChannelType;
        int count = gettingDataChannelCount;
        // A repeat report for the same channel only increments the counter in the else branch.
        if (channel != previous) {
            // count 0 means the previous channel appeared in one report only. For example, FL, C
            // skips FL, while FL, FL, C does not. At the first report previous is null and count
            // is -1, so nothing is skipped.
            if (count == 0) {
                Channel objChannel = getChannel(previous);
                if (null != objChannel) {
                    objChannel.setSkipMeasurement(true);
                }

            }
            // The new channel is marked skipped only when its report exists and says no speaker is
            // connected.
            if (getChannel(channel).getChannelReport() != null
                    && getChannel(channel).getChannelReport().getEnSpeakerConnect() == EnSpeakerConnect.EnSpeakerConnect_None) {
                if (getChannel(channel).getChannelReport() != null) {
                    if (getChannel(channel).getChannelReport().getSubEQHTReport() != null
                            && getChannel(channel).getChannelReport().getSubEQHTReport().size() != 0) {
                        // When that report also has sub-reports, the SWMix2 to SWMix4 channels are
                        // skipped too, so those three channels must exist.
                        getChannel(EnChannelType.EnChannelType_SWMix2).setSkipMeasurement(true);
                        getChannel(EnChannelType.EnChannelType_SWMix3).setSkipMeasurement(true);
                        getChannel(EnChannelType.EnChannelType_SWMix4).setSkipMeasurement(true);

                    }
                }
                getChannel(channel).setSkipMeasurement(true);
            }
            // Starts a new run for this channel with count 0.
            gettingDataChannelType = channel;
            gettingDataChannelCount = 0;
        } else {
            gettingDataChannelCount = count + 1;
        }
    }

    /**
     * This API will start the calibration on the position that has been set in the mSelectedMicPosition variable
     */
    private void startCalibration() {
        // Runs on CalibrationTask's background thread, so every UI change in here and in the
        // listener goes through runOnUiThread. It checks the microphone, resets per-run state, and
        // calls calibrate for the current position with a listener that handles all device
        // callbacks.
        LogUtil.d("Starting calibration......for MIC Position>>" + SpeakerConfigurationActivity.mSelectedMicPosition);

        // Resets the per-channel report tracking so the first report of this run cannot skip a
        // channel from the previous run.
        gettingDataChannelType = null;
        gettingDataChannelCount = -1;
        LogUtil.d("DMS-46349 restarting Starting calibration......mic status>>" + SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged());
        // The mic state is checked again here because the one-second delay, or a retry, may follow
        // an unplug.
        if (!SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged()) {
            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNoMicrophoneDetectedDialog();
                }
            });

            return;
        }
        // Cleared so the first Measuring report of this run always updates the text and blink.
        SpeakerConfSpeakerCalibrationFragment.currentChannelType = null;

        // Same 1..max range rule as fragmentUiUpdate; out-of-range positions return without
        // calling the device.
        if (!(SpeakerConfigurationActivity.mSelectedMicPosition < 1 || SpeakerConfigurationActivity.mSelectedMicPosition > SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition())) {
            isMicPositionFragmentLoaded = false;
            try {
                // The position is recorded as last calibrated before the request is made, so it is
                // set even if calibrate throws.
                SpeakerConfigurationActivity.mLastCalibratedMicPosition = SpeakerConfigurationActivity.mSelectedMicPosition;

                // Exceptions thrown while starting calibrate are only logged; no dialog is shown
                // for them.
                SpeakerConfigurationActivity.mSelectedDmDevice.calibrate(SpeakerConfigurationActivity.mSelectedMicPosition, new ConnectDeviceUiListener() {

                    // Main progress callback. A non-null error picks one dialog by error code;
                    // otherwise the status chooses between a new channel being measured, data
                    // being downloaded, or the measurement being finished.
                    @Override
                    public void onCalibrateGetResponseFromDmDevice(EnCalibrationStatus enCalibrationStatus,
                                                                   EnChannelType enChannelType, float progress,
                                                                   DmError dmError) {
                        LogUtil.d("enCalibrationStatus=" + enCalibrationStatus);
                        LogUtil.d("enChannelType=" + enChannelType);

                        // An error report ends the handling here; the status and channel of the
                        // same call are ignored.
                        if (null != dmError) {
                            LogUtil.d("error = " + dmError.getErrorCode());
                            if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringSetPositionError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // requireActivity inside the dialog throws
                                        // IllegalStateException once the fragment is detached;
                                        // these handlers drop that exception, so no dialog
                                        // appears.
                                        try {
                                            showMeasuringSetPositionErrorDialog();
                                        } catch (IllegalStateException ignored) {
                                        }
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringStartError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showMeasuringStartErrorDialog();
                                        } catch (IllegalStateException ex) {
                                            LogUtil.d("Fragment not attached to activity");
                                        }

                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_SpeakerNoneError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMainListeningPositionSpeakerNotDetectErrorDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_SpeakerNoneErrorAfter2ndPosition) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSpeakerNotDetectedErrorDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_SpeakerPhaseError) {

                                // The phase dialog gets this same listener so its Ignore task
                                // reports through these callbacks.
                                final ConnectDeviceUiListener mListner = this;
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPhaseErrorDialog(mListner);
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_SpeakerNoneErrorAfter2ndPosition) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSpeakerNoneErrorAfter2ndPositionDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringHeadphoneError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHeadPhoneDetectedDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringNoiseError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTooNoisyDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_GetResponseError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGetResponseDataErrorDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_AbortCanceledError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showAbortCanceledErrorDialog();
                                        } catch (IllegalStateException ignored) {
                                        }
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringMicError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoMicrophoneDetectedDialog();
                                    }
                                });

                            }
                        } else {

                            // Measuring: the device has moved to a channel. Only a change of
                            // channel updates the UI.
                            if (enCalibrationStatus == EnCalibrationStatus.EnCalibrationState_Measuring) {

                                // A null channel, or the same channel as last time, changes
                                // nothing, so a burst of reports for one speaker redraws once.
                                if (null != enChannelType && SpeakerConfSpeakerCalibrationFragment.currentChannelType != enChannelType) {
                                    objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Measurement locks Next and swiping again, in case an
                                            // earlier Ignore or Finish unlocked them.
                                            setNextButtonStatus(false);
                                            SpeakerConfigurationActivity.blockViewPagerAllSwipe();
                                            LogUtil.d("Updating speaker view... = " + String.valueOf(enChannelType));

                                            TextView textView = mFragmentView.findViewById(R.id.tv_speaker_calibration_msg);

                                            // String resources need an attached fragment; when
                                            // detached, the text stays unchanged and only the
                                            // diagram is redrawn.
                                            if (null != getActivity() && isAdded()) {
                                                // In non-Directional modes all subwoofers blink
                                                // together, so the text says "checking subwoofer"
                                                // when getSubNum is 1 and the plural form otherwise,
                                                // instead of naming one.
                                                if (Utility.isSubwoofer(enChannelType) && (SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubMode() != EnSWMode.EnSWMode_Directional)) {

                                                    String subs = 1 == SpeakerConfigurationActivity.mSelectedDmDevice.getSubwooferSetup().getSubNum() ?
                                                            getResources().getString(R.string.checking_subwoofer) : getResources().getString(R.string.checking_subwoofers);
                                                    subs = subs.concat(" ").concat(getResources().getString(R.string.please_wait));
                                                    textView.setText(subs);
                                                } else {
                                                    // Other channels get their own message; types not
                                                    // covered by getCalibrationStatusMessage give an
                                                    // empty message followed by "please wait".
                                                    String checking = getCalibrationStatusMessage(enChannelType);
                                                    checking = checking.concat(" ").concat(getResources().getString(R.string.please_wait));
                                                    textView.setText(checking);
                                                }
                                            }
                                            // Redraws immediately with this channel blinking;
                                            // initSpeakerView skips this when the diagram size is
                                            // still unknown.
                                            initSpeakerView(enChannelType, false);
                                        }
                                    });
                                    // Set on the callback thread right away rather than in the
                                    // posted runnable, so a repeat report that arrives before the
                                    // UI update runs is still filtered.
                                    SpeakerConfSpeakerCalibrationFragment.currentChannelType = enChannelType;
                                }
                            } else if (enCalibrationStatus == EnCalibrationStatus.EnCalibrationState_GettingMeasurementData) {
                                // Skip tracking runs on the callback thread before the UI update
                                // is posted, so the skip flags are already set when the diagram is
                                // redrawn.
                                checkAndSkipSpeaker(enChannelType);
                                LogUtil.d("GettingMeasurementData for...... = " + enChannelType);
                                LogUtil.d(enChannelType + " Progress = " + progress);
                                // The download phase: the first report advances the wizard to the
                                // next page; later ones, once isMicPositionFragmentLoaded is true,
                                // show the percentage on Next.
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Each posted runnable checks the flag when it runs, so
                                        // the advance happens again on every report posted while
                                        // the flag is still false.
                                        if (!isMicPositionFragmentLoaded) {
                                            try {
                                                // Redraws with nothing blinking, since measuring has
                                                // ended for this position.
                                                initSpeakerView(null, false);
                                                mNextDoneButton.setTextColor(Color.GRAY);
                                                mNextDoneButton.setEnabled(false);
                                                // The position is incremented only up to max + 1.
                                                // For example, with max 8, position 8 becomes 9, and
                                                // a later run with position 9 does not raise it
                                                // further.
                                                if (SpeakerConfigurationActivity.mSelectedMicPosition <=
                                                        SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition()) {
                                                    SpeakerConfigurationActivity.mSelectedMicPosition++;
                                                }

                                                // With positions left, page FirstIndex + 1 opens;
                                                // when the value has just gone past the last
                                                // position (max + 1), FirstIndex + 3 opens. Either
                                                // way the status text is reset to the front-left
                                                // message for the next run.
                                                if (!(SpeakerConfigurationActivity.mSelectedMicPosition < 1 || SpeakerConfigurationActivity.mSelectedMicPosition > SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition())) {
                                                    mViewPager.setCurrentItem(FirstIndex + 1);
                                                    textView.setText(getCalibrationStatusMessage(EnChannelType.EnChannelType_FrontLeft).concat(" ").concat(getResources().getString(R.string.please_wait)));
                                                } else if (SpeakerConfigurationActivity.mSelectedMicPosition ==
                                                        SpeakerConfigurationActivity.mSelectedDmDevice.maxMeasurementPosition() + 1) {
                                                    mViewPager.setCurrentItem(FirstIndex + 3);
                                                    textView.setText(getCalibrationStatusMessage(EnChannelType.EnChannelType_FrontLeft).concat(" ").concat(getResources().getString(R.string.please_wait)));
                                                }
                                            } catch (IllegalStateException ignored) {
                                            }
                                        }
                                        // During the download Next and Cancel are both locked, and
                                        // Next's label shows the progress in a smaller text size.
                                        if (isMicPositionFragmentLoaded) {
                                            mNextDoneButton.setTextColor(Color.GRAY);
                                            mNextDoneButton.setEnabled(false);

                                            mCancelButton.setTextColor(Color.GRAY);
                                            mCancelButton.setEnabled(false);

                                            // progress is scaled by 100 and rounded; for example,
                                            // 0.567 shows as 57.
                                            int progressInPercentage = Math.round(progress * 100);
                                            if (null != getActivity()) {
                                                mNextDoneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                        getResources().getDimension(R.dimen.title_bar_text_size_small));
                                                // Builds a label of the form "( <message> - 57%)".
                                                String currentProgress =
                                                        "( ".concat(getResources().getString(R.string.calibration_getting_data_from_avr))
                                                                + " - ".concat(String.valueOf(progressInPercentage).concat("%)"));
                                                mNextDoneButton.setText(currentProgress);
                                                LogUtil.i(currentProgress);
                                            }
                                            // At 100 or more, Cancel is re-enabled, swiping is
                                            // unblocked and the repeat buttons are enabled. Next
                                            // itself stays locked until Finish or
                                            // setNextButtonStatus(true).
                                            if (progressInPercentage >= 100) {
                                                mCancelButton.setEnabled(true);

                                                SpeakerConfigurationActivity.unblockViewPagerSwipe();
                                                if (null != objSpeakerConfigurationActivity.btnRepeatLast) {
                                                    objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(true);
                                                    if (null != getContext()) {
                                                        objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                                                    }
                                                }
                                                if (null != objSpeakerConfigurationActivity.btnUseThreePosition) {
                                                    objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(true);
                                                    if (null != getContext()) {
                                                        objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                                                    }
                                                }
                                            } else {
                                                // While below 100, any repeat button found enabled
                                                // is turned off again, together with Next and
                                                // swiping, so the controls stay locked for the rest
                                                // of the download.
                                                if ((null != objSpeakerConfigurationActivity.btnRepeatLast && objSpeakerConfigurationActivity.btnRepeatLast.isEnabled())
                                                        || (null != objSpeakerConfigurationActivity.btnUseThreePosition && objSpeakerConfigurationActivity.btnUseThreePosition.isEnabled())) {
                                                    setNextButtonStatus(false);
                                                    SpeakerConfigurationActivity.blockViewPagerAllSwipe();
                                                    if (null != objSpeakerConfigurationActivity.btnRepeatLast) {
                                                        objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(false);
                                                        objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(Color.GRAY);

                                                    }
                                                    if (null != objSpeakerConfigurationActivity.btnUseThreePosition) {
                                                        objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(false);
                                                        objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(Color.GRAY);

                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            } else if (enCalibrationStatus == EnCalibrationStatus.EnCalibrationState_Finish) {

                                // Finish: unlocks Next, swiping and the repeat buttons, and
                                // restores Cancel's color.
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Captured once so the attached check and the color
                                        // lookups below refer to the same activity state.
                                        final FragmentActivity context = getActivity();
                                        try {
                                            // Next is unlocked even when detached, because
                                            // setNextButtonStatus checks getActivity on its own.
                                            setNextButtonStatus(true);
                                            // Cancel's text color is restored here, but its
                                            // enabled state is left as the download branch set it.
                                            if (null != context && isAdded()) {
                                                mCancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                                                SpeakerConfigurationActivity.unblockViewPagerSwipe();
                                                if (null != objSpeakerConfigurationActivity.btnRepeatLast) {
                                                    objSpeakerConfigurationActivity.btnRepeatLast.setEnabled(true);
                                                    objSpeakerConfigurationActivity.btnRepeatLast.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                                                }

                                                if (null != objSpeakerConfigurationActivity.btnUseThreePosition) {
                                                    objSpeakerConfigurationActivity.btnUseThreePosition.setEnabled(true);
                                                    objSpeakerConfigurationActivity.btnUseThreePosition.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                                                }

                                            }
                                        } catch (IllegalStateException ignored) {
                                        }

                                    }
                                });

                            }
                        }
                    }

                    // Cancel results are only logged; the activity is closed through the
                    // cancel-task callbacks instead.
                    @Override
                    public void onCancelCalibrationFromDmDevice(boolean cancel, DmError dmError) {
                        LogUtil.d("Cancelling Calibration.....");

                        if (null != dmError) {
                            LogUtil.d("Error in Cancel calibration :" + dmError.getErrorCode());
                        }
                    }

                    // Completion is handled only for mic and headphone errors, each opening its
                    // own dialog; a completion without error changes nothing here.
                    @Override
                    public void onCompleteCalibrationFromDmDevice(boolean completed, DmError dmError) {
                        if (null != dmError) {
                            if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringMicError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isConnected = SpeakerConfigurationActivity.mSelectedDmDevice.isMicPlugged();
                                        LogUtil.d("DMS-46349 EnErrorCode_MeasuringMicError..222222...mic status>>" + isConnected);
                                        showNoMicrophoneDetectedDialog();
                                    }
                                });
                            } else if (dmError.getErrorCode() == EnErrorCode.EnErrorCode_MeasuringHeadphoneError) {
                                objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHeadPhoneDetectedDialog();
                                    }
                                });

                            }
                        }
                    }

                    // Replaces rather than appends, so the list holds only the latest report. It
                    // must arrive before the matching error callback for the dialog to list those
                    // speakers.
                    @Override
                    public void onCalibrationNoneSpeakerNotificationFromDmDevice(ArrayList<Channel> noneSpeakers) {
                        speakerListOnNoneStatus.clear();
                        speakerListOnNoneStatus.addAll(noneSpeakers);
                    }

                    // Replaces the reversed-polarity list that showPhaseErrorDialog builds its
                    // message from.
                    @Override
                    public void onCalibrationReverseSpeakerNotificationFromDmDevice(ArrayList<Channel> reverseSpeakers) {
                        speakerListOnReversePolarity.clear();
                        speakerListOnReversePolarity.addAll(reverseSpeakers);
                    }

                    // Connection results are not used by this page.
                    @Override
                    public void onDeviceConnectedFromDmDevice(boolean connect, DmError dmError) {
                    }

                    // Start of a cancel sequence: redraws the diagram with nothing blinking, then
                    // shows a "disconnecting" progress dialog while the fragment is attached.
                    @Override
                    public void onDeviceConnectedStartCancelTask() {
                        try {
                            objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initSpeakerView(null, false);
                                }
                            });
                        } catch (Exception ex) {
                        }
                        // The check guards getResources, which needs an attached fragment.
                        if (mContext != null)
                            showDialog(true, getResources().getString(R.string.disconnecting));
                    }

                    // End of a cancel sequence: dismisses the progress dialog and closes the whole
                    // activity after one second. The no-argument Handler needs the calling thread
                    // to have a Looper.
                    @Override
                    public void onDeviceConnectedEndCancelTask() {
                        showDialog(false, "");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                objSpeakerConfigurationActivity.finish();
                            }
                        }, 1000);
                    }

                    // The device status result is not used by this page.
                    @Override
                    public void onDeviceConnectedGetGetAVRStatusFromDmDevice(boolean arg0, DmError arg1) {

                    }

                    // Skip-setting results are not used by this page.
                    @Override
                    public void onGetSpeakerSkipSettingResult(Channel[] channels) {

                    }

                });
            } catch (Exception ex) {
                LogUtil.e(ex.toString());
            }
        }
    }

    /**
     * Attached context, set in onAttach and cleared in onDetach; a null value is how the dialogs
     * and getCalibrationStatusMessage detect a detached fragment.
     */
    private Context mContext;

    /**
     * Called when the fragment is attached to its context.
     *
     * @param context Context object
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Kept so the dialog methods can detect a detached fragment without calling
        // requireContext, which would throw.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on every dialog method returns without showing anything.
        mContext = null;
    }

    /**
     * Returns the status message.
     *
     * @param channel channeltype
     * @return The calibration status message corresponding to given channelType
     */
    private String getCalibrationStatusMessage(EnChannelType channel) {
        // Returns the "checking …" text for a channel, chosen by the channel's enum ordinal. A
        // null channel, a detached fragment, or an ordinal with no case gives an empty string, so
        // reordering EnChannelType changes which text each channel gets.
        String statusMessage = "";

        if (channel == null) {
            return statusMessage;
        }

        if (mContext == null) {
            return statusMessage;
        }

        // Cases are EnChannelType ordinals.
        switch (channel.ordinal()) {
            // For example, ordinal 0 gives the front-left text, which is also the message shown
            // when a position starts.
            case 0:
                statusMessage = getResources().getString(R.string.checking_front_left);
                break;
            case 1:
                statusMessage = getResources().getString(R.string.checking_center);
                break;
            case 2:
                statusMessage = getResources().getString(R.string.checking_front_right);
                break;
            case 3:
                statusMessage = getResources().getString(R.string.checking_front_wide_right);
                break;
            case 4:
                statusMessage = getResources().getString(R.string.checking_surround_right);
                break;
            case 5:
                statusMessage = getResources().getString(R.string.checking_surround_right);
                break;
            case 8:
                statusMessage = getResources().getString(R.string.checking_surround_back_right);
                break;
            case 9:
                statusMessage = getResources().getString(R.string.checking_surround_back_center);
                break;
            case 10:
                statusMessage = getResources().getString(R.string.checking_surround_back_left);
                break;
            case 13:
                statusMessage = getResources().getString(R.string.checking_surround_left);
                break;
            case 14:
                statusMessage = getResources().getString(R.string.checking_surround_left);
                break;
            case 15:
                statusMessage = getResources().getString(R.string.checking_front_wide_left);
                break;
            case 16:
                statusMessage = getResources().getString(R.string.checking_front_height_right);
                break;
            case 17:
                statusMessage = getResources().getString(R.string.checking_front_dolby_right);
                break;
            case 18:
                statusMessage = getResources().getString(R.string.checking_top_front_right);
                break;
            case 19:
                statusMessage = getResources().getString(R.string.checking_top_middle_right);
                break;
            case 20:
                statusMessage = getResources().getString(R.string.checking_surround_dolby_right);
                break;
            case 21:
                statusMessage = getResources().getString(R.string.checking_top_back_right);
                break;
            case 22:
                statusMessage = getResources().getString(R.string.checking_surround_height_right);
                break;
            case 23:
                statusMessage = getResources().getString(R.string.checking_rear_height_right);
                break;
            case 24:
                statusMessage = getResources().getString(R.string.checking_surround_back_dolby_right);
                break;
            case 25:
                statusMessage = getResources().getString(R.string.checking_surround_back_dolby_left);
                break;
            case 26:
                statusMessage = getResources().getString(R.string.checking_rear_height_left);
                break;
            case 27:
                statusMessage = getResources().getString(R.string.checking_surround_height_left);
                break;
            case 28:
                statusMessage = getResources().getString(R.string.checking_top_back_left);
                break;
            case 29:
                statusMessage = getResources().getString(R.string.checking_surround_dolby_left);
                break;
            case 30:
                statusMessage = getResources().getString(R.string.checking_top_middle_left);
                break;
            case 31:
                statusMessage = getResources().getString(R.string.checking_top_front_left);
                break;
            case 32:
                statusMessage = getResources().getString(R.string.checking_front_dolby_left);
                break;
            case 33:
                statusMessage = getResources().getString(R.string.checking_front_height_left);
                break;
            case 34:
                statusMessage = getResources().getString(R.string.checking_center_height);
                break;
            case 35:
                statusMessage = getResources().getString(R.string.checking_top_surround);
                break;
            case 43:
                statusMessage = getResources().getString(R.string.checking_subwoofer_left);
                break;
            case 44:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fl);
                break;
            case 45:
                statusMessage = getResources().getString(R.string.checking_subwoofer_right);
                break;
            case 46:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fr);
                break;
            case 47:
                statusMessage = getResources().getString(R.string.checking_subwoofer_front);
                break;
            case 49:
                statusMessage = getResources().getString(R.string.checking_subwoofer_rear);
                break;
            case 55:
                statusMessage = getResources().getString(R.string.checking_subwoofer_1);
                break;
            case 56:
                statusMessage = getResources().getString(R.string.checking_subwoofer_2);
                break;
            case 57:
                statusMessage = getResources().getString(R.string.checking_subwoofer_3);
                break;
            case 58:
                statusMessage = getResources().getString(R.string.checking_subwoofer_4);
                break;
            case 59:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fl);
                break;
            case 60:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fl);
                break;
            case 61:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fr);
                break;
            case 62:
                statusMessage = getResources().getString(R.string.checking_subwoofer_fr);
                break;
            case 63:
                statusMessage = getResources().getString(R.string.checking_subwoofer_rear);
                break;
            case 64:
                statusMessage = getResources().getString(R.string.checking_subwoofer_rl);
                break;
            case 65:
                statusMessage = getResources().getString(R.string.checking_subwoofer_rr);
                break;

            // Ordinals with no case fall through here and give the empty message, so the status
            // line shows just "please wait" after the separating space.
            default:
                break;
        }
        return statusMessage;
    }

    /**
     * Prepares the page for a retry: clears the status text and redraws the last measured channel
     * unselected, which stops its blink. It needs onCreateView to have run, because textView is
     * used without a check.
     */
    private void resetSpeakerViewAndText() {
        textView.setText("");
        // Nothing is redrawn when no Measuring report has arrived in this run.
        EnChannelType status = SpeakerConfSpeakerCalibrationFragment.currentChannelType;
        if (null != status) {
            setSpeaker(SpeakerConfSpeakerCalibrationFragment.currentChannelType, false);
        }
    }

    /**
     * Sets Next's enabled state and color and restores its normal label and text size, which the
     * download progress replaced. The work is posted to the UI thread, so callback threads can
     * call it.
     */
    private void setNextButtonStatus(final boolean status) {
        objSpeakerConfigurationActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skipped when detached, because the dimension and color lookups need an attached
                // fragment.
                if (null != getActivity()) {
                    mNextDoneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.title_bar_text_size));
                    // The label is reset on both enable and disable, clearing any progress text
                    // left from the download.
                    mNextDoneButton.setText(R.string.spkr_conf_next);
                    if (status) {
                        mNextDoneButton.setEnabled(true);
                        mNextDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
                    } else {
                        mNextDoneButton.setEnabled(false);
                        mNextDoneButton.setTextColor(Color.GRAY);
                    }
                }
            }
        });

    }
    /**
     * Sends a measurement request for one mic position to the device on a background thread, used
     * when the user ignores a phase error. The position is fixed when the task is created, before
     * the caller increments mSelectedMicPosition.
     */
    class ReversePolarityStatusUpdateOnIgnoreTask
    {

        /**
         * The calibration callback the device reports the measurement results to.
         */
        ConnectDeviceUiListener listener;
        /**
         * Position captured at construction.
         */
        int micPosition;
        public ReversePolarityStatusUpdateOnIgnoreTask(ConnectDeviceUiListener listener,
                                                       int micPosition)
        {
            this.listener = listener;
            this.micPosition = micPosition;
        }
        /**
         * Each call creates its own single-thread executor; shutdown right after submitting lets
         * the queued task finish and then ends the thread.
         */
        public void execute()
        {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable()
            {
                @Override
                public void run() {
                    doInBackground();
                    // The main-thread post has an empty body, so nothing runs on the UI after the
                    // request.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }
            });
            service.shutdown();
        }
        protected void doInBackground()
        {
            // Runs on the executor thread; the results arrive through listener.
            SpeakerConfigurationActivity.mSelectedDmDevice.getMeasurementWithPosition(micPosition, listener);
        }
    }

    /**
     * Runs startCalibration off the main thread on a fresh single-thread executor; each execute
     * call starts an independent run.
     */
    class CalibrationTask {
        /**
         * Both the initial one-second start and every Retry button come through here.
         */
        public void execute()
        {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable()
            {
                @Override
                public void run() {
                    doInBackground();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
            service.shutdown();
        }
        /**
         * Because this runs in the background, every UI change in startCalibration and its
         * callbacks has to go through runOnUiThread.
         */
        private void doInBackground()
        {
            startCalibration();
        }
    }

    /**
     * Shows or hides the single "disconnecting" progress dialog held in
     * SpeakerConfigurationActivity.mProgressDialog; status false hides it. Exceptions on either
     * path are logged, not thrown.
     */
    private void showDialog(boolean status, String message) {
        if (status) {
            // A new dialog is created only when the static field is null and the fragment is
            // attached; dismissing leaves the field set.
            if (SpeakerConfigurationActivity.mProgressDialog == null && null != getActivity()) {
                LogUtil.d("Showing disconnect dialog");
                try {
                    SpeakerConfigurationActivity.mProgressDialog = new ProgressDialog(objSpeakerConfigurationActivity);
                    SpeakerConfigurationActivity.mProgressDialog.setMessage(message);
                    SpeakerConfigurationActivity.mProgressDialog.show();
                } catch (Exception ex) {
                    LogUtil.e(ex.toString());
                }
            }
        } else {
            try {
                // The dismiss is skipped once the activity is destroyed; a detached fragment makes
                // getActivity return null, and the resulting exception is caught and logged below.
                if (SpeakerConfigurationActivity.mProgressDialog != null && !getActivity().isDestroyed()) {
                    SpeakerConfigurationActivity.mProgressDialog.dismiss();
                }
            } catch (Exception ex) {
                LogUtil.e(ex.toString());
            }
        }
    }

}
