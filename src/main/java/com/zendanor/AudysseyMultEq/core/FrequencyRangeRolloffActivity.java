/*
 * Lets the user set a frequency range rolloff for each speaker pair by dragging a vertical slider
 * across a frequency graph, and writes the chosen value to every channel of that pair in the
 * shared MultEq data. The title bar spinner lists the detected channel pairs. Picking a pair
 * rebuilds the slider, a dimming overlay to its right and a frequency label, then draws the pair's
 * target curve behind them. Touches on the slider, graph or touch container go through onTouch,
 * which converts screen x to frequency with the same axis arguments every time, applies the value
 * on release and keeps earlier values for undo. Subwoofer pairs get a lower top frequency and a
 * dark overlay over the rest of the axis, and Done renders a graph image from the front channel
 * before closing.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * One onTouch handles the slider wrapper, the background graph and the touch container;
 * isFrequencyRolloffTouchSource filters out any other view.
 */
public class FrequencyRangeRolloffActivity extends AppCompatActivity implements View.OnTouchListener
{
    /**
     * Kept so onDestroy can dismiss a help overlay that is still showing.
     */
    private Dialog mHelpDialog;
    /**
     * These sizes start as base values and are rescaled to the display's pixel density by
     * scaleDimensionsForTheDisplay, which onCreate calls once.
     */
    private int                 TOUCH_POINT_INNER_VIEW_DIA                  =   25;
    private int                 TOUCH_POINT_INFO_VIEW_HEIGHT                =   52;
    private int                 TOUCH_POINT_INFO_VIEW_WIDTH                 =   140;

    /**
     * Rescaled with the others, then overwritten by hideHigherFrequencyArea on every spinner
     * selection.
     */
    private int                 INFO_VIEW_LIMIT_THRESHOLD                   =   200;
    /**
     * Right-most x the frequency label may reach: the subwoofer overlay's start for subwoofer
     * pairs, otherwise the visible frame width. hideHigherFrequencyArea sets it before
     * createSlider reads it.
     */
    private int                 INFO_VIEW_MAX_LIMIT;
    private int                 INFO_VIEW_RIGHT_MARGIN                      =   80;
    private int                 INFO_VIEW_LEFT_MARGIN                       =   150;

    int                         mDisplayWidth;
    int                         mDisplayHeight;


    /**
     * Slider x saved when a drag ends or a slider is created; -1 means nothing is waiting to be
     * pushed. The next ACTION_DOWN pushes one undo entry and resets it, so each drag adds at most
     * one entry.
     */
    private int                 mCurrentPointToStack                        =   -1;
    private ImageView           mBackgroundGraph                            ;
    private Spinner             mSpinner                                    ;
    private int                 mSelectedPosition                           ;

    /**
     * One curve y value per pixel column, filled by getPlotPointsFromMultEqData and handed to
     * DrawGraphTask.
     */
    private float[]             mForegroundPlotPoints                       ;

    /**
     * Both stacks are pushed and popped together. On undo the popped position is replaced by the
     * position computed from the popped frequency text, so the frequency entry decides where the
     * slider lands.
     */
    private Stack<Integer>      mSliderPositionStack                        ;
    private Stack<String>       mSliderFrequencyStack                       ;

    /**
     * Slider x in graph pixels, measured from the graph's left edge, kept between 0 and the graph
     * width.
     */
    private int                 mSlider_X_Position                          ;

    private RelativeLayout      mTouchViewContainerRL                       ;
    private RelativeLayout      mFreqSlider                                 ;
    private RelativeLayout      mFreqSliderInfoView                         ;
    private RelativeLayout      mBottomBarRL                                ;
    private RelativeLayout      mDarkView                                   ;
    RelativeLayout              mDarkViewSubwoofer                          ;
    private TransparentButton   mUndoButton                                 ;
    private TransparentButton   mDoneButton                                 ;
    private LinearLayout        mUndoDescLL                                 ;
    private LinearLayout        mDoneDescLL                                 ;
    private LinearLayout        mSpinnerDescLL                              ;
    private LinearLayout        mSliderDescLL                               ;
    private LinearLayout        mSliderDescLLRtoL                           ;
    private LinearLayout        mSliderDescLLLtoR                           ;
    private TitleMenuImageButton mHelpButton                                ;

