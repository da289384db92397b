/*
 * Shows a grid of per-channel-pair switches for midrange compensation, with a title bar holding
 * Done and Help buttons. onCreate makes the window full screen, insets the root layout, then
 * builds the action bar, looks up the grid and attaches MidrangeGridViewChannelPairAdapter to it,
 * in that order. showHelp reads the sizes and positions of the action bar, the Done button and the
 * first grid cell, so it only gives correct positions once those views are laid out. The help
 * dialog is kept in a field so onDestroy can close it, and the Firebase helper is set only at the
 * end of onCreate for the event-forwarding method.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.MidrangeGridViewChannelPairAdapter;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.LogUtil;

/*
    This is the view that will hold a gridview of check switches for disabling Midrange compensation
*/
public class MidrangeCompensationActivity extends AppCompatActivity {
    private Dialog mHelpDialog;
    private FirebaseUtility firebaseUtility;

    private GridView mGridView;
    private MidrangeGridViewChannelPairAdapter mMidrangeGridChannelPairAdapter;
    private TitleMenuImageButton mHelpButton;
    private TransparentButton mDoneButton;

    LinearLayout mDoneDescLL;
    LinearLayout mMidrangeSwitchDescLL;

    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_midrange_compensation);

        View parentLayout = findViewById(R.id.midrange_rl);
        // Unlike the bottom margin, which is left as the layout set it, the top, left and right
        // margins follow the system bar and cutout insets. Consuming the insets keeps children
        // from applying them again.
        ViewCompat.setOnApplyWindowInsetsListener(parentLayout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        setActionBar();
        init();
        loadGridView();
        MultEqApplication application = (MultEqApplication) getApplication();
        // The tracker comes from the application object, so the forwarding method below works only
        // after onCreate has finished.
        firebaseUtility = new FirebaseUtility(application.getDefaultTracker());
    }

    // set up the action bar for this view
    void setActionBar() {
        LayoutInflater layout = LayoutInflater.from(this);

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        // The title bar is inflated with no parent, so its own layout params are not applied until
        // setCustomView attaches it.
        View customNav = layout.inflate(R.layout.titlebar_midrange_compensation, null);

        mDoneButton = (TransparentButton) customNav.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MidrangeCompensationActivity.this.finish();
            }
        });

        mHelpButton = (TitleMenuImageButton) customNav.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelp();
            }
        });

        mActionBar.setCustomView(customNav);
    }

    // show the click indicators for the help screen
    void showHelp() {
        // The translucent theme lets the screen show through, so the description overlays appear
        // next to the real controls they point at.
        final Dialog helpDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View helpView = getLayoutInflater().inflate(R.layout.midrange_compensation_help_overlay_layout, null);
        mDoneDescLL = (LinearLayout) helpView.findViewById(R.id.done_button_desc_ll);
        mMidrangeSwitchDescLL = (LinearLayout) helpView.findViewById(R.id.midrange_compensation_switch_desc_ll);

        RelativeLayout.LayoutParams doneDescParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Offsets are fractions of the live view sizes. For example, a 96 px action bar gives a
        // top margin of (int)(96 / 1.5) = 64, and a 120 px Done button gives an x of 80.
        doneDescParams.setMargins(0, (int) (mActionBar.getHeight() / 1.5), 0, 0);
        mDoneDescLL.setLayoutParams(doneDescParams);
        mDoneDescLL.setX((float) (mDoneButton.getWidth() / 1.5));

        RelativeLayout.LayoutParams ONOFFSwitchDescParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ONOFFSwitchDescParams.setMargins(0, 0, 0, 0);
        mMidrangeSwitchDescLL.setLayoutParams(ONOFFSwitchDescParams);

        int[] pos = new int[2];
        // Depends on the grid having at least one laid-out child. The switch description is placed
        // at the right edge of the first cell and halfway down it: a cell at window (10, 200)
        // sized 300 x 80 gives x = 310, y = 240.
        RelativeLayout view = (RelativeLayout) mGridView.getChildAt(0);
        view.getLocationInWindow(pos);//get the location
        mMidrangeSwitchDescLL.setX(pos[0] + view.getWidth());
        mMidrangeSwitchDescLL.setY(pos[1] + view.getHeight() / 2);

        // Both descriptions start hidden so the delayed fades below can reveal them; without this
        // they would flash in before animating.
        mDoneDescLL.setVisibility(View.INVISIBLE);
        mMidrangeSwitchDescLL.setVisibility(View.INVISIBLE);

        helpDialog.setContentView(helpView);

        Window window = helpDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        helpDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        helpDialog.show();
        // The dialog is kept so onDestroy can dismiss it if it is still showing.
        mHelpDialog = helpDialog;

        // Each description fades from fully transparent to opaque over 1000 ms, slowing toward the
        // end.
        final Animation fadeInDone = new AlphaAnimation(0.f, 1.f);
        fadeInDone.setInterpolator(new DecelerateInterpolator());
        fadeInDone.setDuration(1000);

        final Animation fadeInONOFFSwitch = new AlphaAnimation(0.f, 1.f);
        fadeInONOFFSwitch.setInterpolator(new DecelerateInterpolator());
        fadeInONOFFSwitch.setDuration(1000);

        Handler handlerDone = new Handler();
        final Runnable runnableDone = new Runnable() {
            @Override
            public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(fadeInDone);
            }
        };
        // The Done description appears after 1 s and the switch description after 2 s, so the two
        // fades follow one another instead of overlapping.
        handlerDone.postDelayed(runnableDone, 1000);

        Handler handlerONOFFSwitch = new Handler();
        final Runnable runnableONOFFSwitch = new Runnable() {
            @Override
            public void run() {
                mMidrangeSwitchDescLL.setVisibility(View.VISIBLE);
                mMidrangeSwitchDescLL.startAnimation(fadeInONOFFSwitch);
            }
        };
        handlerONOFFSwitch.postDelayed(runnableONOFFSwitch, 2000);

        // Removing the pending runnables stops a description from becoming visible and animating
        // after the overlay has already closed.
        helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("Dialog dismissed");
                handlerDone.removeCallbacks(runnableDone);
                handlerONOFFSwitch.removeCallbacks(runnableONOFFSwitch);
            }
        });

        // A touch anywhere on the overlay closes it. Returning false does not claim the touch as
        // handled.
        helpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                helpDialog.dismiss();
                return false;
            }
        });
    }

    // look up the grid view
    void init() {
        mGridView = (GridView) findViewById(R.id.midrange_gridView);
    }

    // set up the gridview adapter
    void loadGridView() {
        // The adapter gets this activity as its context and supplies the switch cells that
        // showHelp measures.
        mMidrangeGridChannelPairAdapter = new MidrangeGridViewChannelPairAdapter(this);
        mGridView.setAdapter(mMidrangeGridChannelPairAdapter);
    }
    /**
     * Forwards the event name unchanged to the Firebase helper created in onCreate.
     */
    public void updateEventToFirebaseTrackerOpenDocumentMidrangeCompensation(String event) {
        firebaseUtility.updateEventToFirebaseTrackerOpenDocumentMidrangeCompensation(event);
    }

    @Override
    protected void onDestroy() {
        // The help overlay is dismissed with the screen so its window does not leak.
        if (mHelpDialog != null && mHelpDialog.isShowing()) {
            mHelpDialog.dismiss();
        }
        super.onDestroy();
    }
}
