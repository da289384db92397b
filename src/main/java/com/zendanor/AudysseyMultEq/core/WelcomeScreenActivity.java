/*
 * Shows a welcome page in a `WebView` under a plain white title bar, then hands off to the license
 * agreement screen. `onCreate` insets the root for system bars and cutout, builds the title bar,
 * wires the Continue button and analytics tracker, and loads the page whose address comes from a
 * string resource. Continue logs an event, starts the license screen and finishes this one.
 */
package com.zendanor.AudysseyMultEq.core;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class WelcomeScreenActivity extends AppCompatActivity {
	Button continueButton;
	WebView welcomeWV;
	MultEqApplication application;
	FirebaseUtility firebaseUtility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome_screen);

		// Unlike the target options screen, all four sides are inset here, including the bottom.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.welcome_rl), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			mlp.bottomMargin = insets.bottom;
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});

		setActionBar();
		init();
		loadHTML();
	}

	private void init() {
		continueButton = (Button)findViewById(R.id.continue_button);
		application = (MultEqApplication)getApplication();
		// The tracker wrapper is built from the application's default tracker, so the cast above
		// requires the app's application class to be `MultEqApplication`.
		firebaseUtility = new FirebaseUtility(application.getDefaultTracker());

		continueButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Updating to firebase tracker
				firebaseUtility.updateEventToFirebaseTrackerMainMenuWelcomeScreen();

				// Finishing right after starting the license screen removes this screen from the
				// back stack, so Back does not return to it.
				startActivity(new Intent(WelcomeScreenActivity.this,LicenseAgreementActivity.class));
				finish();
			}
		});
	}

	private void loadHTML(){
		welcomeWV = (WebView)findViewById(R.id.welcome_wv);
		// Logs the screen type reported by `Utility`.
		LogUtil.i("ScreenSize:>>>"+Utility.getScreenType(this));
		scaleForLargeScreen();
		welcomeWV.loadUrl(getString(R.string.welcome_screen_path));
	}

	private void scaleForLargeScreen(){
		WebSettings settings = welcomeWV.getSettings();
		// Loading html with UTF-8 character encoding.
		settings.setDefaultTextEncodingName("utf-8");
		// Scroll bars are drawn over the page content and never fade out, so the page always shows
		// it can scroll.
		welcomeWV.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		welcomeWV.setScrollbarFadingEnabled(false);
	}

	/**
	 * Shows only the custom welcome title layout on a white background, with no home icon or
	 * default title.
	 */
	void setActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.titlebar_welcome);
	}
}
