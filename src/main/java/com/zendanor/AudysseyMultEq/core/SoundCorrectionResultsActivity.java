/*
 * Shows an audio room-correction result as "before" and "after" graphs, one page per channel, in a
 * swipeable pager. onCreate runs in a set order: full-screen window and inset margins, a custom
 * action bar with Done and Help, the previous/next page buttons, then the pager adapter. The
 * adapter is given this activity as its flip listener, so it calls onLoadGraph for a page. That
 * method computes the before curve on the main thread and the after curve on a worker thread,
 * whose result comes back through mCgPointList to drawAfter. Both curves are read from the shared
 * MultEqApplication.selectedMultEqData, and Done clears its calculated curves before closing.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import androidx.viewpager.widget.ViewPager;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.SoundCorrectionResultsPagerAdapter;
import com.zendanor.AudysseyMultEq.interfaces.iCorrectionResultPagerFlipListener;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.CGSize;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnSoundCorrectionDisplayingType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.List;

/**
 * The SeekBar listener methods have empty bodies; the pager flip callback onLoadGraph is the one
 * that does the work.
 */
public class SoundCorrectionResultsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, iCorrectionResultPagerFlipListener {
    /**
     * Holds the most recently shown help overlay so onDestroy can dismiss it; each showHelp call
     * replaces the reference.
     */
    private Dialog mHelpDialog;

    private ViewPager mViewPager;
    private ActionBar mActionBar;
    private TransparentButton mDoneButton;
    private TitleMenuImageButton mHelpButton;
    /**
     * Their visibility is set by manageNavButtonVisiblity, and showHelp reads the next button's
     * position and visibility to place and schedule its hint.
     */
    private ImageButton prevNavIB, nextNavIB;
    /**
     * Reassigned on every showHelp call to the views of the newest help overlay.
     */
    LinearLayout mDoneDescLL, mForwardButtonDescLL;
    /**
     * Before-chart frame of the page most recently passed to onLoadGraph; overwritten on each
     * call, and drawAfter reads its width.
     */
    private FrameLayout mPlotAreaReference;
    /**
     * After-curve points handed over from the worker thread; set on the main thread just before
     * drawAfter reads them.
     */
    private List<CGPoint> mCgPointList;