    private ActionBar           mActionBar                                  ;
    /**
     * A single label view reused across selections. createSlider adds it to each new info view,
     * which is why the old info view's children are removed first.
     */
    TextView                    text                                        ;
    /**
     * x limit for subwoofer drags, recomputed on every drag update.
     */
    int                         subwooferMaxPos                             ;
    private FirebaseAnalytics   tracker                                     ;
    private FirebaseUtility     mFirebaseUtility                            ;
    /**
     * Time of the last drag release in whole seconds, used to space analytics events at least five
     * seconds apart.
     */
    long                        timestamp                                   =   0;
    /**
     * Highest frequency the slider can set: 250 for subwoofer pairs and 20000 otherwise, switched
     * by the spinner handler.
     */
    int                         maxFreqValue                                =   20000;
    /**
     * x of the subwoofer overlay's left edge, computed once when that overlay is built.
     */
    private int                 startXPos                                   =   0;
    /**
     * Graph size used by every frequency-to-x conversion here. The spinner handler sets it from
     * the visible frame and caps the width at the graph's measured width.
     */
    CGSize                      cgSize                                      =   new CGSize();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any other value, such as the 2 that onPause sets, leads to the else branch. That branch
        // closes this instance and starts a fresh one with the flag back at 1, so the new instance
        // builds the screen.
        if (OpenDocumentActivity.selectedFrequencyRolloffActivity == 1) {
            // Set view to be full screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Keep the content clear of the system bars and the display cutout
            setContentView(R.layout.activity_frequency_range_rolloff);
            // Applies the top, left and right insets as margins on the root layout. Returning
            // CONSUMED stops child views from applying them again; the bottom inset is not
            // applied.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.freqrange_rl), (v, insets) -> {
                Insets innerPadding = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin = innerPadding.top;
                lp.leftMargin = innerPadding.left;
                lp.rightMargin = innerPadding.right;
                v.setLayoutParams(lp);
                return WindowInsetsCompat.CONSUMED;
            });

            //  Changing the size according to the pixel density
            scaleDimensionsForTheDisplay();
            // Order matters: setActionBar creates the spinner and Done button, and init finds the
            // undo button, touch container and graph. The label must exist before loadSpinnerItems
            // sets the adapter, because the selection callback calls createSlider.
            setActionBar();
            init();                                             //  Initialize all the variables

            text            =   new TextView(getApplicationContext());
            loadSpinnerItems();                                 //  Load the items of the spinner

            // The analytics wrapper is only used on drag release, so creating it after the spinner
            // is loaded is enough.
            tracker         =   ((MultEqApplication) getApplication()).getDefaultTracker();
            mFirebaseUtility =   new FirebaseUtility(tracker);

            LogUtil.d("oncreate");
        }else {
            // Restart the activity in its normal state
            FrequencyRangeRolloffActivity.this.finish();
            // The new instance is created with the flag set to 1, so its onCreate takes the first
            // branch.
            Intent i = new Intent(FrequencyRangeRolloffActivity.this, FrequencyRangeRolloffActivity.class);
            OpenDocumentActivity.selectedFrequencyRolloffActivity = 1;
            FrequencyRangeRolloffActivity.this.startActivity(i);
        }
    }

    /**
     * Multiplies each size by the int from Utility.getPixelDensity and divides by 213 in integer
     * arithmetic. The multiplication comes first so little precision is lost: 25 at a density of
     * 426 becomes 50. Each call scales the sizes again, so it must run only once.
     */
    void scaleDimensionsForTheDisplay()
    {
        // Changing the size according to the pixel density
        TOUCH_POINT_INNER_VIEW_DIA          =   TOUCH_POINT_INNER_VIEW_DIA * Utility.getPixelDensity(getApplicationContext()) / 213;
        TOUCH_POINT_INFO_VIEW_HEIGHT        =   TOUCH_POINT_INFO_VIEW_HEIGHT * Utility.getPixelDensity(getApplicationContext()) / 213;
        TOUCH_POINT_INFO_VIEW_WIDTH         =   TOUCH_POINT_INFO_VIEW_WIDTH * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_LIMIT_THRESHOLD           =   INFO_VIEW_LIMIT_THRESHOLD * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_RIGHT_MARGIN              =   INFO_VIEW_RIGHT_MARGIN * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_LEFT_MARGIN               =   INFO_VIEW_LEFT_MARGIN * Utility.getPixelDensity(getApplicationContext()) / 213;
    }

    /**
     * Replaces the default title with a custom bar that holds the channel spinner and the Done and
     * Help buttons, and wires their listeners. showHelp and loadSpinnerItems read the views found
     * here.
     */
    void setActionBar()
    {
        LayoutInflater inflater         =   LayoutInflater.from(this);                  //  Getting the reference of the layout inflater form the activity
        mActionBar                      =   getSupportActionBar();                      // Retrieving the ActionBar object from the activity
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(FrequencyRangeRolloffActivity.this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);                                   //  Allowing custom view at the action bar
        mActionBar.setDisplayShowTitleEnabled(false);

        View                    titleBar                =   inflater.inflate(R.layout.titlebar_frequency_range_roll_off, null); //  Inflating the xml file

        mSpinner                 =   (Spinner)titleBar.findViewById(R.id.channels_spinner);
        mSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        mSpinner.setSelection(0, true);

        //  Retrieving the done button object from the title bar
        mDoneButton     =   (TransparentButton)titleBar.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another image task. It is re-enabled only
                // when the task finishes, just before the activity closes, or at once when there
                // is no front channel.
                mDoneButton.setEnabled(false);
                // The render only starts when MultEq data is loaded. It builds a graph image from
                // plot points and the front channel's rolloff, and the screen closes only after
                // the task reports completion.
                if (MultEqApplication.selectedMultEqData != null) {
                    Channel frontChannel = FrequencyRangeRolloffActivity.this.getFrontChannel();
                    // Without a front-left or front-right channel there is no rolloff to render,
                    // so the screen closes at once.
                    if (frontChannel == null) {
                        mDoneButton.setEnabled(true);
                        finish();
                        return;
                    }
                    DrawGraphImageTask task = new DrawGraphImageTask(FrequencyRangeRolloffActivity.this.getApplicationContext(), "curve_open_bg", Utility.getPlotPointsFromMultEqData(FrequencyRangeRolloffActivity.this.getApplicationContext(), 1), 1, frontChannel.getFrequencyRangeRolloff());
                    task.setDelegate(new DrawGraphImageTask.TaskResponse() {
                        @Override
                        public void onTaskCompleted() {
                            mDoneButton.setEnabled(true);
                            finish();
                        }
                    });
                    task.execute();

                }
            }
        });

        //  Retrieving the help button object from the title bar
        mHelpButton     =   (TitleMenuImageButton)titleBar.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });


        mActionBar.setCustomView(titleBar);
    }

    /**
     * Builds a full-screen translucent overlay whose hint boxes are placed from the live sizes and
     * positions of the action bar, spinner, undo bar and slider, so it only lines up after layout.
     * The hints fade in one at a time at 1, 2, 3 and 5 seconds. Dismissing the dialog cancels any
     * hint still pending, and any touch on the overlay dismisses it.
     */
    void showHelp()
    {
        Dialog                      dialog              =   new Dialog(FrequencyRangeRolloffActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //  Inflating the layout we want to display in the alert dialog
        View                        helpLayout          =   getLayoutInflater().inflate(R.layout.freq_rolloff_help_overlay_layout, null);

        //  Setting the description layout for the image
        mDoneDescLL         =   (LinearLayout)helpLayout.findViewById(R.id.done_button_help_desc_ll);
        mSpinnerDescLL      =   (LinearLayout)helpLayout.findViewById(R.id.spinner_desc_ll);
        mUndoDescLL         =   (LinearLayout)helpLayout.findViewById(R.id.undo_desc_ll);
        mSliderDescLL       =   (LinearLayout)helpLayout.findViewById(R.id.slider_desc_ll);
        mSliderDescLLRtoL       =   (LinearLayout)helpLayout.findViewById(R.id.slider_desc_ll);
        mSliderDescLLLtoR       =   (LinearLayout)helpLayout.findViewById(R.id.slider_desc_ll_left_to_right);

        //  Setting the description layout for the done button
        RelativeLayout.LayoutParams doneButtonDescLLLayoutParam         =   new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the Done hint two thirds of the action bar's height down and two thirds of the
        // button's width across; for example, a 96 px bar gives a 64 px top margin.
        doneButtonDescLLLayoutParam.setMargins(0, (int) (mActionBar.getHeight()/1.5), 0, 0);
        mDoneDescLL.setLayoutParams(doneButtonDescLLLayoutParam);
        mDoneDescLL.setX((float)(mDoneButton.getWidth()/1.5));

        RelativeLayout.LayoutParams speakerMenuDescLLLayoutParam        =   new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        speakerMenuDescLLLayoutParam.setMargins(0, 0, 0, 0);
        mSpinnerDescLL.setLayoutParams(speakerMenuDescLLLayoutParam);
        int[]   location = new int[2];
        mSpinner.getLocationInWindow(location);
        // The spinner hint uses window coordinates. It is shifted left by the arrow container
        // width minus a quarter of the spinner width, and placed three quarters of the spinner
        // height below the spinner's top.
        mSpinnerDescLL.setX(location[0] - (getResources().getDimension(R.dimen.help_arrow_container_width)-mSpinner.getWidth()/4));
        mSpinnerDescLL.setY(location[1] + mSpinner.getHeight() *3/4);


        ViewGroup.MarginLayoutParams undoButtonDescLLLayoutParam       =   (ViewGroup.MarginLayoutParams)mUndoDescLL.getLayoutParams();
        undoButtonDescLLLayoutParam.bottomMargin = (int) (mBottomBarRL.getHeight()/1.5);
        undoButtonDescLLLayoutParam.leftMargin   = mUndoButton.getWidth()/2;
        mUndoDescLL.setLayoutParams(undoButtonDescLLLayoutParam);

        // A slider at x 0 is treated as if it sat at the right edge. The left-to-right hint is
        // used when the slider is in the left half: with a 1000 px graph, x 300 picks it and x 700
        // picks the right-to-left hint.
        int temp = mSlider_X_Position==0 ? mBackgroundGraph.getWidth():mSlider_X_Position;
        if(mBackgroundGraph.getWidth()/2 >= temp)
        {
            mSliderDescLLLtoR.setVisibility(View.VISIBLE);
            mSliderDescLLRtoL.setVisibility(View.GONE);
            // mSliderDescLL is reassigned to the chosen variant, so the hiding below and the
            // slider runnable act on the visible one.
            mSliderDescLL           =   mSliderDescLLLtoR;
            ViewGroup.MarginLayoutParams   sliderDescLLLayoutParam         =   (ViewGroup.MarginLayoutParams) mSliderDescLL.getLayoutParams();
            sliderDescLLLayoutParam.bottomMargin = mBottomBarRL.getHeight() + (int)getResources().getDimension(R.dimen.frequency_roll_off_seek_bottom_height) ;
            // The hint goes right of the slider: in the example above, the right margin is 1000
            // minus 300 minus two and a half seek widths.
            sliderDescLLLayoutParam.rightMargin  = mBackgroundGraph.getWidth()  - temp - (int)((getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)*2.5))  ;
            mSliderDescLL.setLayoutParams(sliderDescLLLayoutParam);
        }
        else
        {
            mSliderDescLLRtoL.setVisibility(View.VISIBLE);
            mSliderDescLLLtoR.setVisibility(View.GONE);
            mSliderDescLL           =   mSliderDescLLRtoL;

            ViewGroup.MarginLayoutParams   sliderDescLLLayoutParam         =   (ViewGroup.MarginLayoutParams) mSliderDescLL.getLayoutParams();
            sliderDescLLLayoutParam.bottomMargin = mBottomBarRL.getHeight() + (int)getResources().getDimension(R.dimen.frequency_roll_off_seek_bottom_height)  ;
            // The hint goes left of the slider: for x 700 on a 1000 px graph, the right margin is
            // 300 plus the seek width divided by 2.5.
            sliderDescLLLayoutParam.rightMargin  = mBackgroundGraph.getWidth() - temp + (int)(getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2.5);
            mSliderDescLL.setLayoutParams(sliderDescLLLayoutParam);
        }

        //  Making all the description linear layout to invisible
         mDoneDescLL.setVisibility(View.INVISIBLE);
         mSpinnerDescLL.setVisibility(View.INVISIBLE);
         mUndoDescLL.setVisibility(View.INVISIBLE);
         mSliderDescLL.setVisibility(View.INVISIBLE);


        dialog.setContentView(helpLayout);
        final Window    window      =   dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity             =   Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wlp.flags               &=  ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND; //Removing the blur effect from the Background
        window.setAttributes(wlp);

        // Matching the parent makes the overlay cover the whole screen, so the touch listener
        // below catches a tap anywhere.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
        dialog.show();
        mHelpDialog = dialog;

        //  Fading View
        final   Animation   fadeAnimDone            =   new AlphaAnimation(0.0f, 1.0f);
        fadeAnimDone.setInterpolator(new DecelerateInterpolator());
        fadeAnimDone.setDuration(1000L);

        final   Animation   fadeAnimSpeakersSettings            =   new AlphaAnimation(0.0f, 1.0f);
        fadeAnimSpeakersSettings.setInterpolator(new DecelerateInterpolator());
        fadeAnimSpeakersSettings.setDuration(1000L);

        final   Animation   fadeAnimUndo            =   new AlphaAnimation(0.0f, 1.0f);
        fadeAnimUndo.setInterpolator(new DecelerateInterpolator());
        fadeAnimUndo.setDuration(1000L);

        final   Animation   fadeAnimSlider          =   new AlphaAnimation(0.0f, 1.0f);
        fadeAnimSlider.setInterpolator(new DecelerateInterpolator());
        fadeAnimSlider.setDuration(1000L);

        //  Showing the desc layout for the done button
        final   Handler                 handlerDone =   new Handler();
        final   Runnable                runnableDone=   new Runnable()
        {
            @Override
            public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(fadeAnimDone);
            }
        };
        handlerDone.postDelayed(runnableDone, 1000L);


        //  Showing the desc layout for the speakers settings button
        final   Handler                 handlerSpeakers =   new Handler();
        final   Runnable                runnableSpeakers=   new Runnable()
        {
            @Override
            public void run() {
                mSpinnerDescLL.setVisibility(View.VISIBLE);
                mSpinnerDescLL.startAnimation(fadeAnimSpeakersSettings);
            }
        };
        handlerSpeakers.postDelayed(runnableSpeakers, 2000L);

        //  Showing the desc layout for the undo button
        final   Handler                 handlerUndo =   new Handler();
        final   Runnable                runnableUndo=   new Runnable()
        {
            @Override
            public void run() {
                mUndoDescLL.setVisibility(View.VISIBLE);
                mUndoDescLL.startAnimation(fadeAnimUndo);

            }
        };
        handlerUndo.postDelayed(runnableUndo, 3000L);

        //  Showing the desc layout for the slider
        final   Handler                 handlerSlider =   new Handler();
        final   Runnable                runnableSlider=   new Runnable()
        {
            @Override
            public void run() {
                mSliderDescLL.setVisibility(View.VISIBLE);
                mSliderDescLL.startAnimation(fadeAnimSlider);

                // After the fade starts, the slider hint moves 50 px right, then 100 px left, then
                // back home, taking one second per step. Each step starts from the previous step's
                // end callback, and fill-after is off so the view ends at its laid-out place.
                final TranslateAnimation moveLeftAnim = new TranslateAnimation( 0, 50.0F, 0, 0);
                moveLeftAnim.setDuration(1000L);
                moveLeftAnim.setFillAfter(false);
                mSliderDescLL.startAnimation(moveLeftAnim);

                moveLeftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {

                        final TranslateAnimation moveRightAnim = new TranslateAnimation( 50.0F, -50.0F, 0, 0);
                        moveRightAnim.setDuration(1000L);
                        moveRightAnim.setFillAfter(false);
                        mSliderDescLL.startAnimation(moveRightAnim);

                        moveRightAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                final TranslateAnimation backHomeAnim = new TranslateAnimation(-50.0F, 0, 0, 0);
                                backHomeAnim.setDuration(1000L);
                                backHomeAnim.setFillAfter(false);
                                mSliderDescLL.startAnimation(backHomeAnim);
                            }
                        });

                    }
                });
            }
        };
        handlerSlider.postDelayed(runnableSlider, 5000L);



        // Pending reveals are removed so no hint is shown or animated after the overlay is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                handlerDone.removeCallbacks(runnableDone);
                handlerSpeakers.removeCallbacks(runnableSpeakers);
                handlerUndo.removeCallbacks(runnableUndo);
                handlerSlider.removeCallbacks(runnableSlider);
            }
        });

        helpLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch dismisses the overlay; returning false leaves the event unconsumed.
                dialog.dismiss(); //  Dismisses the dialog
                return false;
            }
        });

    }

    /**
     * Looks up the bottom bar, undo button, touch container and graph, hooks up their touch and
     * click listeners, and creates the undo stacks. Undo starts disabled because there is nothing
     * to restore yet.
     */
    void init()
    {

        DisplayMetrics metrics          =   new DisplayMetrics();                                   // Getting display details
        // getRealMetrics includes the area taken by system bars, so these values are the full
        // display size rather than the app window.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        mDisplayHeight              =   metrics.heightPixels;
        mDisplayWidth               =   metrics.widthPixels;

        mSliderPositionStack        =   new Stack<Integer>();                                   // Intializing the Position stack
        mSliderFrequencyStack       =   new Stack<String>();

        //  Retrieving the layout which is currently at the bottom of the screen
        mBottomBarRL                =   (RelativeLayout)findViewById(R.id.curve_editor_bottom_bar);

        //  Retrieving the Undo button object from the activity
        mUndoButton                 =   (TransparentButton)findViewById(R.id.undo);
        setUndoButtonStatus(false);

        mUndoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                undoEdit();
            }
        });

        //  Retrieving the frequency range roll off touch layout for listening the touch
        mTouchViewContainerRL       =   (RelativeLayout)findViewById(R.id.touch_point_layout_rl);
        // The container and the graph feed the same onTouch, so a drag works wherever it lands on
        // the graph area.
        mTouchViewContainerRL.setOnTouchListener(this);

        // Keep the sides of the touch area free from the system back gesture (API 29+)
        updateFrequencySliderGestureExclusion();

        //  Initialize the graph that is to be drawn in the background
        mBackgroundGraph            =   (ImageView)findViewById(R.id.graph_background);
        mBackgroundGraph.setOnTouchListener(this);
    }

    // Updates gesture exclusion on the frequency view, so that the sides can be used to drag the
    // frequency slider instead of back navigation.
    private void updateFrequencySliderGestureExclusion() {
        // setSystemGestureExclusionRects exists only from Android 10. Posting the work waits until
        // the container is measured, so its width and height are not zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mTouchViewContainerRL != null) {
                mTouchViewContainerRL.post(new Runnable() {
                    @Override
                    public void run() {
                        int sliderWidth = getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width);
                        // Each edge strip is one seek width wide, capped at a quarter of the
                        // container. A 1000 px container with a 60 px seek width excludes x 0 to
                        // 60 and x 940 to 1000.
                        sliderWidth = Math.min(sliderWidth, mTouchViewContainerRL.getWidth()/4);
                        List<Rect> rectList = new ArrayList<>();
                        rectList.add(new Rect(0, 0, sliderWidth, mTouchViewContainerRL.getHeight())); // Left sliding area
                        rectList.add(new Rect(mTouchViewContainerRL.getWidth()-sliderWidth, 0, mTouchViewContainerRL.getWidth(),
                                mTouchViewContainerRL.getHeight())); // Right sliding area
                        mTouchViewContainerRL.setSystemGestureExclusionRects(rectList);
                    }
                });
            }
        }
    }

    private boolean isFrequencyRolloffTouchSource(View view)
    {
        return view == mFreqSlider || view == mBackgroundGraph || view == mTouchViewContainerRL;
    }

    /**
     * Screen rectangle of the graph, compared against raw touch coordinates, which are also screen
     * based.
     */
    private Rect getBackgroundGraphBoundsOnScreen()
    {
        int[] location = new int[2];
        mBackgroundGraph.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + mBackgroundGraph.getWidth(),
                location[1] + mBackgroundGraph.getHeight());
    }

    /**
     * Never below 1, so clamps and margins computed before the graph is laid out still get a
     * positive width.
     */
    private int getBackgroundGraphWidth()
    {
        return Math.max(1, mBackgroundGraph.getWidth());
    }

    /**
     * Converts a raw screen x to graph x and clamps it to 0 through the width. With a left edge of
     * 40 and a width of 1000, raw 20 gives 0 and raw 1100 gives 1000.
     */
    private int getTouchXPositionOnGraph(MotionEvent event, Rect bounds)
    {
        return Math.max(0, Math.min((int) event.getRawX() - bounds.left, bounds.width()));
    }

    /**
     * Moves the slider, dimming overlay and label to a touched x. It returns false without moving
     * anything when the touch is right of the subwoofer limit or above or below the graph.
     * ACTION_DOWN and ACTION_MOVE share it; the stored rolloff only changes on ACTION_UP.
     */
    private boolean updateFrequencySliderForTouch(int touchXPosition, Rect bounds, MotionEvent event)
    {
        if (Utility.isSubwoofer(((ChannelPair)mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList().get(0)))
        {
            // The limit is the x of 250 on the frequency axis, recomputed on each call from the
            // current cgSize.
            subwooferMaxPos = (int)MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(new CGPoint(250, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F).x;
            if(touchXPosition > subwooferMaxPos)
            {
                return false;
            }
        }

        if(event.getRawY() < bounds.top || event.getRawY() > bounds.bottom)
        {
            return false;
        }

        // Stored before the views move, so the next release and the help overlay read the new x.
        mSlider_X_Position = touchXPosition;
        RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) mFreqSlider.getLayoutParams();

        pr.leftMargin = mSlider_X_Position  - (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2) + getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);
        pr.rightMargin  = bounds.width() - (mSlider_X_Position  + (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2) )- getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);

        mFreqSlider.setLayoutParams(pr);

        if (mDarkView != null)
        {
            RelativeLayout.LayoutParams pr2 = (RelativeLayout.LayoutParams) mDarkView.getLayoutParams();
            pr2.leftMargin = mSlider_X_Position;
            mDarkView.setLayoutParams(pr2);
        }

        if (mFreqSliderInfoView != null)
        {
            RelativeLayout.LayoutParams pr3 = (RelativeLayout.LayoutParams) mFreqSliderInfoView.getLayoutParams();
            // Label placement: right-aligned to the slider when it would pass INFO_VIEW_MAX_LIMIT,
            // left-aligned when a full label width left of the slider would reach 0 or less,
            // otherwise centred. With a 140 px label and a limit of 1000, x 900 gives 760, x 100
            // gives 100 and x 500 gives 430.
            if (mSlider_X_Position + TOUCH_POINT_INFO_VIEW_WIDTH >
                    INFO_VIEW_MAX_LIMIT)
            {
                pr3.leftMargin = mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH;
            } else if (mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH <= 0) {
                pr3.leftMargin = mSlider_X_Position;
            } else {
                pr3.leftMargin = mSlider_X_Position - (TOUCH_POINT_INFO_VIEW_WIDTH / 2);
            }

            mFreqSliderInfoView.setLayoutParams(pr3);

            // The shared label is read back from the info view's first child.
            text = (TextView) mFreqSliderInfoView.getChildAt(0);

            CGPoint point = MultEqApplication.selectedMultEqData.convertToFreqencyGainPoint(new CGPoint(mSlider_X_Position, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);
            // A touch at or past the graph's right edge is labelled with maxFreqValue itself
            // rather than the converted value.
            if(event.getRawX() >= bounds.right)
            {
                point.x = maxFreqValue;
            }
            text.setText(String.format(Locale.getDefault(), "%d Hz\n", (int)point.x));
        }

        return true;
    }

    /**
     * Returns one of two ends for a touch that isSlideAllowed refused: a frequency below 25 on the
     * axis gives 20, and anything else gives maxFreqValue. onTouch uses this to snap the slider to
     * an end.
     */
    int getFrequencyRange(float position)
    {
        CGPoint point = MultEqApplication.selectedMultEqData.convertToFreqencyGainPoint(new CGPoint(position, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);
        if(point.x < 25.0F)
        {
            return 20;
        }
        else
        {
            return maxFreqValue;
        }
    }

    /**
     * Fills mForegroundPlotPoints for the selected pair, then starts an animated, labelled
     * DrawGraphTask that draws into the graph view and is sized from the window's visible frame.
     */
    void loadGraphInBackground()
    {
        getPlotPointsFromMultEqData();
        mBackgroundGraph.setVisibility(View.VISIBLE);
        Rect rect = new Rect();
        mBackgroundGraph.getWindowVisibleDisplayFrame(rect);
        DrawGraphTask task = new DrawGraphTask(getApplicationContext(), 3, Math.abs(rect.top - rect.bottom), (rect.right - rect.left), mForegroundPlotPoints, mBackgroundGraph);
        task.setAnimationEnabled(true);
        task.setShowLabels(true);
        task.execute();
    }

    /**
     * Samples the target curve of the pair's first channel, one y value per pixel column of the
     * visible frame width. The local cgSize shadows the field, so conversions elsewhere are not
     * affected. When no points come back, the array stays all zeros.
     */
    private void getPlotPointsFromMultEqData()
    {
        CGSize cgSize = new CGSize();
        Rect rect = new Rect();
        mBackgroundGraph.getWindowVisibleDisplayFrame(rect);

        cgSize.width   = rect.right - rect.left;
        cgSize.height  = Math.abs(rect.top - rect.bottom);


        mForegroundPlotPoints   =   new float[rect.right - rect.left];
        ArrayList<EnChannelType> speakerGroup = ((ChannelPair) mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList();

        EnChannelType enChannelType = speakerGroup.get(0);
        List<CGPoint>   points  =   MultEqApplication.selectedMultEqData.getTargetCurveDisplayingPoints(cgSize, enChannelType, -30.0F, 20.0F);

        if (points == null) {
            return;
        }
        // points must hold at least as many entries as the array has columns.
        for (int i = 0; i < mForegroundPlotPoints.length; i++) {
            mForegroundPlotPoints[i]    =   points.get(i).y;
        }

    }

    /**
     * Clears two drawables shared through the application class and sets the flag to 2, so a later
     * onCreate of this activity takes the restart path.
     */
    @Override
    protected void onPause()
    {
        MultEqApplication.logarithmicGridBackground = null;
        MultEqApplication.lastEditedBitmapDrawable  = null;
        OpenDocumentActivity.selectedFrequencyRolloffActivity = 2;
        super.onPause();
    }

    /**
     * Builds one spinner entry per distinct pair name from the sorted detected channels, then
     * installs the adapter and the selection handler that rebuilds the screen. Without data or
     * detected channels, the spinner stays empty and no slider is created.
     */
    void loadSpinnerItems()
    {
        List<ChannelPair>       channelPairList     =   new ArrayList<ChannelPair>();
        if (MultEqApplication.selectedMultEqData != null) {

            Channel[] channelArray = MultEqApplication.selectedMultEqData.getDetectedChannels();
            if (channelArray != null) {

                channelArray = Utility.sortChannelArray(channelArray);
                if (channelArray != null && channelArray.length != 0) {

                    for (Channel channel : channelArray) {

                        String name = Utility.getSpeakerPairName(getApplicationContext(), channel.getChannelType());

                        // The list holds the channel first, then its partner when
                        // Utility.getSpeakerPair returns a different type. Other code reads index
                        // 0 for the subwoofer check and for the channel lookup.
                        ArrayList<EnChannelType> speakerList = new ArrayList<>();
                        speakerList.add(channel.getChannelType());
                        EnChannelType enChannelType = Utility.getSpeakerPair(channel.getChannelType());

                        if(enChannelType != null && enChannelType != channel.getChannelType()) {
                            speakerList.add(enChannelType);
                        }

                        ChannelPair channelPair = new ChannelPair(name, speakerList);
                        // When two channels give the same pair name, only the first one's entry is
                        // kept, so a pair whose channels share a name is listed once.
                        if (!isChannelPairExistInList(channelPairList, channelPair.getChannelPairName())) {
                            channelPairList.add(channelPair);
                        }
                    }

                    mSelectedPosition = 0;
                    CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, channelPairList);
                    mSpinner.setAdapter(adapter);
                    mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Clearing the container drops the old slider, overlay and label box.
                            // Removing the info view's children detaches the shared label, so
                            // createSlider can add it to the new info view.
                            mTouchViewContainerRL.removeAllViews();
                            if (mFreqSliderInfoView != null) {
                                mFreqSliderInfoView.removeAllViews();
                            }
                            mFreqSlider             = null;
                            // Undo history belongs to a single pair, so it is dropped on every
                            // switch.
                            mSliderPositionStack.clear();
                            mSliderFrequencyStack.clear();
                            setUndoButtonStatus(false);

                            mSelectedPosition = position;
                            LogUtil.d("SpinnerPos = " + mSelectedPosition);
                            // Clears the previous pair's graph while the new one waits for its
                            // delayed draw.
                            mBackgroundGraph.setImageResource(0);
                            mBackgroundGraph.setImageResource(0);
                            mBackgroundGraph.setBackgroundResource(0);

                            Rect rect = new Rect();
                            mBackgroundGraph.getWindowVisibleDisplayFrame(rect);
                            // Sets the size that every frequency conversion uses, before the
                            // overlay and slider are placed.
                            cgSize.width   = rect.right - rect.left;
                            // For example, a 1080 px visible frame and a 1000 px measured graph
                            // give a width of 1000.
                            if (cgSize.width >= mBackgroundGraph.getMeasuredWidth()) {
                                cgSize.width = mBackgroundGraph.getMeasuredWidth();
                            }
                            cgSize.height  = Math.abs(rect.top - rect.bottom);

                            boolean isSubWoofer     =   Utility.isSubwoofer(((ChannelPair)mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList().get(0));

                            // maxFreqValue and the overlay limits must be set before createSlider,
                            // which clamps the start value and places the label with them.
                            if(isSubWoofer)
                            {
                                maxFreqValue = 250;
                                hideHigherFrequencyArea(true);
                            }
                            else
                            {
                                maxFreqValue = 20000;
                                hideHigherFrequencyArea(false);
                            }

                            createSlider();
                            Handler delay = new Handler();
                            delay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadGraphInBackground();
                                }
                            }, 500);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the black subwoofer overlay on the first call only, starting at the x of 260 on the
     * frequency axis for the cgSize current at that time, then shows or hides it. It also sets
     * INFO_VIEW_LIMIT_THRESHOLD and INFO_VIEW_MAX_LIMIT for label placement.
     */
    void hideHigherFrequencyArea(boolean isSubwoofer)
    {
        if(mDarkViewSubwoofer == null)
        {
            CGPoint pt = new CGPoint(260, 0);
            startXPos = (int)MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(pt, cgSize, 20.0F, 20000.0F, -30.0F, 20.0F).x;

            mDarkViewSubwoofer = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rp1.leftMargin = startXPos;
            mDarkViewSubwoofer.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            mDarkViewSubwoofer.setLayoutParams(rp1);
            ((RelativeLayout)findViewById(R.id.graph_parent_rl)).addView(mDarkViewSubwoofer);
        }

        if(isSubwoofer) {
            mDarkViewSubwoofer.setVisibility(View.VISIBLE);
            INFO_VIEW_LIMIT_THRESHOLD = 100;
        }
        else {
            mDarkViewSubwoofer.setVisibility(View.GONE);
            INFO_VIEW_LIMIT_THRESHOLD = (int)Utility.getDisplaySize(getApplicationContext()).getDisplayWidth()/2;
        }

        Rect rect = new Rect();
        mBackgroundGraph.getWindowVisibleDisplayFrame(rect);

        // For a subwoofer pair the label may not pass the overlay's left edge; otherwise it may
        // reach the visible frame's width.
        INFO_VIEW_MAX_LIMIT = isSubwoofer? startXPos : rect.right - rect.left;
    }

    /**
     * Linear search by exact name; an empty list gives false.
     */
    public boolean isChannelPairExistInList(List<ChannelPair> list, String name)
    {
        for (ChannelPair item : list)
        {
            if (item.getChannelPairName().equals(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Styles the spinner entries and marks the selected one in the drop-down with a check mark
     * that lines up across rows.
     */
    private class CustomSpinnerAdapter extends ArrayAdapter<ChannelPair> {
        List<ChannelPair> items;
        int maxCharCount = 0;
        private CustomSpinnerAdapter(Context context, int resource, List<ChannelPair> objects) {
            super(context, resource, objects);
            // Length of the longest name, used to pad shorter names so the check marks line up.
            for (ChannelPair item : objects)
            {
                if (maxCharCount < item.getChannelPairName().length())
                {
                    maxCharCount = item.getChannelPairName().length();
                }
            }
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Closed spinner text uses the title bar text size and the main text colour.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bar_text_size));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            //Is used to show a checkmark next to the selected item
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));

            // Only the selected row gets the padding and the check mark; other rows keep their
            // plain name.
            if (position == mSelectedPosition) {
                String spaces = "\u2000\u2000\u2000";
                int charsDiff = maxCharCount - items.get(position).getChannelPairName().length();
                for (int i = 0; i < charsDiff; i++) {
                    spaces = spaces.concat("\u2000");
                }
                view.setText(items.get(position).getChannelPairName().concat(spaces).concat("\u2713"));
            }

            return view;
        }
    }

    /**
     * Handles touches only after a slider exists and only from the three known views. An allowed
     * touch is handled by its action and consumed. A refused touch snaps the slider to the nearest
     * end through getFrequencyRange, and the method returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent touchEvent)
    {
        if ( mFreqSlider != null && isFrequencyRolloffTouchSource(view))
        {
            Rect backgroundBounds = getBackgroundGraphBoundsOnScreen();
            int touchXPosition = getTouchXPositionOnGraph(touchEvent, backgroundBounds);

            if (isSlideAllowed(touchXPosition))
            {
                LogUtil.d("Point Touched");
                switch (touchEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Frequency of the touched x for the label, forced to maxFreqValue at or
                        // past the right edge.
                        CGPoint point = MultEqApplication.selectedMultEqData.convertToFreqencyGainPoint(new CGPoint(touchXPosition, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);
                        if (touchEvent.getRawX() >= backgroundBounds.right) {
                            point.x = maxFreqValue;
                        }

                        // Pushes the label text shown before this drag, once per drag. Example: a
                        // slider created at 100 Hz makes the first press push 100 Hz and disarm; a
                        // release at 200 Hz rearms it; the next press pushes 200 Hz.
                        if (mCurrentPointToStack != -1) {
                            mSliderPositionStack.push((int) touchEvent.getRawX());
                            mSliderFrequencyStack.push(text.getText().toString());
                            mCurrentPointToStack = -1; //Force to initialize old point so that false data can not be entered
                        }

                        // Places the label box around the current slider x and shows the touched
                        // frequency before the slider itself moves.
                        if ((mFreqSliderInfoView != null)) {

                            RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) mFreqSliderInfoView.getLayoutParams();

                            if (mSlider_X_Position + TOUCH_POINT_INFO_VIEW_WIDTH > INFO_VIEW_MAX_LIMIT) {
                                pr.leftMargin = mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH;
                            } else if (mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH <= 0) {
                                pr.leftMargin = mSlider_X_Position;
                            } else {
                                pr.leftMargin = mSlider_X_Position - (TOUCH_POINT_INFO_VIEW_WIDTH / 2);
                            }
                            mFreqSliderInfoView.setLayoutParams(pr);
                            text = (TextView) mFreqSliderInfoView.getChildAt(0);
                            text.setText(String.valueOf((int)point.x).concat(" Hz\n"));

                        }

                        // Moves the slider to the touch. Above the subwoofer limit or outside the
                        // graph's height it refuses, and the slider stays where it was.
                        updateFrequencySliderForTouch(touchXPosition, backgroundBounds, touchEvent);

                        break;

                    case MotionEvent.ACTION_UP:
                        // Uses the slider's x rather than the release point, so the applied value
                        // matches where the slider stands even if the last move was refused.
                        point = MultEqApplication.selectedMultEqData.convertToFreqencyGainPoint(new CGPoint(mSlider_X_Position, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);
                        if(touchEvent.getRawX() >= backgroundBounds.right)
                        {
                            point.x = maxFreqValue;
                        }

                        //Change roll off for all speakers of the pair
                        ArrayList<EnChannelType> speakerGroup = ((ChannelPair)mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList();

                        // Every channel of the pair gets the same rolloff.
                        for(EnChannelType enChannelType : speakerGroup) {

                            MultEqApplication.selectedMultEqData.setFrequencyRangeRolloff((int)point.x, enChannelType);
                            LogUtil.d("Setting roll off for:" + enChannelType.toString() + ">>" + point.x);
                        }


                        // Arms the next press to push an undo entry and enables undo.
                        mCurrentPointToStack = mSlider_X_Position;
                        setUndoButtonStatus(true);

                        // Sends an analytics event only when at least five seconds have passed
                        // since the previous release. The stamp updates on every release, so
                        // releases at 0, 3, 7 and 13 s send events at 0 and 13 only.
                        if(System.currentTimeMillis()/1000 - timestamp >= 5L) {
                            // Firebase call for graph change
                            String channelPair = ((ChannelPair)mSpinner.getAdapter().getItem(mSelectedPosition)).getChannelPairName();
                            mFirebaseUtility.updateEventToFirebaseTrackerOpenDocumentFrequencyRange(channelPair + ": " + (int)point.x + "Hz");
                        }
                        timestamp = System.currentTimeMillis()/1000;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        updateFrequencySliderForTouch(touchXPosition, backgroundBounds, touchEvent);
                        break;

                }

                // Consuming the event keeps the rest of the gesture coming to this listener.
                return true;
            }

            // Example: a touch whose frequency converts below 21.2 is refused. Because that is
            // also below 25, getFrequencyRange returns 20, and 20 Hz is written to the pair. On a
            // subwoofer pair, a touch above 250 snaps to 250.
            updateSliderPosition(getFrequencyRange(touchXPosition));
        }

        return false;
    }

    /**
     * A position is allowed when its frequency is at least 21.2, it lies no further than the graph
     * width, and its frequency does not exceed maxFreqValue.
     */
    boolean isSlideAllowed(int pos)
    {
        CGPoint p = MultEqApplication.selectedMultEqData.convertToFreqencyGainPoint(new CGPoint(pos, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);

        if (21.2F > p.x)
        {
            return false;
        }

        return !(pos > getBackgroundGraphWidth() || p.x > maxFreqValue);

    }

    /**
     * Pops the newest position, then updateSliderPosition pops the matching label text. The slider
     * lands at that frequency, and the frequency is also written back to the pair. Undo is
     * disabled once the stacks are empty.
     */
    public void undoEdit()
    {
        if (mSliderPositionStack.size() > 0)
        {
            mSlider_X_Position = mSliderPositionStack.pop();
            updateSliderPosition();

            if (mSliderPositionStack.size() == 0) {
                setUndoButtonStatus(false);
            }
        } else {
            setUndoButtonStatus(false);
        }
    }

    /**
     * The enabled state and the text colour change together, so the button also looks disabled.
     */
    private void setUndoButtonStatus(boolean enable)
    {
        if (enable)
        {
            mUndoButton.setEnabled(true);
            mUndoButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_text_color));
        }
        else
        {
            mUndoButton.setEnabled(false);
            mUndoButton.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Builds the slider, the dimming overlay to its right and the frequency label box for the
     * selected channel's stored rolloff, and adds them to the touch container. It clamps the value
     * to 20 through maxFreqValue and the x to the graph width, clears the undo history and arms
     * the first undo push.
     */
    void createSlider()
    {

        RelativeLayout rl           =   new RelativeLayout(getApplicationContext());
        rl.addView(getLayoutInflater().inflate(R.layout.frequency_roll_off_seek, null));

        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp1.width = getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width);
       rp1.height = ViewGroup.LayoutParams.MATCH_PARENT;

        float value = getSelectedChannel().getFrequencyRangeRolloff();
        LogUtil.d("value>>>" + value);

        // For example, a stored 25000 on a subwoofer pair becomes 250, and a stored 0 becomes 20.
        if((int)value <= 20)
        {
            value = 20;
        }

        if((int)value >= maxFreqValue)
        {
            value = maxFreqValue;
        }

        CGPoint pt  =  new CGPoint(value, 0);
        // x of the clamped value on the frequency axis, capped at the graph width below.
        mSlider_X_Position = (int)MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(pt, cgSize, 20.0F, 20000.0F, -30.0F, 20.0F).x;
        if (mSlider_X_Position >= getBackgroundGraphWidth())  //To set the maximum point for frequency
        {
            mSlider_X_Position = getBackgroundGraphWidth();
        }

        if (!mSliderPositionStack.isEmpty())
        {
            mSliderPositionStack.clear();
            mSliderFrequencyStack.clear();
        }

         mCurrentPointToStack = mSlider_X_Position;
        LogUtil.d("xPosition==" + mSlider_X_Position);

        rp1.leftMargin = mSlider_X_Position - (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width) / 2) + getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);
        rp1.rightMargin = getBackgroundGraphWidth() - (mSlider_X_Position  +  (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2)) - getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);
        rl.setLayoutParams(rp1);

        RelativeLayout rl2          =   new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rp2.leftMargin = mSlider_X_Position;
        mDarkView = rl2;
        rl2.setBackgroundColor(ContextCompat.getColor(FrequencyRangeRolloffActivity.this, R.color.semi_transparent_black));
        rl2.setLayoutParams(rp2);

        mFreqSlider =   rl;
        rl.setOnTouchListener(this);
        // The overlay is added before the slider, so the slider draws above it.
        mTouchViewContainerRL.addView(rl2);
        mTouchViewContainerRL.addView(rl);

        //  Preparing the view to be displayed near the slider
        RelativeLayout          freqInfoRL              =   new RelativeLayout(getApplicationContext());
        freqInfoRL.setBackgroundResource(R.drawable.curve_editor_point_touch_info_bg);
        RelativeLayout.LayoutParams   touchInfoLayParams      =   new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        touchInfoLayParams.width     =   TOUCH_POINT_INFO_VIEW_WIDTH;
        touchInfoLayParams.height    =   TOUCH_POINT_INFO_VIEW_HEIGHT;
        // Label placement: right-aligned near INFO_VIEW_MAX_LIMIT, left-aligned when a label width
        // left of the slider is negative, otherwise centred on the slider.
        if (mSlider_X_Position + TOUCH_POINT_INFO_VIEW_WIDTH > INFO_VIEW_MAX_LIMIT)
        {
            touchInfoLayParams.leftMargin = mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH;
        }
        else if (mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH < 0)
        {
            touchInfoLayParams.leftMargin = mSlider_X_Position;
        }
        else
        {
            touchInfoLayParams.leftMargin = mSlider_X_Position - (TOUCH_POINT_INFO_VIEW_WIDTH / 2);
        }
        freqInfoRL.setLayoutParams(touchInfoLayParams);

        RelativeLayout.LayoutParams rp12 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Centres the label text in its box.
        rp12.addRule(RelativeLayout.CENTER_IN_PARENT,-1);

        // The label shows the clamped stored value, not a value converted back from x.
        text.setText(String.valueOf((int)value).concat(" Hz\n"));
        text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        text.setLayoutParams(rp12);
        text.setPadding(0, TOUCH_POINT_INFO_VIEW_HEIGHT/4, 0, 0);

        //  Add text to the layout
        freqInfoRL.addView(text);
        mFreqSliderInfoView     =   freqInfoRL;
        mTouchViewContainerRL.addView(freqInfoRL);
    }

    /**
     * Finds the detected channel whose type equals the first type in the selected pair; returns
     * null without data or without a match.
     */
    private Channel getSelectedChannel()
    {
        if (MultEqApplication.selectedMultEqData != null) {
            for (Channel ch : MultEqApplication.selectedMultEqData.getDetectedChannels()) {
                int index = 0;
                if (ch.getChannelType() == ((ChannelPair) mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList().get(index)) {
                    return ch;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first detected channel, in detection order, that is front left or front right;
     * returns null when there is none or no data.
     */
    private Channel getFrontChannel()
    {
        if (MultEqApplication.selectedMultEqData != null && MultEqApplication.selectedMultEqData.getDetectedChannels() != null) {
            for (Channel ch : MultEqApplication.selectedMultEqData.getDetectedChannels()) {
                if (ch.getChannelType() == EnChannelType.EnChannelType_FrontLeft ||
                        ch.getChannelType() == EnChannelType.EnChannelType_FrontRight) {
                    return ch;
                }
            }
        }

        return null;
    }

    /**
     * Pops the newest label text and strips Hz and whitespace, so 200 Hz with a trailing newline
     * and 200Hz both give 200, then moves the slider there. Text that does not parse gives 0. The
     * frequency stack must not be empty; undoEdit calls this only after popping a position from
     * the matching stack.
     */
    void updateSliderPosition()
    {
        String pos = mSliderFrequencyStack.pop();
        pos = pos.replace("Hz","").trim();

        int dbChange = 0;
        try{
            dbChange = Integer.parseInt(pos);
        }catch (Exception e){}

        updateSliderPosition(dbChange);
    }

    /**
     * Converts a frequency to x, clamps it to the graph width, moves the slider, overlay and label
     * by the same rules used while dragging, and writes the frequency to every channel of the
     * pair. Undo and refused-touch snapping use it, and mFreqSlider must already exist.
     */
    void updateSliderPosition(int  frequencyInHz)
    {
        CGPoint     point   =   MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(new CGPoint(frequencyInHz, 0), cgSize, 20.0F, 20000.0F, -30.0F, 20.0F);
        mSlider_X_Position = (int)point.x;
        if(mSlider_X_Position >= getBackgroundGraphWidth())
        {
            mSlider_X_Position = getBackgroundGraphWidth();
        }
        RelativeLayout.LayoutParams     pr      = (RelativeLayout.LayoutParams) mFreqSlider.getLayoutParams();
        pr.leftMargin           = mSlider_X_Position  - (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2) + getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);
        pr.rightMargin  = getBackgroundGraphWidth() - (mSlider_X_Position  + (getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_width)/2) )- getResources().getDimensionPixelOffset(R.dimen.frequency_roll_off_seek_line_width);

        mFreqSlider.setLayoutParams(pr);





        if (mDarkView != null)
        {
            RelativeLayout.LayoutParams pr2 = (RelativeLayout.LayoutParams) mDarkView.getLayoutParams();
            pr2.leftMargin = mSlider_X_Position ;
            mDarkView.setLayoutParams(pr2);
        }

        if (mFreqSliderInfoView != null)
        {
            RelativeLayout.LayoutParams pr3 = (RelativeLayout.LayoutParams) mFreqSliderInfoView.getLayoutParams();
            if (mSlider_X_Position + TOUCH_POINT_INFO_VIEW_WIDTH > INFO_VIEW_MAX_LIMIT)
            {
                pr3.leftMargin = mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH;
            }
            else if (mSlider_X_Position - TOUCH_POINT_INFO_VIEW_WIDTH <= 0)
            {
                pr3.leftMargin = mSlider_X_Position;
            }
            else
            {
                pr3.leftMargin = mSlider_X_Position - (TOUCH_POINT_INFO_VIEW_WIDTH / 2);
            }

            mFreqSliderInfoView.setLayoutParams(pr3);
            text = (TextView)mFreqSliderInfoView.getChildAt(0);
            // The label is written without a space; the Hz stripping in the no-argument
            // updateSliderPosition reads both forms.
            text.setText(String.valueOf(frequencyInHz).concat("Hz"));
        }

        ArrayList<EnChannelType> speakerGroup = ((ChannelPair)mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList();

        for (EnChannelType enChannelType : speakerGroup) {
            MultEqApplication.selectedMultEqData.setFrequencyRangeRolloff(frequencyInHz, enChannelType);
        }
    }

    /**
     * A spinner entry: a display name plus the channel types it controls, with the detected
     * channel first.
     */
    class ChannelPair {
        private String                  channelPairName;
        private ArrayList<EnChannelType> speakerList;

        public ChannelPair(String channelPairName, ArrayList<EnChannelType> speakerList) {
            this.channelPairName = channelPairName;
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

        // It is required to show properly in the spinner
        @NonNull
        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString in its TextView, so this name is the spinner
            // text.
            return channelPairName;
        }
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
