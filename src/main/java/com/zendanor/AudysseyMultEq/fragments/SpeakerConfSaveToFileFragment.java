/*
 * Final page of the speaker setup pager, which saves the selected device's MultEq data under a
 * name the user types. When the page becomes visible, setUserVisibleHint binds the activity's
 * shared action bar buttons. Done checks the name, logs a finish-measurement event and starts
 * SaveToFileTask. The task builds and writes the archive on a worker thread, then posts
 * onPostExecute to the main thread, which restores the button and, on success, draws the graph
 * image, completes calibration and switches to MainActivity. Device, mic position and error dialog
 * state are shared with SpeakerConfigurationActivity through its static fields.
 */
package com.zendanor.AudysseyMultEq.fragments;

import static com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity.mSelectedDmDevice;
import static com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity.mSelectedMicPosition;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MainActivity;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.SpeakerConfigurationActivity;
import com.zendanor.AudysseyMultEq.model.CustomDimension;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.MultEqData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeakerConfSaveToFileFragment extends Fragment {
    public static final int Index = 17;
    /**
     * Static, so every instance shares it; it only ensures "Leaving" is logged after the page was
     * actually shown.
     */
    private static boolean isVisible = false;
    EditText titleEdit;
    private TransparentButton mCancelButton;
    private TransparentButton mNextDoneButton;
    private ProgressDialog pd;
    private SpeakerConfigurationActivity objSpeakerConfigurationActivity;
    private View mFragmentView;
    private FirebaseUtility firebaseUtility;

    public SpeakerConfSaveToFileFragment() {
    }

    public static SpeakerConfSaveToFileFragment newInstance() {
        SpeakerConfSaveToFileFragment f = new SpeakerConfSaveToFileFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SpeakerConfigurationActivity or this cast throws; setUserVisibleHint
        // checks the field for null because the pager can call it before onCreate.
        objSpeakerConfigurationActivity = (SpeakerConfigurationActivity) getActivity();
        MultEqApplication application = (MultEqApplication) getActivity().getApplication();
        firebaseUtility = new FirebaseUtility(application.getDefaultTracker());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.speaker_conf_save_to_file_fragment,
                container, false);
        return mFragmentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mFragmentView must already be inflated here. The Cancel and Done buttons belong to the
        // activity's action bar, not this page, so their listeners and label are rebound on every
        // visit and replace those set by other pages.
        if (isVisibleToUser && objSpeakerConfigurationActivity != null) {
            // Fragment is visible
            isVisible = true;

            SpeakerConfigurationActivity.unblockViewPagerSwipe();

            LogUtil.i("loaded SpeakerConfSaveToFileFragment");
            titleEdit = (EditText) mFragmentView.findViewById(R.id.file_title);
            titleEdit.requestFocus();
            titleEdit.setFocusable(true);
            InputMethodManager mgr = (InputMethodManager)
                    objSpeakerConfigurationActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(titleEdit, 0);
            View customNav = objSpeakerConfigurationActivity.getSupportActionBar().getCustomView();
            mCancelButton = (TransparentButton) customNav.findViewById(R.id.spkr_conf_cancel_button);
            mNextDoneButton = (TransparentButton) customNav.findViewById(R.id.spkr_conf_next_done_button);
            mNextDoneButton.setText(getResources().getString(R.string.spkr_conf_done));
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objSpeakerConfigurationActivity.activityConfirmAndClose();
                }
            });

            mNextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String titleStr = titleEdit.getText().toString();
                    LogUtil.d("title name " + titleStr);
                    // Both checks use the title with ".ady" appended; an existing file opens the
                    // dialog, and the toast is shown only when Utility.isllegalfilename returns
                    // true.
                    if (!isFileExist(titleStr + ".ady")) {
                        if (!Utility.isllegalfilename(titleStr + ".ady")) {
                            LogUtil.i("File not exist " + titleStr);

                            String modelName = mSelectedDmDevice.getModelName();
                            String macAddress = mSelectedDmDevice.macAddress();
                            CustomDimension customDimension = new CustomDimension(modelName, macAddress);
                            int usedMicCount = mSelectedMicPosition;
                            // The reported mic count is capped at 8: position 11 is sent as "8",
                            // position 3 as "3".
                            if(mSelectedMicPosition > 8){
                                usedMicCount = 8;
                            }
                            firebaseUtility.updateEventToFirebaseTrackerMeasureRoomFinishMeasurement(String.valueOf(usedMicCount), customDimension);

                            try {
                                InputMethodManager imm1 = (InputMethodManager)
                                        objSpeakerConfigurationActivity.getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                imm1.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                                // Done is disabled and the progress dialog shown before the task
                                // starts, so a second tap cannot start a second save;
                                // onPostExecute undoes both.
                                mNextDoneButton.setTextColor(Color.GRAY);
                                mNextDoneButton.setEnabled(false);
                                showProgressDialog(true);
                                SaveToFileTask task = new SaveToFileTask(objSpeakerConfigurationActivity, titleStr);
                                task.execute();
                            } catch (Exception ex) {
                                LogUtil.e("Err>>" + ex.toString());
                            }
                        } else {
                            Toast.makeText(objSpeakerConfigurationActivity, objSpeakerConfigurationActivity.getResources()
                                    .getString(R.string.some_issue_in_saving), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showFileExistDialog();
                    }
                }
            });
            // Re-enabled on every visit, since the Silent page disables this same button when
            // tapped.
            mNextDoneButton.setEnabled(true);
        } else {
            // Fragment is not visible
            if (isVisible) {
                LogUtil.i("Leaving SpeakerConfSaveToFileFragment");
            }
            isVisible = false;
        }

    }

    /**
     * Any error dialog already open is dismissed first, and the new one is stored back in the
     * shared static field so later callers can close it. The custom title is empty, and the OK
     * listener does nothing beyond the default dismiss.
     */
    private void showFileExistDialog() {
        if (SpeakerConfigurationActivity.mErrorDialog != null && SpeakerConfigurationActivity.mErrorDialog.isShowing()) {
            SpeakerConfigurationActivity.mErrorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(objSpeakerConfigurationActivity);
        TextView title = new TextView(objSpeakerConfigurationActivity);
        title.setText("");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setMessage(getResources().getString(R.string.file_exist_give_another_name))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        SpeakerConfigurationActivity.mErrorDialog = builder.show();
        // The message view exists only after show(), so the lookup has to follow it.
        TextView messageText = (TextView) SpeakerConfigurationActivity.mErrorDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.LEFT);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each show call creates a fresh dialog and overwrites pd; hide dismisses only the latest. Any
     * exception from building, showing or dismissing is ignored.
     */
    void showProgressDialog(boolean show) {
        try {
            if (show) {
                pd = new ProgressDialog(getContext());
                pd.setMessage(getResources().getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            } else if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Matching on separator plus name means "foo.ady" matches only a file named exactly that, not
     * "myfoo.ady". If listFiles returned null, iterating it throws a NullPointerException that the
     * catch turns into false.
     */
    private boolean isFileExist(String fileName) {
        File[] filesList = this.getFilesInFolder();
        try {
            for (File currentFile : filesList) {
                if (currentFile.getCanonicalPath().endsWith(File.separator + fileName))
                    return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * The directory is created if missing; listFiles returns null when the path is not a readable
     * directory.
     */
    public File[] getFilesInFolder() {
        String path = MultEqApplication.mADYInternalDirPath;
        LogUtil.i("Path: " + path);
        File m_dir = new File(path);
        if (!m_dir.exists()) {
            m_dir.mkdir();
        }
        return m_dir.listFiles();
    }

    /**
     * result is written by the worker thread and read only in onPostExecute, which the handler
     * posts after doInBackground has finished.
     */
    class SaveToFileTask {

        Context context;
        String fileName;
        StringBuffer dataToSave;
        boolean result;
        String strTitle = "";

        public SaveToFileTask(Context cxt, String title) {
            this.context = cxt;
            this.fileName = title + ".ady";
            this.dataToSave = new StringBuffer("");
            strTitle = title;
        }

        /**
         * A new single-thread executor is made per call; shutdown right after submission still
         * lets the queued job run, after which the thread ends.
         */
        public void execute() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    doInBackground();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            });
            executor.shutdown();
        }

        private void doInBackground() {
            try {
                // The data is built from the activity's shared device with the typed title, and
                // distance correction is applied before anything is written.
                MultEqData multEqData = mSelectedDmDevice.createMultEqData(strTitle);
                multEqData.applyDistanceCorrection();
                // Nothing is written when this check is false, yet result still becomes true.
                if (Utility.isExternalStorageReadable()) {
                    File root = new File(MultEqApplication.mADYInternalDirPath);
                    File file = new File(root, fileName);
                    try {
                        // An existing file is deleted; FileOutputStream then creates it anew
                        // either way.
                        if (file.exists()) {
                            file.delete();
                            LogUtil.i("File deleted- " + file.getCanonicalPath());
                        } else {
                            file.createNewFile();
                        }

                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                        try {
                        bw.write(multEqData.archiveTitle());
                        bw.write("\"detectedChannels\":[");
                        // valid marks that an entry has been written, so commas go only between
                        // entries: channels A, null, B with types give "A,B". Null channels and
                        // channels without a type are skipped.
                        boolean valid = false;

                        Channel[] channels = multEqData.getDetectedChannels();
                        for (Channel channel : channels) {
                            if (null == channel){
                                continue;
                            }

                            EnChannelType channelType = channel.getChannelType();

                            if (null != channelType) {
                                if (valid) {
                                    bw.write(",");
                                }
                                valid = true;
                                bw.write(multEqData.archiveChannel(channelType).toString());
                            }
                        }

                        bw.write("]}");
                        } finally {
                            bw.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
                result = true;
            } catch (Exception ex) {
                LogUtil.e("File write failed: " + ex.toString());
                result = false;
            }
        }

        /**
         * Runs on the main thread. The dialog and button are always restored; on failure the user
         * stays on this page with no message.
         */
        private void onPostExecute() {
            LogUtil.i("In onPostExecute : " + result);
            showProgressDialog(false);
            mNextDoneButton.setEnabled(true);
            mNextDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            if (result) {

                // The plot points are read back from the file just written, so the image reflects
                // the saved data.
                DrawGraphImageTask drawGraphImageTask = new DrawGraphImageTask(context, fileName, Utility
                        .getPlotPointsFromFile(context, fileName), 0, 20000);
                drawGraphImageTask.execute();
                LogUtil.d("Calibration data Saved successfully to '" + fileName + "'.");
                Intent intent = new Intent(objSpeakerConfigurationActivity, MainActivity.class);
                // Calibration is completed before the shared device field is cleared; the activity
                // is finished and MainActivity started only after that.
                mSelectedDmDevice.completeCalibration(mSelectedDmDevice);
                mSelectedDmDevice = null;
                objSpeakerConfigurationActivity.finish();
                startActivity(intent);
            }
        }
    }
}