    private FirebaseUtility firebaseUtility;
    /**
     * Shared by both page buttons, so a tap on either one blocks taps on the other for one second.
     */
    private long lastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sound_correction_results);
        // Only the top, left and right margins follow the system bars and cutout; the bottom
        // margin is left alone. Returning CONSUMED keeps child views from receiving the insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.soundcorrection_ll), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });

        // init must run before loadCurveDataToPager, because the pager and the page buttons it
        // needs are looked up in init.
        setActionBar();
        init();
        loadCurveDataToPager();
        // Casts the application to MultEqApplication for its tracker; an open event is logged once
        // per creation of this screen.
        firebaseUtility = new FirebaseUtility(((MultEqApplication)getApplication()).getDefaultTracker());
        firebaseUtility.updateEventToFirebaseTrackerOpenDocumentSoundCorrection();


    }

     void setActionBar() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        // The inflated custom view takes the place of the default title, which is turned off.
        mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
        View view = layoutInflater.inflate(R.layout.titlebar_sound_correction_results, null);
        mDoneButton = (TransparentButton) view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the curves computed for this screen from the shared data object before
                // the activity closes.
                MultEqApplication.selectedMultEqData.clearCalculatedCurves();
                finish();
            }
        });

        mHelpButton = (TitleMenuImageButton) view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });

        mActionBar.setCustomView(view);
    }

    void showHelp() {

        // A translucent, full-screen dialog that lays the help hints over the live screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View helpView = getLayoutInflater().inflate(R.layout.speaker_correction_results_help_overlay_layout, null, false);

        mDoneDescLL = (LinearLayout) helpView.findViewById(R.id.done_button_desc_ll);

        mForwardButtonDescLL = (LinearLayout) helpView.findViewById(R.id.forward_button_desc_ll);

        RelativeLayout.LayoutParams doneDescLLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the Done hint below the bar at two-thirds of the bar's height and shifted right
        // by two-thirds of the button's width; for example, a 120 px bar and a 90 px button give a
        // 80 px top margin and x = 60.
        doneDescLLParams.setMargins(0, (int) (mActionBar.getHeight()/1.5), 0, 0);
        mDoneDescLL.setLayoutParams(doneDescLLParams);
        mDoneDescLL.setX((float) (mDoneButton.getWidth() /1.5));



        RelativeLayout.LayoutParams forwardButtonDescLLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forwardButtonDescLLParams.setMargins(0, 0, 0, 0);
        mForwardButtonDescLL.setLayoutParams(forwardButtonDescLLParams);

        int[] location = new int[2];
        // Window coordinates of the next button: the hint goes one arrow-container width to its
        // left and at its vertical middle. A button at (1000, 500) with height 80 and a 200 px
        // container puts the hint at (800, 540).
        nextNavIB.getLocationInWindow(location);

        mForwardButtonDescLL.setX(location[0] - (getResources().getDimension(R.dimen.help_arrow_container_width)));
        mForwardButtonDescLL.setY(location[1] + (nextNavIB.getHeight() / 2));
        // Both hints start hidden and are revealed later by the delayed runnables.
        mDoneDescLL.setVisibility(View.INVISIBLE);
        mForwardButtonDescLL.setVisibility(View.INVISIBLE);


        dialog.setContentView(helpView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_DIM_BEHIND leaves the screen under the overlay undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();
        mHelpDialog = dialog;

        final Animation fadeInDone = new AlphaAnimation(0, 1);
        fadeInDone.setInterpolator(new DecelerateInterpolator());
        fadeInDone.setDuration(1000);
        
        final Animation fadeInForwardButton = new AlphaAnimation(0, 1);
        fadeInForwardButton.setInterpolator(new DecelerateInterpolator());
        fadeInForwardButton.setDuration(1000);


        final Animation animation2 = new AlphaAnimation(0, 1);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation2.setDuration(1000);

        // The no-argument Handler binds to the calling thread's looper, the main thread here. The
        // Done hint fades in after 1 s and the forward hint after 2 s, each over 1 s with a
        // decelerating curve.
        final Handler handlerDone = new Handler();
        final Runnable runnableDone = new Runnable() {
            @Override
            public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(fadeInDone);
            }
        };
        handlerDone.postDelayed(runnableDone, 1000);


        final Handler handlerForwardButton = new Handler();
        final Runnable runnableForwardButton = new Runnable() {
            @Override
            public void run() {
                mForwardButtonDescLL.setVisibility(View.VISIBLE);
                mForwardButtonDescLL.startAnimation(fadeInForwardButton);
            }
        };
        // The forward hint is scheduled only while the next button is showing, so it does not
        // appear on the last page.
        if (nextNavIB.getVisibility() == View.VISIBLE) {
            handlerForwardButton.postDelayed(runnableForwardButton, 2000);
        }


        // Removes any pending reveals so that no hint turns visible after the overlay has closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("Dialog dismissed");
                handlerDone.removeCallbacks(runnableDone);
                if (nextNavIB.getVisibility() == View.VISIBLE) {
                    handlerForwardButton.removeCallbacks(runnableForwardButton);
                }
            }
        });


        // Any touch on the overlay closes it; returning false leaves the event unconsumed.
        helpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });
    }


    void init() {
        // Reads views from the content layout, so it must run after setContentView.
        mViewPager = (ViewPager) findViewById(R.id.correction_view_pager);
        prevNavIB = (ImageButton) findViewById(R.id.prev_channel_ib);
        nextNavIB = (ImageButton) findViewById(R.id.next_channel_ib);

        prevNavIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore taps that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The page change is posted to the main looper rather than made inside the click,
                // and it scrolls smoothly to the previous page.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    }
                });

            }
        });


        nextNavIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-second guard as the previous button, using the same lastClickTime.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                });

            }
        });
    }

    /**
     * finish() does not end this method, so MainActivity is still started after this activity is
     * marked to close.
     */
    public void startMainActivity() {
        finish();
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }

    void loadCurveDataToPager() {
        // The adapter gets this activity for both constructor arguments; as an
        // iCorrectionResultPagerFlipListener it supplies onLoadGraph to draw each page.
        SoundCorrectionResultsPagerAdapter adapter = new SoundCorrectionResultsPagerAdapter(this, this);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The page count comes from the adapter's static channelArray, and the button
                // visibility is refreshed with each reported scroll position.
                manageNavButtonVisiblity(SoundCorrectionResultsPagerAdapter.channelArray.length,i);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Page 0 is checked first, so with a single page "previous" is hidden and "next" is
     * hidden too. With 5 pages, page 4 hides "next".
     */
    void manageNavButtonVisiblity(int totalPage, int currentPage) {
        if (currentPage == 0) {
            prevNavIB.setVisibility(View.INVISIBLE);
            nextNavIB.setVisibility(totalPage > 1 ? View.VISIBLE : View.INVISIBLE);
        } else if (currentPage == totalPage - 1) {
            nextNavIB.setVisibility(View.INVISIBLE);
            prevNavIB.setVisibility(View.VISIBLE);
        } else {
            nextNavIB.setVisibility(View.VISIBLE);
            prevNavIB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Does its work 10 ms later on the main thread; the sizes read inside come from view layout,
     * and getHeight and getWidth return 0 for a view that has not been laid out yet.
     */
    @Override
    public void onLoadGraph(final int position, final View view) {
        final Handler viewHandler = new Handler();
        final Runnable viewRunnable = new Runnable() {
            @Override
            public void run() {
                final ImageView beforeChartImage = (ImageView) view.findViewById(R.id.before_line_chart_iv);
                final ImageView afterChartImage = (ImageView) view.findViewById(R.id.after_line_chart_iv);
                mPlotAreaReference = (FrameLayout) view.findViewById(R.id.beforeChartLL);
                LogUtil.d("H1 X W1: " + mPlotAreaReference.getHeight() + " X " + mPlotAreaReference.getWidth());
                LogUtil.d("H2 X W2: " + afterChartImage.getLayoutParams().height + " X " + afterChartImage.getLayoutParams().width);

                // The before and after requests use this same size and the same pair of bounds.
                final CGSize size = new CGSize();
                size.height = mPlotAreaReference.getHeight();
                size.width = mPlotAreaReference.getWidth();

                // The adapter's own list maps a page position to the channel it shows there.
                final Channel channel = (Channel) SoundCorrectionResultsPagerAdapter.channelArray[position];
                List<CGPoint> pointList = MultEqApplication.selectedMultEqData.getSoundCorrectionDisplayingPoints(channel.getChannelType(),
                        size, -30.0f, 20.0f,
                        EnSoundCorrectionDisplayingType.EnSoundCorrectionDisplayingType_Before);
                LogUtil.d("getSoundCorrectionDisplayingPoints");

                // The array is as long as the frame is wide, so only that many points are kept.
                // With width 600, 800 points keep the first 600; 400 points leave the last 200
                // entries at 0.
                float[] beforePlot = new float[mPlotAreaReference.getWidth()];

                for (int i = 0; i < pointList.size(); i++) {
                    if (i < beforePlot.length) {
                        beforePlot[i] = pointList.get(i).y;
                    }
                }

                beforeChartImage.setVisibility(View.VISIBLE);

                // Drawn at the image view's own height and width; this task gets 1 and the after
                // task in drawAfter gets 2.
                DrawGraphTask beforeTask = new DrawGraphTask(getApplicationContext(), 1, beforeChartImage.getHeight(), beforeChartImage.getWidth(), beforePlot, beforeChartImage);

                beforeTask.setShowLabelsForRoomCorrection(true);
                beforeTask.setAnimationEnabled(true);
                beforeTask.execute();
                MultEqApplication.selectedMultEqData.getEnTargetCurveType();

                // The after curve is computed on a plain worker thread, and the result is posted
                // back to the main looper because views are changed only there.
                new Thread() {
                    @Override
                    public void run() {
                        final List<CGPoint> afterPoints = MultEqApplication.selectedMultEqData.getSoundCorrectionDisplayingPoints(channel.getChannelType(),
                                size, -30.0f, 20.0f,
                                EnSoundCorrectionDisplayingType.EnSoundCorrectionDisplayingType_After);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Written on the main thread right before drawAfter, which reads
                                // the field rather than a parameter.
                                mCgPointList = afterPoints;
                                drawAfter(view);
                            }
                        });
                    }
                }.start();
            }
        };
        viewHandler.postDelayed(viewRunnable, 10);
    }

    void drawAfter(View view) {
        // Starts at the frame width but is replaced by an array sized to the point list when the
        // list has points, so all after points are drawn. For example, 800 points give an
        // 800-entry array even at width 600, while the before curve keeps only 600.
        float[] afterPlot = new float[mPlotAreaReference.getWidth()];
        if (mCgPointList != null && mCgPointList.size() > 0) {
            afterPlot = new float[mCgPointList.size()];
        }
        for (int i = 0; i < mCgPointList.size(); i++) {
            afterPlot[i] = mCgPointList.get(i).y;
            LogUtil.d("704: afterPlot[i] = " + afterPlot[i]);
        }
        final ImageView beforeChartImage = (ImageView) view.findViewById(R.id.before_line_chart_iv);
        final ImageView afterChartImage = (ImageView) view.findViewById(R.id.after_line_chart_iv);
        afterChartImage.setVisibility(View.VISIBLE);
        // Same drawing settings as the before task except the type argument, and drawn into the
        // after image view.
        DrawGraphTask afterTask = new DrawGraphTask(getApplicationContext(), 2, afterChartImage.getHeight(), afterChartImage.getWidth(), afterPlot, afterChartImage);
        afterTask.setShowLabelsForRoomCorrection(true);
        afterTask.setAnimationEnabled(true);
        afterTask.execute();

        afterTask.setDelegate(new DrawGraphTask.TaskResponse() {
            @Override
            public void onTaskCompleted() {
            }
        });
    }


    @Override
    protected void onPause() {
        // The shared background held on the application is cleared on every pause, before the
        // superclass call.
        MultEqApplication.logarithmicGridBackground = null;
        super.onPause();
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
