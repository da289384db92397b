/*
 * A settings screen whose three switches read and write flags on the shared
 * MultEqApplication.selectedMultEqData. init copies the current flags into the switches, then
 * attaches listeners that write each toggle straight back to that object, so nothing is saved on
 * exit. The title bar's help button opens a full-screen translucent overlay. The overlay places a
 * description beside the done button and beside each switch, using their measured sizes and window
 * positions. It then reveals the descriptions one by one through delayed handler posts, and those
 * posts are cancelled when the overlay is dismissed.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

/**
 * This class manages 'Settings' functionalities which are: * Dynamic EQ, * Dynamic Volume * LFC > This class
 * shows Dynamic EQ, Dynamic Volume settings always > This class shows LFC settings only
 * when the selected data supports LFC.
 */
public class AudysseySettingsActivity extends AppCompatActivity {
	/**
	 * Description panels inside the help overlay; showHelp reassigns them on every call, and the
	 * delayed reveal runnables read them through these fields.
	 */
	LinearLayout				mDoneDescLL				= null;
	LinearLayout				mAudysseySettingsSwitchDynamicEqDescLL	= null;
	LinearLayout				mAudysseySettingsSwitchLFCDescLL		= null;
	LinearLayout				mAudysseySettingsSwitchDynamicVolumeDescLL	= null;
	private ActionBar			mActionBar			= null;
	/**
	 * Assigned in init and read again by showHelp, which takes their window locations and sizes to
	 * position the overlay descriptions.
	 */
	Switch						swDynamicEq			= null;
	Switch						swLFC				= null;
	Switch						swDynamicVolume		= null;
	private TransparentButton	mDoneButton			= null;
	private TitleMenuImageButton mHelpButton		= null;
	private FirebaseUtility firebaseUtility;
	/**
	 * The most recent overlay built by showHelp, kept so onDestroy can dismiss it if it is still
	 * showing.
	 */
	private Dialog mHelpDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide title bar and status bar and set the
		// speaker_conf_addional_technologies layout as content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.speaker_conf_addional_technologies);
		// Applies the system bar and display cutout insets as top, left and right margins on the
		// root layout, leaving the bottom margin unchanged, and consumes them so child views
		// receive no further insets.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.audysseysettings_ll), (view, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()|
					WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			view.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});
		// init needs the content view set above for its findViewById calls, and showHelp later
		// reads mActionBar and mDoneButton, which only setActionBar assigns.
		setActionBar();
		init();
		firebaseUtility = new FirebaseUtility(((MultEqApplication) getApplication()).getDefaultTracker());
	}

	@Override
	protected void onDestroy() {
		// Dismissing also runs the dismiss listener, which cancels any pending reveals.
		if (mHelpDialog != null && mHelpDialog.isShowing()) {
			mHelpDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Replaces the default title with a custom bar. Done simply finishes the activity, because the
	 * switch listeners have already written every change to the shared data.
	 */
	void setActionBar() {

		LayoutInflater inflator = LayoutInflater.from(this);

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		View customAudysseySettingsView = inflator.inflate(
				R.layout.titlebar_audyssey_settings, null);

		mDoneButton = (TransparentButton) customAudysseySettingsView
				.findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHelpButton =(TitleMenuImageButton) customAudysseySettingsView.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp();
			}
		});
		mActionBar.setCustomView(customAudysseySettingsView);
	}

	void init() {

		swDynamicEq = (Switch) findViewById(R.id.dynamic_eq);
		swDynamicVolume = (Switch) findViewById(R.id.dynamic_volume);
		swLFC = (Switch) findViewById(R.id.lfc);

		// The initial states are set before the listeners are attached, so loading them does not
		// call the setters. Each getter is wrapped on its own, so one failing read leaves only
		// that switch at its layout default.
		if(MultEqApplication.selectedMultEqData!=null){
			try {
				swDynamicEq.setChecked(MultEqApplication.selectedMultEqData.isDynamicEq());
			} catch (Exception e) {
			}
			try {
				swDynamicVolume.setChecked(MultEqApplication.selectedMultEqData.isDynamicVolume());
			} catch (Exception e) {
			}
			try {
				swLFC.setChecked(MultEqApplication.selectedMultEqData.isLfc());
			} catch (Exception e) {
			}
		}

		// Each listener reads the shared reference when the switch is toggled rather than
		// capturing it, so it checks for null again and skips the write if no data is selected.
		swLFC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.i("lfc>>"+isChecked);
				if(MultEqApplication.selectedMultEqData!=null){
					MultEqApplication.selectedMultEqData.setLfc(isChecked);
				}
			}
		});
		swDynamicEq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.i("dynamicEq>>"+isChecked);
				if(MultEqApplication.selectedMultEqData!=null){
					MultEqApplication.selectedMultEqData.setDynamicEq(isChecked);
				}
			}
		});
		swDynamicVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.i("dynamicVol>>"+isChecked);
				if(MultEqApplication.selectedMultEqData!=null){
					MultEqApplication.selectedMultEqData.setDynamicVolume(isChecked);
				}
			}
		});
		// INVISIBLE keeps the row's space, so rows below do not shift. When no data is selected,
		// the row keeps whatever visibility the layout gives it.
		LinearLayout lfcLayout = (LinearLayout) findViewById(R.id.lfc_layout);
		if(MultEqApplication.selectedMultEqData!=null){
			lfcLayout.setVisibility(MultEqApplication.selectedMultEqData.isLfcSupport()?View.VISIBLE:View.INVISIBLE);
		}
	}

	/**
	 * Builds a new overlay on every call and measures live views, so it relies on the title bar
	 * and switches having been laid out. The overlay appears only after a user tap, so by that
	 * point they are measured.
	 */
	void showHelp() {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View v = getLayoutInflater().inflate(R.layout.audyssey_settings_help_overlay_layout, null);

		mDoneDescLL	= (LinearLayout) v.findViewById(R.id.done_button_desc_ll);
		mAudysseySettingsSwitchDynamicEqDescLL	= (LinearLayout) v.findViewById(R.id.audyssey_settings_dynamic_eq_switch_desc_ll);
		mAudysseySettingsSwitchDynamicVolumeDescLL	= (LinearLayout) v.findViewById(R.id.audyssey_settings_dynamic_volume_switch_desc_ll);
		mAudysseySettingsSwitchLFCDescLL = (LinearLayout) v.findViewById(R.id.audyssey_settings_lfc);


		RelativeLayout.LayoutParams lp1;
		lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Offsets the done description by two thirds of the bar height downward and two thirds of
		// the button width sideways; for example, a 96 px bar gives a 64 px top margin.
		lp1.setMargins(0, (int)(mActionBar.getHeight() / 1.5),0, 0);
		mDoneDescLL.setLayoutParams(lp1);
		mDoneDescLL.setX((float)(mDoneButton.getWidth() / 1.5));

		RelativeLayout.LayoutParams lpDynamicEQ;
		lpDynamicEQ = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpDynamicEQ.setMargins(0,0,0,0);
		mAudysseySettingsSwitchDynamicEqDescLL.setLayoutParams(lpDynamicEQ);
		int[] loc_Int = new int[2];
		swDynamicEq.getLocationInWindow(loc_Int);

		// Shifts the panel left by the arrow container width and right by half the switch width,
		// and lowers it by a quarter of the switch height. For example, a switch at (800, 400)
		// that is 120 by 90 px, with a 96 px arrow width, gives x = 800 - 96 + 60 = 764 and y =
		// 400 + 22 = 422, because 90/4 uses integer division.
		float moveToX = loc_Int[0] -getResources().getDimension(R.dimen.help_arrow_container_width) + (swDynamicEq.getWidth()/2);
		float moveToY = (loc_Int[1] + swDynamicEq.getHeight() /4) ;

		mAudysseySettingsSwitchDynamicEqDescLL.setX(moveToX);
		mAudysseySettingsSwitchDynamicEqDescLL.setY(moveToY);


		RelativeLayout.LayoutParams lpDynamicVol;
		lpDynamicVol = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpDynamicEQ.setMargins(0,0,0,0);
		mAudysseySettingsSwitchDynamicVolumeDescLL.setLayoutParams(lpDynamicVol);
		int[] loc_Int1  = new int[2];
		swDynamicVolume.getLocationInWindow(loc_Int1);

		float moveToX1 = loc_Int1[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (swDynamicVolume.getWidth()/2);
		float moveToY1 = (loc_Int1[1] + swDynamicVolume.getHeight() /4) ;

		mAudysseySettingsSwitchDynamicVolumeDescLL.setX(moveToX1);
		mAudysseySettingsSwitchDynamicVolumeDescLL.setY(moveToY1);


		RelativeLayout.LayoutParams lpLFC;
		lpLFC = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpLFC.setMargins(0,0,0,0);
		mAudysseySettingsSwitchLFCDescLL.setLayoutParams(lpLFC);
		int[] loc_Int2  = new int[2];
		swLFC.getLocationInWindow(loc_Int2);

		float moveToX2 = loc_Int2[0] - getResources().getDimension(R.dimen.help_arrow_container_width) + (swLFC.getWidth()/2);
		float moveToY2 = (loc_Int2[1] + swLFC.getHeight() /4);

		mAudysseySettingsSwitchLFCDescLL.setX(moveToX2);
		mAudysseySettingsSwitchLFCDescLL.setY(moveToY2);

		// All four descriptions start hidden and become visible only when their scheduled runnable
		// runs.
		mDoneDescLL.setVisibility(View.INVISIBLE);
		mAudysseySettingsSwitchDynamicEqDescLL.setVisibility(View.INVISIBLE);
		mAudysseySettingsSwitchDynamicVolumeDescLL.setVisibility(View.INVISIBLE);
		mAudysseySettingsSwitchLFCDescLL.setVisibility(View.INVISIBLE);
		dialog.setContentView(v);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		// Clears the blur-behind flag so the activity shows through the translucent overlay
		// without blurring.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		window.setAttributes(wlp);

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		dialog.show();
		// The field is assigned only after show(), so onDestroy finds a dialog that is actually on
		// screen.
		mHelpDialog = dialog;
		final Animation fadeInDone = new AlphaAnimation(0, 1);
		fadeInDone.setInterpolator(new DecelerateInterpolator());
		fadeInDone.setDuration(1000);

		final Animation fadeInONOFFSwitchDynamicEQ = new AlphaAnimation(0, 1);
		fadeInONOFFSwitchDynamicEQ.setInterpolator(new DecelerateInterpolator());
		fadeInONOFFSwitchDynamicEQ.setDuration(1000);

		final Animation fadeInONOFFSwitchDynamicVolume = new AlphaAnimation(0, 1);
		fadeInONOFFSwitchDynamicVolume.setInterpolator(new DecelerateInterpolator());
		fadeInONOFFSwitchDynamicVolume.setDuration(1000);

		final Animation fadeInONOFFSwitchLFC = new AlphaAnimation(0, 1);
		fadeInONOFFSwitchLFC.setInterpolator(new DecelerateInterpolator());
		fadeInONOFFSwitchLFC.setDuration(1000);

		// The help descriptions fade in one after another, one second apart.
		final Handler handlerDone = new Handler();
		final Runnable runnableDone = new Runnable() {
			public void run() {
				mDoneDescLL.setVisibility(View.VISIBLE);
				mDoneDescLL.startAnimation(fadeInDone);
			}
		};
		handlerDone.postDelayed(runnableDone, 1000);

		final Handler handlerONOFFSwitchDynamicEQ = new Handler();
		final Runnable runnableONOFFSwitchDynamicEQ = new Runnable() {
			public void run() {
				mAudysseySettingsSwitchDynamicEqDescLL.setVisibility(View.VISIBLE);
				mAudysseySettingsSwitchDynamicEqDescLL.startAnimation(fadeInONOFFSwitchDynamicEQ);
			}
		};
		handlerONOFFSwitchDynamicEQ.postDelayed(runnableONOFFSwitchDynamicEQ, 2000);

		final Handler handlerONOFFSwitchDynamicVolume = new Handler();
		final Runnable runnableONOFFSwitchDynamicVolume = new Runnable() {
			public void run() {
				mAudysseySettingsSwitchDynamicVolumeDescLL.setVisibility(View.VISIBLE);
				mAudysseySettingsSwitchDynamicVolumeDescLL.startAnimation(fadeInONOFFSwitchDynamicVolume);
			}
		};
		handlerONOFFSwitchDynamicVolume.postDelayed(runnableONOFFSwitchDynamicVolume, 3000);

		final Handler handlerONOFFSwitchLFC = new Handler();
		final Runnable runnableONOFFSwitchLFC = new Runnable() {
			public void run() {
				// The support flag is checked again when the runnable runs, which matches init
				// hiding the LFC row, so no description appears for a row the user cannot see.
				if(MultEqApplication.selectedMultEqData != null && MultEqApplication.selectedMultEqData.isLfcSupport()){
					mAudysseySettingsSwitchLFCDescLL.setVisibility(View.VISIBLE);
					mAudysseySettingsSwitchLFCDescLL.startAnimation(fadeInONOFFSwitchLFC);
				}
			}
		};
		handlerONOFFSwitchLFC.postDelayed(runnableONOFFSwitchLFC, 4000);


		// Removes any reveals that have not run yet, so a dismissed overlay never posts work
		// against its views later.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogi) {
				LogUtil.d("Dialog dismissed");
				handlerDone.removeCallbacks(runnableDone);
				handlerONOFFSwitchDynamicEQ.removeCallbacks(runnableONOFFSwitchDynamicEQ);
				handlerONOFFSwitchDynamicVolume.removeCallbacks(runnableONOFFSwitchDynamicVolume);
				handlerONOFFSwitchLFC.removeCallbacks(runnableONOFFSwitchLFC);
			}
        });

		// Any touch on the overlay closes it. Returning false leaves the event unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return false;
			}
		});

	}
}
