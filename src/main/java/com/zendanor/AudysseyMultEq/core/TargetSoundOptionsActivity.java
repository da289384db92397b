/*
 * Shows the two high-frequency roll-off target curves for the MultEq data held in the static
 * `MultEqApplication.selectedMultEqData`, lets the user pick one, and writes that choice back to
 * the same shared object. `onCreate` builds the full-screen layout, the custom title bar and the
 * two selection rows. After a short delay it computes curve points sized to the charts and starts
 * one drawing task per chart. Tapping a row highlights it and stores its curve type. Done logs the
 * choice, renders a background image for the front-left channel, and closes once that task reports
 * completion. Help opens a full-screen overlay whose three labels fade in one after another over
 * the title bar and charts; any touch closes it.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.CGSize;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.EnSoundCorrectionDisplayingType;
import com.zendanor.dmaudysseylibrary.EnTargetCurveType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.List;

public class TargetSoundOptionsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{

	private ActionBar mActionBar;
	private TransparentButton mDoneButton;
	private TitleMenuImageButton mHelpButton;
	private ImageView mRollOff1Chart,mRollOff2Chart;
	private LinearLayout rollOffGraphSelection1,rollOffGraphSelection2;
	/**
	 * Assigned only in `getSelectedCurveDataFile`; the row click handlers copy these into the
	 * shared data, so they hold null until that method has run.
	 */
	private EnTargetCurveType mEnTargetCurveType1,mEnTargetCurveType2;
	/**
	 * Help overlay labels, looked up again on each `showHelp` call and read later by its delayed
	 * runnables.
	 */
	LinearLayout mDoneDescLL, mFreqRollOff1DescLL,mFreqRollOff2DescLL;
	private FirebaseUtility firebaseUtility;
	/**
	 * Last help dialog shown, kept so `onDestroy` can dismiss it if it is still on screen.
	 */
	private Dialog mHelpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before `setContentView`, which is why these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_target_sound_options);

		// Moves the root below the status bar and out of any display cutout on top, left and
		// right; the bottom is not inset here. Returning `CONSUMED` stops child views from
		// receiving the same insets.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.target_rl), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});

		// `init` must run before the delayed runnable fires, because `getSelectedCurveDataFile`
		// reads the chart views it looks up.
		setActionBar();
		init();
		// During `onCreate` the charts are not laid out yet and `getWidth`/`getHeight` return 0.
		// Posting with a 100 ms delay lets a layout pass run first, so the curve points are sized
		// to the real chart. Nothing is drawn when no data is selected.
		final Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(MultEqApplication.selectedMultEqData!= null)
				getSelectedCurveDataFile();
			}
		}, 100L);

		MultEqApplication application = (MultEqApplication)getApplication();
		firebaseUtility = new FirebaseUtility(application.getDefaultTracker());
	}

	/**
	 * Replaces the default title with a custom view holding the Done and Help buttons.
	 */
	void setActionBar(){
		LayoutInflater inflator = LayoutInflater.from(this);
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorTitleBarDefaultColor)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		View v = inflator.inflate(R.layout.titlebar_target_sound_options, null);
		mDoneButton = (TransparentButton)v.findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no selected data, Done does nothing and the screen stays open.
				if(MultEqApplication.selectedMultEqData != null) {
					// Updating firebase tracker
					firebaseUtility.updateEventToFirebaseTrackerOpenDocumentTargetSoundOptions((MultEqApplication.selectedMultEqData.getEnTargetCurveType() == EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1) ?
							"High Frequency Roll Off 1" : "High Frequency Roll Off 2");
					// Disabled so a second tap cannot start a second image task. It is re-enabled
					// only when the task completes. If no front-left channel is found, no image
					// is drawn and the screen closes at once.
					if(getFrontChannel() != null) {
						mDoneButton.setEnabled(false);
						// The image is built from the plot points `Utility` derives from the
						// shared data and from the front-left channel's roll-off frequency range;
						// `getFrontChannel` walks the channel list again for this argument.
						DrawGraphImageTask drawGraphImageTask =
								new DrawGraphImageTask(getApplicationContext(),
										"curve_open_bg",
										Utility.getPlotPointsFromMultEqData(getApplicationContext(), 1),
										1,
										getFrontChannel().getFrequencyRangeRolloff());

						drawGraphImageTask.setDelegate(new DrawGraphImageTask.TaskResponse() {
							public void onTaskCompleted() {
								mDoneButton.setEnabled(true);
								finish();
							}
						});
						drawGraphImageTask.execute();
					} else {
						finish();
					}
				}
			}
		});

		mHelpButton = (TitleMenuImageButton)v.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showHelp();
			}
		});
		mActionBar.setCustomView(v);
	}

	/**
	 * Builds a translucent full-screen dialog and positions its three labels from the on-screen
	 * geometry of the title bar and charts, so it only lines up after layout has run.
	 */
	void showHelp() {
		final Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.target_sound_options_help_overlay_layout, null);

		mDoneDescLL = (LinearLayout)dialogLayout.findViewById(R.id.done_button_desc_ll);
		mFreqRollOff1DescLL = (LinearLayout)dialogLayout.findViewById(R.id.high_freq_roll_1_view_desc_ll);
		mFreqRollOff2DescLL = (LinearLayout)dialogLayout.findViewById(R.id.high_freq_roll_2_view_desc_ll);

		RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Example: with an action bar 168 px high the top margin is (int)(168 / 1.5) = 112. With a
		// Done button 300 px wide the label's x is 300 / 1.5 = 200.0.
		doneParams.setMargins(0, (int)(mActionBar.getHeight()/1.5), 0, 0);
		mDoneDescLL.setLayoutParams(doneParams);
		mDoneDescLL.setX((float)(mDoneButton.getWidth()/1.5));


		RelativeLayout.LayoutParams rollOff1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rollOff1Params.setMargins(0, 0, 0, 0);
		mFreqRollOff1DescLL.setLayoutParams(rollOff1Params);
		// Each roll-off label is placed a quarter of the chart width in from the chart's left edge
		// and halfway down it. Example: a chart at window position (40, 300) sized 800×400 puts
		// the label at (240, 500).
		int[] locationRolloff1 = new int[2];
		mRollOff1Chart.getLocationInWindow(locationRolloff1);
		mFreqRollOff1DescLL.setX(locationRolloff1[0]+mRollOff1Chart.getWidth()/4);
		mFreqRollOff1DescLL.setY(locationRolloff1[1]+mRollOff1Chart.getHeight()/2);

		RelativeLayout.LayoutParams rollOff2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rollOff2Params.setMargins(0, 0, 0, 0);
		mFreqRollOff2DescLL.setLayoutParams(rollOff2Params);
		int[] locationRolloff2 = new int[2];
		mRollOff2Chart.getLocationInWindow(locationRolloff2);
		mFreqRollOff2DescLL.setX(locationRolloff2[0]+mRollOff2Chart.getWidth()/4);
		mFreqRollOff2DescLL.setY(locationRolloff2[1]+mRollOff2Chart.getHeight()/2);

		// All labels start hidden so the delayed runnables can reveal them in turn.
		mDoneDescLL.setVisibility(View.INVISIBLE);
		mFreqRollOff1DescLL.setVisibility(View.INVISIBLE);
		mFreqRollOff2DescLL.setVisibility(View.INVISIBLE);

		d.setContentView(dialogLayout);
		android.view.WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		// Clears the blur flag so the screen behind the translucent overlay is not blurred.
		wmlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		d.getWindow().setAttributes(wmlp);
		d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		d.show();
		mHelpDialog = d;
		// Three separate one-second fade-ins, started 1 s, 2 s and 3 s after the dialog shows, so
		// the labels appear in sequence.
		Animation aniFadeInDoneGroup = new AlphaAnimation(0.0f, 1.0f);
		aniFadeInDoneGroup.setInterpolator(new DecelerateInterpolator());
		aniFadeInDoneGroup.setDuration(1000);
		Animation aniFadeInFreqRolloff1Group = new AlphaAnimation(0.0f, 1.0f);
		aniFadeInFreqRolloff1Group.setInterpolator(new DecelerateInterpolator());
		aniFadeInFreqRolloff1Group.setDuration(1000);
		Animation aniFadeInFreqRolloff2Group = new AlphaAnimation(0.0f, 1.0f);
		aniFadeInFreqRolloff2Group.setInterpolator(new DecelerateInterpolator());
		aniFadeInFreqRolloff2Group.setDuration(1000);

		final Handler handlerDone = new Handler();
		final Runnable runnableDone = new Runnable(){
			@Override
			public void run() {
				mDoneDescLL.setVisibility(View.VISIBLE);
				mDoneDescLL.startAnimation(aniFadeInDoneGroup);
			}
		};
		handlerDone.postDelayed(runnableDone, 1000L);

		final Handler handlerFreqRollff1 = new Handler();
		final Runnable runnableFreqRolloff1 = new Runnable(){
			@Override
			public void run() {
				mFreqRollOff1DescLL.setVisibility(View.VISIBLE);
				mFreqRollOff1DescLL.startAnimation(aniFadeInFreqRolloff1Group);
			}
		};
		handlerFreqRollff1.postDelayed(runnableFreqRolloff1, 2000L);

		final Handler handlerFreqRollff2 = new Handler();
		final Runnable runnableFreqRolloff2 = new Runnable(){
			@Override
			public void run() {
				mFreqRollOff2DescLL.setVisibility(View.VISIBLE);
				mFreqRollOff2DescLL.startAnimation(aniFadeInFreqRolloff2Group);
			}
		};
		handlerFreqRollff2.postDelayed(runnableFreqRolloff2, 3000L);


		// Removes any runnables still pending, so labels are not revealed on a dialog that has
		// already closed.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.d("Dialog dismissed");
				handlerDone.removeCallbacks(runnableDone);
				handlerFreqRollff1.removeCallbacks(runnableFreqRolloff1);
				handlerFreqRollff2.removeCallbacks(runnableFreqRolloff2);
			}
		});
		// Any touch on the overlay closes it; returning false leaves the event unconsumed.
		dialogLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent keyEvent) {
				d.dismiss();
				return false;
			}
		});
	}

	/**
	 * Computes the display points of both roll-off reference curves, using the first chart's size
	 * and a level range of -30 to 20. It then starts one animated graph task per chart. Both
	 * charts are sized from the first chart's width and height.
	 */
	void getSelectedCurveDataFile(){

		CGSize imageSize = new CGSize();
		imageSize.width = mRollOff1Chart.getWidth();
		imageSize.height = mRollOff1Chart.getHeight();
		MultEqApplication.selectedMultEqData.getSoundCorrectionDisplayingPoints(
				EnChannelType.EnChannelType_SBDolbyCenter,
				imageSize,
				-30.0f,
				20.0f,
				EnSoundCorrectionDisplayingType.EnSoundCorrectionDisplayingType_After);

		mEnTargetCurveType1 = EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1;
		List<CGPoint> rollOff1CurvePoints = MultEqApplication.selectedMultEqData.getReferenceTargetCurveDisplayingPoints(
				imageSize,
				-30.0f,
				20.0f,
				mEnTargetCurveType1);

		// Only the y values are handed to the drawing task; the x positions are dropped.
		float[] yValuesRollOff1 = new float[rollOff1CurvePoints.size()];
		for(int index =0; index<rollOff1CurvePoints.size();index++) {
			yValuesRollOff1[index] = rollOff1CurvePoints.get(index).y;
		}

		// Logs each roll-off 1 point as tab-separated x and y values.
		for (CGPoint point : rollOff1CurvePoints) {
			LogUtil.d("point.x, point.y = \t" + point.x + "\t" + point.y);
		}

		mEnTargetCurveType2 = EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2;
		List<CGPoint> rollOff2CurvePoints = MultEqApplication.selectedMultEqData.getReferenceTargetCurveDisplayingPoints(
				imageSize,
				-30.0f,
				20.0f,
				mEnTargetCurveType2);

		float[] yValuesRollOff2 = new float[rollOff2CurvePoints.size()];
		for(int index=0; index<rollOff2CurvePoints.size(); index++) {
			yValuesRollOff2[index] = rollOff2CurvePoints.get(index).y;
		}

		// Charts are made visible before their tasks start drawing into them.
		mRollOff1Chart.setVisibility(View.VISIBLE);
		mRollOff2Chart.setVisibility(View.VISIBLE);

		DrawGraphTask drawRollOff1Task = new DrawGraphTask(getApplicationContext(), 1, mRollOff1Chart.getHeight(), mRollOff1Chart.getWidth(), yValuesRollOff1, mRollOff1Chart);
		drawRollOff1Task.setAnimationEnabled(true);
		drawRollOff1Task.setShowLabels(false);
		// Only the first task has a delegate. When it finishes, the row matching the curve type
		// currently stored in the shared data is highlighted; any other stored type leaves both
		// rows unhighlighted.
		drawRollOff1Task.setDelegate(new DrawGraphTask.TaskResponse() {
			public void onTaskCompleted() {
				EnTargetCurveType currentCurveType = MultEqApplication.selectedMultEqData.getEnTargetCurveType();

				if(currentCurveType == EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff1) {
					showSelectedGraph(1);
				} else if(currentCurveType == EnTargetCurveType.EnTargetCurveType_HighFrequencyRollOff2) {
					showSelectedGraph(2);
				}
			}
		});
		drawRollOff1Task.execute();

		DrawGraphTask drawRollOff2Task = new DrawGraphTask(getApplicationContext(), 1, mRollOff2Chart.getHeight(), mRollOff2Chart.getWidth(), yValuesRollOff2, mRollOff2Chart);
		drawRollOff2Task.setShowLabels(false);
		drawRollOff2Task.setAnimationEnabled(true);
		drawRollOff2Task.execute();
	}

	/**
	 * Looks up the charts and selection rows and wires each row to select its curve.
	 */
	void init(){
		mRollOff1Chart = (ImageView)findViewById(R.id.roll_off_1_chart);
		mRollOff2Chart = (ImageView)findViewById(R.id.roll_off_2_chart);
		rollOffGraphSelection1 =(LinearLayout)findViewById(R.id.selection1);
		rollOffGraphSelection2 =(LinearLayout)findViewById(R.id.selection2);

		rollOffGraphSelection1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Highlights the row before storing its curve type. Taps are ignored while no data
				// is selected.
				if(MultEqApplication.selectedMultEqData != null) {
					showSelectedGraph(1);
					MultEqApplication.selectedMultEqData.setEnTargetCurveType(mEnTargetCurveType1);
					LogUtil.d(getString(R.string.high_freq_roll_off_1)+" "+getString(R.string.set_effect_post_text));
				}
			}
		});

		rollOffGraphSelection2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(MultEqApplication.selectedMultEqData != null) {
					showSelectedGraph(2);
					MultEqApplication.selectedMultEqData.setEnTargetCurveType(mEnTargetCurveType2);
					LogUtil.d(getString(R.string.high_freq_roll_off_2)+" "+getString(R.string.set_effect_post_text));
				}
			}
		});
	}

	/**
	 * Returns the first detected channel of type front-left, or null when none is detected. It
	 * dereferences the shared data, so callers check it for null first.
	 */
	private Channel getFrontChannel() {
		Channel frontChannel = null;
		for (Channel detectedChannelType : MultEqApplication.selectedMultEqData.getDetectedChannels()) {
			if(detectedChannelType.getChannelType() == EnChannelType.EnChannelType_FrontLeft) {
				frontChannel = detectedChannelType;
				break;
			}
		}
		return frontChannel;
	}

	/**
	 * Marks exactly one row as selected; any value other than 1 or 2 leaves both rows as they
	 * were.
	 */
	void showSelectedGraph(int selectedGraph){
		switch(selectedGraph){
			case 1:
				rollOffGraphSelection1.setSelected(true);
				rollOffGraphSelection2.setSelected(false);
				break;

			case 2:
				rollOffGraphSelection2.setSelected(true);
				rollOffGraphSelection1.setSelected(false);
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onPause() {
		// Drops the shared static background each time this screen leaves the foreground.
		MultEqApplication.logarithmicGridBackground = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog window from outliving the activity. It
		// also triggers the dismiss listener, which cancels the pending label runnables.
		if (mHelpDialog != null && mHelpDialog.isShowing()) {
			mHelpDialog.dismiss();
		}
		super.onDestroy();
	}
}
