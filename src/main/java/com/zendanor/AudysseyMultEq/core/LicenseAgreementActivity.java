/*
 * Shows a full-screen license page in a WebView with accept and decline buttons, and records the
 * user's choice through MultEqApplication.setAgreementStatus before closing. onCreate sets the
 * window to no-title full screen, pads the root layout away from system bars and cutouts, then
 * builds the action bar, wires the buttons and loads the page. The order matters: init and
 * loadHTML look up views that exist only after setContentView has run.
 */
package com.zendanor.AudysseyMultEq.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

public class LicenseAgreementActivity extends AppCompatActivity {

    WebView licenceWV;
    Button acceptButton;
    Button declineButton;
    MultEqApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_license_agreement);
        View parentLayout = findViewById(R.id.license_rl);
        // Turns the system bar and display cutout insets into margins on all four sides of the
        // root layout so the content is not drawn under them. Returning CONSUMED stops child views
        // from applying the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(parentLayout, (v, windowInsets) -> {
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
        acceptButton = (Button) findViewById(R.id.btn_accept);
        declineButton = (Button) findViewById(R.id.btn_decline);

        // Accepting stores true and declining stores false. Both then finish the activity, so any
        // screen that reads the agreement status sees the stored answer after this one closes.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultEqApplication.setAgreementStatus(getApplicationContext(),true);
                finish();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultEqApplication.setAgreementStatus(getApplicationContext(),false);
                finish();
            }
        });
    }
    private void loadHTML() {
        licenceWV = findViewById(R.id.licence_wv);
        LogUtil.i("ScreenSize:>>>" + Utility.getScreenType(this));
        scaleForLargeScreen();
        // The page address comes from a string resource, so the license content can change without
        // touching this code.
        licenceWV.loadUrl(getString(R.string.license_screen_path));
    }
    private void scaleForLargeScreen() {
        // Sets UTF-8 as the default text encoding and keeps the scrollbar permanently visible as
        // an overlay outside the page content.
        licenceWV.getSettings().setDefaultTextEncodingName("utf-8");
        licenceWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        licenceWV.setScrollbarFadingEnabled(false);
    }

    void setActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // Replaces the title with a black bar that holds a custom layout; the home icon and title
        // text are turned off so only that layout shows.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.titlebar_lincense_agreement);
    }
}
