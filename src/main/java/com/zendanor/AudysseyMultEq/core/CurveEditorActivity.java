/*
 * Lets the user reshape a channel's target curve by dragging points on a graph, then saves a
 * rendered image of the result when Done is pressed. All curve data lives in the shared
 * MultEqApplication.selectedMultEqData. Choosing a spinner entry points its curve editor at one
 * channel pair, and 250 ms later loadGraph draws a static background plot, an editable foreground
 * plot and one marker per custom point. Each touch runs onDown to pick a column, then onScroll to
 * turn finger positions into frequency/gain points and redraw, then onFling or the release to
 * commit through drawGraphInSaveMode. All of these methods share mForegroundPlotPoints (one y per
 * pixel column), mEditedPoint, mTouchedPosition and the static mStopDrawing flag.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.tasks.DrawEditableGraphTask;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.AudysseyMultEq.widget.CurvePointRelativeLayout;
import com.zendanor.AudysseyMultEq.widget.TitleMenuImageButton;
import com.zendanor.AudysseyMultEq.widget.TransparentButton;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.CGSize;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own GestureDetector listener. Only onDown, onScroll and onFling do editing
 * work; onSingleTapUp just consumes the release, and onLongPress and onShowPress are empty because
 * long-presses on markers are handled by each marker view's own listener.
 */
public class CurveEditorActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    private Dialog mHelpDialog;
    private ActionBar mActionBar;
    private Spinner mSpinner;
    /**
     * Index of the spinner entry currently being edited. onDown reads it to find the pair's first
     * speaker, and the dropdown adapter reads it to decide which row gets the check mark.
     */
    private int mSelectedPosition;
    private TitleMenuImageButton mHelpButton;
    private TransparentButton mDoneButton;
    private RelativeLayout mTouchViewContainerRL;
    /**
     * Holds -1 when no edit is in progress: onDown sets it on a miss, and spinner changes, undo
     * and clear all reset it. Otherwise onDown sets it to a graph column and onScroll replaces it
     * with the finger's raw screen x.
     */
    private int mTouchedPosition = 0;
    /**
     * These sizes start as base values and are rescaled once in scaleDimensionsForTheDisplay.
     * INFO_VIEW_LIMIT_THRESHOLD is later overwritten again by init and hideHigherFrequencyArea, so
     * only its final per-channel value decides which side the info bubble appears on.
     */
    private int TOUCH_POINT_INNER_VIEW_DIA = 25;
    private int TOUCH_POINT_INFO_VIEW_HEIGHT = 60;
    private int TOUCH_POINT_INFO_VIEW_WIDTH = 120;
    private int INFO_VIEW_LIMIT_THRESHOLD = 100;
    private int INFO_VIEW_RIGHT_MARGIN = 80;
    private int INFO_VIEW_LEFT_MARGIN = 150;
    private int INFO_TEXT_HORIZONTAL_PADDING = 10;
    private int INFO_TEXT_VERTICAL_PADDING = 5;

    /**
     * Action bar height plus status bar height, recomputed on every spinner selection.
     * getCurrentFGPoint and onScroll subtract it to turn raw screen Y into a graph-relative Y, so
     * it stays 0 until the first selection.
     */
    int actionBarHeight;
    int displayWidth,displayHeight;
    RelativeLayout mDarkView;

    LinearLayout mDoneDescLL,mSpinnerDescLL,mUndoDescLL,mClearAllDescLL,mPlotDescLL;

    /**
     * Allows only one remove popup at a time. It is set when the popup opens and cleared by
     * onDown, the Yes button and the No button.
     */
    public boolean isRemoveInfoShowing = false;
    /**
     * Frequency/gain point of the previous drag event, compared against the current one to find
     * the drag direction; initStatus clears it after each commit.
     */
    CGPoint previousFGPoint;

    /**
     * False while a foreground redraw started by onScroll or deletePoint is running; onScroll
     * skips starting another redraw until the task's callback sets it back to true.
     */
    boolean isDrawingCompleted = true;

    private TransparentButton mUndoButton;

    private TransparentButton mClearAllButton;
    private RelativeLayout mBottomBarRL;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder mBuilderSingle;
    /**
     * Latches set when a drag runs into a neighbouring custom point on that side.
     * getMovementDirection clears the opposite latch when the drag reverses, and initStatus clears
     * both.
     */
    boolean scrollBlockLeft = false;
    boolean scrollBlockRight = false;
    /**
     * The detected Channel whose type matches the first speaker of the selected pair. Its custom
     * target curve points are the list that editing, deleting and the markers work on.
     */
    Channel selectedChannel = null;
    /**
     * Upper clamp in Hz for edited points: set to 250 for a subwoofer channel and 20000 otherwise
     * on each selection. showRemovePointPopup also converts it to a pixel x to find the plot's
     * right end.
     */
    int maxFreqValue = 20000;
    /**
     * Pixel x of 250 Hz plus the graph's left margin, computed when the dark overlay is first
     * built. For subwoofer pairs onDown rejects touches to the right of it.
     */
    private int startXPos = 0;

    private FirebaseUtility firebaseUtility;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the cached grid background so the plots for this screen are built fresh; onPause
        // clears it again.
        MultEqApplication.logarithmicGridBackground = null;
        // The no-title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_curve_editor);

        // Applies the system-bar and display-cutout insets as top, left and right margins on the
        // root layout. The bottom inset is not applied, so the bottom bar can extend to the window
        // edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.curve_rl), (v, insets) -> {
            Insets sysBar = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = sysBar.top;
            mlp.leftMargin = sysBar.left;
            mlp.rightMargin = sysBar.right;
            v.setLayoutParams(mlp);
            // return CONSUMED if you don't want the window insets to keep being
            // passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

        // Order matters here: the sizes are scaled before any view uses them, setActionBar creates
        // mSpinner before loadSpinnerItems gives it an adapter, and init finds the graph views
        // that the spinner's selection listener later touches.
        scaleDimensionsForTheDisplay();
        setActionBar();
        init();
        loadSpinnerItems();

        // Reports an open event for this screen through the application's default tracker.
        firebaseUtility = new FirebaseUtility(((MultEqApplication) getApplication()).getDefaultTracker());
        firebaseUtility.updateEventToFirebaseTrackerOpenDocumentCurveEditor();
    }


    /**
     * Each size is multiplied by Utility.getPixelDensity and then divided by 213 in integer
     * arithmetic, so the fraction is dropped only once. For example, a density of 320 turns 25
     * into 8000/213 = 37. Calling this a second time would scale the values again.
     */
    void scaleDimensionsForTheDisplay(){
        TOUCH_POINT_INNER_VIEW_DIA = TOUCH_POINT_INNER_VIEW_DIA * Utility.getPixelDensity(getApplicationContext()) / 213;
        TOUCH_POINT_INFO_VIEW_HEIGHT = TOUCH_POINT_INFO_VIEW_HEIGHT * Utility.getPixelDensity(getApplicationContext()) / 213;
        TOUCH_POINT_INFO_VIEW_WIDTH = TOUCH_POINT_INFO_VIEW_WIDTH * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_LIMIT_THRESHOLD = INFO_VIEW_LIMIT_THRESHOLD * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_RIGHT_MARGIN = INFO_VIEW_RIGHT_MARGIN * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_VIEW_LEFT_MARGIN = INFO_VIEW_LEFT_MARGIN * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_TEXT_HORIZONTAL_PADDING = INFO_TEXT_HORIZONTAL_PADDING * Utility.getPixelDensity(getApplicationContext()) / 213;
        INFO_TEXT_VERTICAL_PADDING = INFO_TEXT_VERTICAL_PADDING * Utility.getPixelDensity(getApplicationContext()) / 213;
    }

    void setActionBar() {
        LayoutInflater inflator = LayoutInflater.from(this);
        mActionBar = this.getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorTitleBarDefaultColor)));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        View view = inflator.inflate(R.layout.titlebar_curve_editor, null);
        mSpinner = (Spinner) view.findViewById(R.id.channels_spinner);

        // Tints the spinner's background and arrow white so they are visible on the coloured title
        // bar.
        mSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        mSpinner.setSelection(0, true);

        mDoneButton = (TransparentButton) view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Done does nothing until data is selected. It is disabled while the image task
                // runs so a second tap cannot start another one. Without a front-left channel
                // no image is drawn and the screen closes at once.
                if(MultEqApplication.selectedMultEqData != null){
                    if (getFrontChannel() == null) {
                        finish();
                        return;
                    }
                    mDoneButton.setEnabled(false);

                    // The image is built from the utility's plot points for the shared data and
                    // the front-left channel's frequency-range rolloff. finish runs only from the
                    // task's completion callback, which also re-enables the button.
                    DrawGraphImageTask task = new DrawGraphImageTask(getApplicationContext(), "curve_open_bg", Utility.getPlotPointsFromMultEqData(getApplicationContext(), 1), 1,getFrontChannel().getFrequencyRangeRolloff());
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

        mHelpButton = (TitleMenuImageButton) view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        this.mActionBar.setCustomView(view);
    }

    /**
     * Returns the first detected channel of type FrontLeft, or null if there is none. It
     * dereferences selectedMultEqData, so callers check that it is non-null first, as the Done
     * handler does.
     */
    private Channel getFrontChannel() {
        Channel frontChannel = null;
        for(Channel channel: MultEqApplication.selectedMultEqData.getDetectedChannels()){
            if(channel.getChannelType() == EnChannelType.EnChannelType_FrontLeft){
                frontChannel = channel;
                break;
            }
        }
        return frontChannel;
    }


    /**
     * Receives events both from the foreground image's touch listener and from the activity-level
     * onTouchEvent.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Two stacked images: the background is drawn once per load with labels and animation, and the
     * foreground is redrawn after every edit from mForegroundPlotPoints.
     */
    private ImageView mBackgroundGraph;
    private ImageView mForeGroundGraph;

    // Method for init the main view
    void init() {

        // Wires the bottom bar. Clear all asks for confirmation first; Undo acts at once.
        mBottomBarRL=(RelativeLayout)findViewById(R.id.curve_editor_bottom_bar);
        mClearAllButton=(TransparentButton)findViewById(R.id.clear_all);
        mClearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearAllWarningDialog();
            }
        });

        mUndoButton=(TransparentButton)findViewById(R.id.undo);
        mUndoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                undoEdit();
            }
        });

        // Replaces the scaled threshold with half the display width. hideHigherFrequencyArea
        // overwrites it again per channel with the pixel x of a fixed frequency.
        INFO_VIEW_LIMIT_THRESHOLD = (int)Utility.getDisplaySize(getApplicationContext()).getDisplayWidth() / 2;
        mTouchViewContainerRL = (RelativeLayout) findViewById(R.id.touch_point_layout_rl);

        mBackgroundGraph = (ImageView) findViewById(R.id.graph_background);
        mForeGroundGraph = (ImageView) findViewById(R.id.graph_foreground);

        mDetector = new GestureDetectorCompat(this, this);

        // The detector consumes down, scroll, tap and fling events. A drag that ends slowly is
        // reported as unhandled on release, so the commit through drawGraphInSaveMode happens
        // here; a fast release goes to onFling, which commits itself.
        mForeGroundGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(mDetector.onTouchEvent(event)){return true;}

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    drawGraphInSaveMode();
                }
                return false;
            }
        });
    }

    /**
     * Touches that no view consumed also reach the detector, so gestures that start outside the
     * foreground image are still tracked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * ArrayAdapter whose rows show ChannelPair.toString. maxCharCount is the longest pair name,
     * used to pad the selected dropdown row so its check mark lines up with the longest name.
     */
    private class CustomSpinnerAdapter extends ArrayAdapter<ChannelPair> {
        int maxCharCount = 0;
        List<ChannelPair> items;
        private CustomSpinnerAdapter(Context context, int textViewResourceId,
                                     List<ChannelPair> pairs) {
            super(context, textViewResourceId, pairs);

            for(ChannelPair channelPair:pairs){
                if(maxCharCount < channelPair.getChannelPairName().length()){
                    maxCharCount = channelPair.getChannelPairName().length();
                }
            }
            items=pairs;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            // The closed spinner shows the selected name in the main text colour at the title-bar
            // text size, given in raw pixels.
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_bar_text_size));
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Dropdown rows reuse the closed-view layout from super.getView, so only the colour
            // changes here and the selected row gets a padded check mark.
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));

            if(position == mSelectedPosition) {
                // Three en-quad spaces are added, plus one more for each character the name is
                // short of the longest. For example, with a longest name of 10 characters and a
                // selected name of 6, the row is the name, 7 spaces and the check-mark character.
                String space = "\u2000\u2000\u2000";

                int padChar = maxCharCount - items.get(position).getChannelPairName().length();
                for(int i = 0; i<padChar; i++){
                    space =  space.concat("\u2000");
                }

                v.setText(items.get(position).getChannelPairName().concat(space).concat("\u2713"));
            }
            return v;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            isRemoveInfoShowing = false;

            int xPos = 0;
            //Checking whether point is in close proximity to edge
            if(((int) e.getX() + TOUCH_POINT_INNER_VIEW_DIA / 2) > mForeGroundGraph.getWidth()){
                xPos = ((int) e.getX() - TOUCH_POINT_INNER_VIEW_DIA / 2);
            }else if(((int) e.getX() + TOUCH_POINT_INNER_VIEW_DIA / 2) < TOUCH_POINT_INNER_VIEW_DIA){
                xPos = TOUCH_POINT_INNER_VIEW_DIA / 2;
            }else{
                xPos = (int) e.getX();
            }

            mTouchedPosition = Utility.getLineTouchedPoint(mForegroundPlotPoints, xPos, (int) e.getY(), mForeGroundGraph);
            LogUtil.d("mTouchedPosition>>" + mTouchedPosition);
            if(mSpinner!=null && mSpinner.getAdapter() != null){
                ChannelPair channelPair = (ChannelPair) mSpinner.getAdapter().getItem(mSelectedPosition);
                // The first speaker in the pair decides whether the subwoofer restriction applies.
                EnChannelType channelType = channelPair != null ? channelPair.getSpeakerList().get(0) : null;
                if(Utility.isSubwoofer(channelType ) && (xPos > startXPos)){
                    mTouchedPosition = -1;
                }
            }

            if (mTouchedPosition != -1) {

                mEditedPoint = getCurrentFGPoint(e);
                // getCurrentFGPoint returns null until loadGraph has filled mOriginalPlotPoints,
                // so a touch before the first load starts no edit.
                if(mEditedPoint==null){
                    return true;
                }
                mStopDrawing = false;
            } else {
                updateTouchPoint(null);
            }
        }

        return true;
    }

    private CGPoint mEditedPoint = null;
    /**
     * Each move converts the finger to a frequency/gain point and rejects it if the drag is not
     * moving horizontally or would reach a neighbour. Inside the graph band it replaces custom
     * points within half an octave with the new one, pushes the list into the shared data and, if
     * no redraw is running, copies the displayed curve and redraws the foreground.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (mTouchedPosition != -1) {

            // From here on the column is the finger's raw screen x, not the value chosen in
            // onDown.
            float rawX = e2.getRawX();
            mTouchedPosition = (int)rawX;
            CGPoint editedPoint = getCurrentFGPoint(e2);
            if(editedPoint == null){
                return true;
            }
            // The first move after a down is always blocked, because previousFGPoint is still null
            // and the direction comes out as 0. Only from the second move onward does a direction
            // exist.
            if(isMovementBlocked(editedPoint)){
                return true;
            }

            // Accepts the move only while raw Y lies between the action bar (plus one marker) and
            // the top of the bottom bar (less half a marker), and raw x lies no more than half a
            // marker past the plot's width.
            if (e2.getAction() == MotionEvent.ACTION_MOVE && e2.getRawY() >= actionBarHeight + TOUCH_POINT_INNER_VIEW_DIA
                    && e2.getRawY() <= displayHeight - (mBottomBarRL.getHeight() + TOUCH_POINT_INNER_VIEW_DIA/2)
                    && rawX < mForeGroundGraph.getWidth()+TOUCH_POINT_INNER_VIEW_DIA/2
                    && mTouchedPosition != -1){


                mEditedPoint = editedPoint;

                // The replacement window is half an octave either side: for 1000 Hz it spans about
                // 707 Hz to 1414 Hz.
                float start = (float)(mEditedPoint.x / Math.sqrt(2));
                float endF =  (float)(mEditedPoint.x * Math.sqrt(2));

                boolean hasXInRange = false;
                List<CGPoint> pointArrayList = new ArrayList<>();
                // Points inside the window are dropped and flagged through hasXInRange. Points
                // outside are kept unless they lie within 1 Hz of the new x. The edited point is
                // always appended last. The drag passes false as the last argument; the commit in
                // drawGraphInSaveMode passes true, true.
                for(CGPoint point: selectedChannel.getCurveEditorCustomTargetCurvePoints()){
                    if (point.x >= start && point.x <=endF) {
                        hasXInRange = true;
                        continue;
                    }else if(Math.abs(point.x - mEditedPoint.x) >= 1.0f) {
                        pointArrayList.add(point);
                    }
                }
                pointArrayList.add(mEditedPoint);
                MultEqApplication.selectedMultEqData.curveEditorSetCustomTargetCurve(pointArrayList,
                        hasXInRange,
                        false);

                // Only one redraw runs at a time. Moves that arrive meanwhile still update the
                // curve data but not the foreground array or image, and the callback redraws the
                // markers with the current mEditedPoint before opening the gate again.
                if (isDrawingCompleted) {
                    isDrawingCompleted = false;
                    // The displaying points hold one y per pixel column; they are copied into the
                    // foreground array that the redraw and the markers read.
                    List<CGPoint> ybList = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
                    for (int i = 0; i < ybList.size(); i++) {
                        CGPoint point = ybList.get(i);
                        mForegroundPlotPoints[i] = point.y;
                    }

                    if (!mStopDrawing) {

                        DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
                        task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
                            @Override
                            public void onTaskCompleted() {
                                updateTouchPoint(mEditedPoint);
                                isDrawingCompleted = true;
                            }
                        });
                        task.execute();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Boxes the foreground array into a new list, so a task gets the values as they were at this
     * moment and later writes to the array do not reach it.
     */
    private ArrayList<Float> getPlotPointsList() {
        ArrayList<Float> plotPointsList = new ArrayList<>();
        for (int i = 0; i < mForegroundPlotPoints.length; i++) {
            plotPointsList.add(mForegroundPlotPoints[i]);
        }
        return plotPointsList;
    }

    /**
     * Direction 1 is right and -1 is left. A blocked side stays blocked through its latch,
     * otherwise the neighbour check decides. Direction 0 (no horizontal change or no previous
     * point) always blocks.
     */
    private boolean isMovementBlocked(CGPoint currentPoint){
        boolean isBlocked = false;
        int direction = getMovementDirection(currentPoint);

        if(direction==1){ //right
            if(this.scrollBlockRight == true){
                isBlocked = true;
            }else{
                isBlocked = isThereAnyNearByPointInRightSide(currentPoint);
            }
        }else if(direction==-1){ //left
            if(scrollBlockLeft == true){
                isBlocked = true;
            }else{
                isBlocked = isThereAnyNearByPointInLeftSide(currentPoint);
            }
        }else{ //not changed
            isBlocked = true;
        }

        return isBlocked;
    }


    /**
     * Runs at the end of every commit so the next drag starts with no direction history and no
     * latches.
     */
    private void initStatus(){
        this.scrollBlockLeft = false;
        this.scrollBlockRight = false;
        this.previousFGPoint = null;
    }

    /**
     * Also stores currentPoint as the new previous point. Reversing direction clears the latch on
     * the side being moved away from, so a drag stopped by a neighbour can back off.
     */
    private int getMovementDirection(CGPoint currentPoint){
        int direction = 0;
        if(this.previousFGPoint != null){
            if(currentPoint.x > this.previousFGPoint.x){ //right
                direction = 1;
                this.scrollBlockLeft = false;
            }else if(currentPoint.x < this.previousFGPoint.x){ //left
                direction = -1;
                this.scrollBlockRight = false;
            }
        }

        this.previousFGPoint = currentPoint;
        return direction;
    }

    /**
     * Blocks and latches left when any existing point lies strictly below the current frequency
     * but at or above x/√2. For 1000 Hz the limit is about 707 Hz: a point at 800 Hz blocks, one
     * at 600 Hz does not.
     */
    private boolean isThereAnyNearByPointInLeftSide(CGPoint currentPoint){

        boolean isThereAnyNearByPoint = false;

        float start = (float)(currentPoint.x / Math.sqrt(2));
        for(CGPoint point: selectedChannel.getCurveEditorCustomTargetCurvePoints()){
            if((point.x- currentPoint.x) < 0 && (point.x >= start)){
                isThereAnyNearByPoint = true;
                scrollBlockLeft = true;
            }
        }
        return isThereAnyNearByPoint;
    }

    /**
     * Mirror of the left check, with the limit at x·√2 (about 1414 Hz for 1000 Hz). A point at
     * exactly the current frequency counts on neither side.
     */
    private boolean isThereAnyNearByPointInRightSide(CGPoint currentPoint){

        boolean isThereAnyNearByPoint = false;
        float endF =  (float)(currentPoint.x * Math.sqrt(2));

        for(CGPoint point: selectedChannel.getCurveEditorCustomTargetCurvePoints()){
            if((point.x - currentPoint.x) > 0 && (point.x <=endF)){
                isThereAnyNearByPoint = true;
                scrollBlockRight = true;
            }
        }

        LogUtil.d("Near by points...Right.."+isThereAnyNearByPoint+" Current Point>>" + currentPoint.x);

        return isThereAnyNearByPoint;
    }


    /**
     * Returns the touch as a frequency in Hz and a gain in dB relative to the original curve. Both
     * the finger and the original curve at the same column are converted with the editor's
     * converter and subtracted. The gain is clamped to ±12 and the frequency to 20..maxFreqValue.
     * For example, original -3 dB and finger +5 dB give 8; finger +15 dB gives 18, clamped to 12.
     */
    private CGPoint getCurrentFGPoint(MotionEvent e2) {
        if(mTouchedPosition < 0) {
            mTouchedPosition = 0;
        }

        if(mOriginalPlotPoints == null){
            return null;
        }

        float y = e2.getRawY();
        // Raw Y minus the action bar and half a marker gives a top-down graph Y. It is flipped
        // with the graph height below because the converter takes bottom-up coordinates.
        float calculatedY = Math.round(y - (actionBarHeight + TOUCH_POINT_INNER_VIEW_DIA/2));
        // Columns past the end of the original curve use its last value.
        int finalCGYPosition = mTouchedPosition >= mOriginalPlotPoints.length ? mOriginalPlotPoints.length-1 : mTouchedPosition;
        CGPoint cgPointInitial = new CGPoint(mTouchedPosition, mOriginalPlotPoints[finalCGYPosition]);
        CGPoint fgPointInitial = MultEqApplication.selectedMultEqData.curveEditorConvertCGToFGPoint(cgPointInitial);

        CGPoint cgPoint = new CGPoint(mTouchedPosition, mForeGroundGraph.getHeight() - calculatedY);
        CGPoint fgPoint = MultEqApplication.selectedMultEqData.curveEditorConvertCGToFGPoint(cgPoint);

        float deltaY = fgPoint.y - fgPointInitial.y;
        if (deltaY > 12f) {
            fgPoint.y = 12;
        } else if (deltaY < -12f) {
            fgPoint.y = -12;
        } else {
            fgPoint.y = deltaY;
        }

        if(fgPoint.x > maxFreqValue){
            fgPoint.x = maxFreqValue;
        }else if(fgPoint.x < 20.0f){
            fgPoint.x = 20.0f;
        }

        return fgPoint;
    }

    /**
     * A fast release commits the edit; returning true stops the touch listener from also
     * committing on that ACTION_UP.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        drawGraphInSaveMode();
        return true;
    }

    /**
     * Commits the dragged point. The work is posted to run after the current touch dispatch, while
     * initStatus runs immediately. The posted work repeats the half-octave replacement, stores it
     * with the commit flags, refreshes the foreground and markers, marks the drag as finished and
     * updates Undo from the channel's history. Nothing is committed when mEditedPoint is null or
     * the edit was reset to -1.
     */
    private void drawGraphInSaveMode() {
        if(mEditedPoint!=null){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(mTouchedPosition!=-1){

                        CGPoint point= mEditedPoint;

                        float start = (float)(point.x / Math.sqrt(2));
                        float endF =  (float)(point.x * Math.sqrt(2));
                        List<CGPoint> pointArrayList = new ArrayList<>();
                        for(CGPoint point1: selectedChannel.getCurveEditorCustomTargetCurvePoints()){
                            if (!(point1.x >= start && point1.x <=endF) && Math.abs(point1.x - point.x) >= 1.0f) {
                                pointArrayList.add(point1);
                            }
                        }
                        pointArrayList.add(point);
                        MultEqApplication.selectedMultEqData.curveEditorSetCustomTargetCurve(pointArrayList,
                                true,
                                true);
                        List<CGPoint> ybList = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
                        for (int i = 0; i < ybList.size(); i++) {

                            // Unlike the drag path, this copy is bounded by the array length, so
                            // extra display points are ignored.
                            if (i < mForegroundPlotPoints.length) {
                                CGPoint point1 = ybList.get(i);
                                mForegroundPlotPoints[i] = point1.y;
                            }
                        }

                        if (!mStopDrawing) {
                            DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
                            task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
                                @Override
                                public void onTaskCompleted() {
                                    updateTouchPoint(mEditedPoint);

                                    isDrawingCompleted = true;
                                }
                            });
                            task.execute();
                        }

                        // Rebuilds the markers without the info bubble right away; the redraw's
                        // callback later shows the bubble for mEditedPoint again.
                        updateTouchPoint(null);

                        // With mStopDrawing true, the next updateTouchPoint draws the edited
                        // marker white, refreshes the foreground once and clears the flag.
                        mStopDrawing = true;
                        isDrawingCompleted = true;
                        setUndoButtonStatus(selectedChannel.hasCustomTargetCurveHistory());
                    }
                }
            });
        }
        initStatus();
    }

    /**
     * Static, so its value is shared by all instances of this activity. It is set true after a
     * commit and set false by onDown, loadGraph, undo, delete and spinner changes; while true, the
     * drag redraw path starts no task.
     */
    public static boolean mStopDrawing = false;
    /**
     * Replaces every marker view with one per custom point, converted to pixel coordinates. An
     * editPoint is appended last and drawn blue while dragging or white after a commit, with an
     * info bubble showing its Hz and dB. Long-pressing any marker opens the remove popup. Does
     * nothing when no channel is selected.
     */
    private void updateTouchPoint(CGPoint editPoint) {

        final RelativeLayout info = new RelativeLayout(getApplicationContext());
        // Reads the flag on entry because the end of this method clears it.
        boolean isStopDrawing = mStopDrawing;
        if(selectedChannel != null) {

            // Also removes any open remove popup or info bubble, since they are children of the
            // same container.
            mTouchViewContainerRL.removeAllViews();

            List<CGPoint> tempPoints = selectedChannel.getCurveEditorCustomTargetCurvePoints();
            final List<CGPoint> cgPoints = new ArrayList<>();

            // The edit point goes last so the loop below can identify it by index.
            if(null != editPoint) {
                tempPoints.add(editPoint);
            }

            for(CGPoint point:tempPoints){
                cgPoints.add(MultEqApplication.selectedMultEqData.curveEditorConvertFGToCGPoint(point));
            }

            for (int i = 0; i < cgPoints.size(); i++) {
                try{
                    final CGPoint cgPoint = cgPoints.get(i);
                    // Each marker keeps its pixel point so the long-press handler can read it
                    // back.
                    CurvePointRelativeLayout frameLayout = new CurvePointRelativeLayout(getApplicationContext(), cgPoint);
                    frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Highlights the pressed marker, hides this call's info bubble and
                            // opens the popup. Returning false leaves the long-press unconsumed.
                            if (!isRemoveInfoShowing) {
                                v.setBackgroundResource(R.drawable.touch_point_blue);
                                CurvePointRelativeLayout relativeLayout = (CurvePointRelativeLayout) v;
                                CGPoint point = relativeLayout.getPoint();

                                if (info != null) {
                                    info.setVisibility(View.INVISIBLE);
                                }

                                showRemovePointPopup(point);
                            }
                            return false;
                        }
                    });
                    if (editPoint != null && i == cgPoints.size() - 1) {
                        frameLayout.setBackgroundResource(isStopDrawing ? R.drawable.touch_point_white : R.drawable.touch_point_blue);
                    } else if (editPoint != null && Utility.inCircle(cgPoint.x, cgPoint.y, cgPoints.get(cgPoints.size() - 1).x, cgPoints.get(cgPoints.size() - 1).y, TOUCH_POINT_INNER_VIEW_DIA)) {
                        continue;
                    } else {
                        frameLayout.setBackgroundResource(R.drawable.touch_point_white);
                    }
                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams.width = TOUCH_POINT_INNER_VIEW_DIA;
                    relativeLayoutParams.height = TOUCH_POINT_INNER_VIEW_DIA;

                    // The marker's height comes from the drawn foreground curve at its column, not
                    // from the point's own y, so it sits on the line. Columns past the end use the
                    // last column. For example, graph height 600, curve value 240 and diameter 24
                    // give a top margin of 600 - 240 - 12 = 348.
                    int indexPosition = cgPoint.x >= mForegroundPlotPoints.length ? mForegroundPlotPoints.length - 1 : (int) cgPoint.x;
                    relativeLayoutParams.setMargins(((int) cgPoint.x - (TOUCH_POINT_INNER_VIEW_DIA / 2)) + ((RelativeLayout.LayoutParams) mForeGroundGraph.getLayoutParams()).leftMargin, (mForeGroundGraph.getHeight() - ((int) mForegroundPlotPoints[indexPosition])) - (TOUCH_POINT_INNER_VIEW_DIA / 2), 0, 0);
                    frameLayout.setLayoutParams(relativeLayoutParams);
                    mTouchViewContainerRL.addView(frameLayout);
                }catch(Exception e){
                }
            }

            if (null != editPoint) {

                CGPoint finalCGPoint = cgPoints.get(cgPoints.size() - 1);

                info.setBackgroundResource(R.drawable.curve_editor_point_touch_info_bg);

                RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                int yPosition;
                if (finalCGPoint.x >= mForegroundPlotPoints.length) {
                    yPosition = (int) mForegroundPlotPoints[mForegroundPlotPoints.length - 1];
                } else {
                    yPosition = (int) mForegroundPlotPoints[(int) finalCGPoint.x];
                }
                // Flooring the curve height at 1 keeps the bubble placement below from starting at
                // a zero or negative height.
                if (yPosition < 1) {
                    yPosition = 1;
                }
                //Y Pos check
                int infoX = (int) finalCGPoint.x;
                // The bubble's top sits 1.5 bubble heights above the curve, clamped at 0. For
                // example, height 600, curve 240 and bubble 60 give 600 - (240 + 90) = 270.
                int infoY = mForeGroundGraph.getHeight() - (yPosition + ((int) (TOUCH_POINT_INFO_VIEW_HEIGHT * 1.5)));
                if (infoY < 0) {
                    infoY = 0;
                }

                // Points left of the threshold get the bubble to their right, shifted by the right
                // margin. Others get it to their left, shifted by the left margin and clamped at
                // 0. For example, with threshold 500 and right margin 80, a point at x 300 puts
                // the bubble at 380.
                if ((finalCGPoint.x - INFO_VIEW_LIMIT_THRESHOLD) < 1) { //Right side

                    infoX += INFO_VIEW_RIGHT_MARGIN;

                    infoLayoutParams.setMargins(infoX, infoY, 0, 0);
                } else {//Left side
                    if (infoX - INFO_VIEW_LEFT_MARGIN < 0) {
                        infoX = 0;
                    } else {
                        infoX -= INFO_VIEW_LEFT_MARGIN;
                    }
                    infoLayoutParams.setMargins(infoX, infoY, 0, 0);
                }
                infoLayoutParams.height = TOUCH_POINT_INFO_VIEW_HEIGHT;
                info.setLayoutParams(infoLayoutParams);

                TextView title = new TextView(getApplicationContext());
                title.setId(R.id.tv_title);
                RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleLp.addRule(RelativeLayout.CENTER_IN_PARENT, title.getId());
                title.setPadding(INFO_TEXT_HORIZONTAL_PADDING, INFO_TEXT_VERTICAL_PADDING, INFO_TEXT_HORIZONTAL_PADDING, INFO_TEXT_VERTICAL_PADDING);
                title.setLayoutParams(titleLp);
                // Shows the frequency truncated to whole Hz and the gain rounded to 2 decimals
                // with its sign, on two lines.
                title.setText((String.valueOf((int) editPoint.x)).concat(" Hz\n").concat(Utility.getSignedValue(Utility.round(editPoint.y, 2))).concat(" dB"));

                title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                info.addView(title);

                mTouchViewContainerRL.addView(info);

            }

            // After a commit, redraws the foreground once more from the stored curve and clears
            // the flag; the callback does nothing more.
            if (isStopDrawing) {
                mStopDrawing = false;
                List<CGPoint> ybList = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
                for (int i = 0; i < ybList.size(); i++) {
                    CGPoint point = ybList.get(i);
                    if (i < mForegroundPlotPoints.length) {
                        mForegroundPlotPoints[i] = point.y;
                    }
                }

                DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
                task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
                    @Override
                    public void onTaskCompleted() {
                    }
                });
                task.execute();
            }
        }
    }

    /**
     * Removes every custom point within 1 Hz of editPoint, stores the list with the commit flags,
     * then (if no redraw is running) refreshes the foreground and rebuilds the markers from the
     * callback.
     */
    private void deletePoint(CGPoint editPoint) {
        List<CGPoint> tempPoints = selectedChannel.getCurveEditorCustomTargetCurvePoints();
        final List<CGPoint> pointArrayList = new ArrayList<>();
        String unsigned = "";
        for(CGPoint point:tempPoints){
            unsigned += ","+point.x;
            // With a 1 Hz tolerance, deleting at 1000.4 Hz removes points at 1000.0 and 999.5 Hz
            // but keeps one at 1001.5 Hz.
            if (Math.abs(point.x - editPoint.x) <= 1.0f) {
                Log.d("Point", "Point matched...");
            }else{
                pointArrayList.add(point);
            }
        }

        MultEqApplication.selectedMultEqData.curveEditorSetCustomTargetCurve(pointArrayList,
                true,
                true);

        if (isDrawingCompleted) {
            isDrawingCompleted = false;
            List<CGPoint> ybList = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
            for (int i = 0; i < ybList.size(); i++) {
                CGPoint point = ybList.get(i);
                mForegroundPlotPoints[i] = point.y;
            }

            mStopDrawing = false;
            DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
            task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
                @Override
                public void onTaskCompleted() {
                    updateTouchPoint(null);
                    isDrawingCompleted = true;
                }
            });
            task.execute();
        }
    }

    /**
     * Opens a popup next to a marker offering to remove it. editPoint is in pixel coordinates; it
     * is converted to Hz/dB for the label and for deletePoint. Returns at once if a popup is
     * already open.
     */
    public void showRemovePointPopup(final CGPoint editPoint){

        if (isRemoveInfoShowing) {
            LogUtil.d("Info is already showing up please return");
            return;
        } else {
            isRemoveInfoShowing = true;
        }


        CGPoint displayPoints = MultEqApplication.selectedMultEqData.curveEditorConvertCGToFGPoint(editPoint);

        final RelativeLayout info = new RelativeLayout(getApplicationContext());// Info RelativeLayout

        info.setBackgroundResource(R.drawable.curve_editor_point_touch_info_bg);

        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The popup is 180 dp wide; its height below is 150 scaled the same way as the other
        // sizes.
        int measuredLayoutWidth = (int) Utility.convertDpToPixel(180f, getApplicationContext());
        infoLayoutParams.width = measuredLayoutWidth;
        // Pixel x of the maximum frequency plus the graph's left margin, taken as the plot's right
        // end; half of it decides which side the popup opens on.
        int endPoint = (int) MultEqApplication.selectedMultEqData.curveEditorConvertFGToCGPoint(new CGPoint(maxFreqValue, 0.0f)).x + ((RelativeLayout.LayoutParams) mForeGroundGraph.getLayoutParams()).leftMargin;
        LogUtil.d("DMS-63205>>endPoint>>" + endPoint + ">>layoutWidth>>" + measuredLayoutWidth);

        int yPosition;
        if (editPoint.x >= mForegroundPlotPoints.length){
            yPosition = (int)mForegroundPlotPoints[mForegroundPlotPoints.length-1] ;
        }else{
            yPosition =(int)mForegroundPlotPoints[(int)editPoint.x];
        }
        if (yPosition < 1){
            yPosition = 1;
        }

        //Y Pos check
        int infoX = (int)editPoint.x;
        // Placed like the info bubble, then pulled up so the popup's bottom stays inside the
        // graph. For example, height 600, popup 150 and infoY 500 give 500 + 150 >= 600, so infoY
        // becomes 450.
        int infoY = mForeGroundGraph.getHeight() - (yPosition + ((int)(TOUCH_POINT_INFO_VIEW_HEIGHT * 1.5)));
        if(infoY<0){infoY = 0;}
        infoLayoutParams.height = (150 * Utility.getPixelDensity(getApplicationContext())/213);
        if(mForeGroundGraph.getHeight() <= infoLayoutParams.height + infoY){
            infoY = mForeGroundGraph.getHeight() - infoLayoutParams.height;
        }
        // Left half: the popup opens 40 px to the right, but is held back so its right edge stays
        // before endPoint. For example, endPoint 1000 and width 300 cap any x of 740 or more at
        // 700 - 40 = 660.
        if ((editPoint.x - (endPoint/2)) < 1) { //Right side
            int padding = 40;
            infoX += padding;
            if(infoX>=(endPoint - measuredLayoutWidth + padding)){
                int originalRightLimitX = endPoint - measuredLayoutWidth;
                infoX = (originalRightLimitX - padding);
            }
            infoLayoutParams.setMargins(infoX, infoY, 0, 0);
        } else {//Left side
            // Right half: the popup ends 40 px left of the point, with a minimum x of 1. For
            // example, a point at 800 with width 300 gives 460.
            int padding = 40;
            infoX -= (padding + measuredLayoutWidth);
            if(infoX<=0){
                infoX = 1;
            }
            infoLayoutParams.setMargins(infoX, infoY, 0, 0);
        }
        info.setLayoutParams(infoLayoutParams);

        TextView title = new TextView(getApplicationContext());
        title.setId(R.id.tv_title);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL, title.getId());
        title.setLayoutParams(titleLp);


        TextView tvRemove = new TextView(getApplicationContext());
        tvRemove.setId(R.id.tv_remove);


        RelativeLayout.LayoutParams tvRemoveLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvRemoveLP.addRule(RelativeLayout.BELOW, title.getId());
        tvRemoveLP.addRule(RelativeLayout.CENTER_HORIZONTAL, title.getId());
        tvRemove.setPadding(INFO_TEXT_HORIZONTAL_PADDING, INFO_TEXT_VERTICAL_PADDING, INFO_TEXT_HORIZONTAL_PADDING, INFO_TEXT_VERTICAL_PADDING);
        tvRemove.setLayoutParams(tvRemoveLP);
        tvRemove.setText(getResources().getString(R.string.remove));

        tvRemove.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        final Button btnYes = new Button(getApplicationContext());
        Button btnNo = new Button(getApplicationContext());

        btnYes.setId(R.id.btn_yes);

        RelativeLayout.LayoutParams btnYesLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnYesLP.addRule(RelativeLayout.BELOW, tvRemove.getId());



        btnYes.setText(getResources().getString(R.string.curve_editor_yes));
        btnYes.setAllCaps(false);
        btnYes.setLayoutParams(btnYesLP);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deletePoint's redraw callback rebuilds all markers, which also removes the
                // now-empty popup container.
                deletePoint( displayPoints);
                info.removeAllViews();
                isRemoveInfoShowing = false;
            }
        });

        RelativeLayout.LayoutParams btnNoLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnNoLP.addRule(RelativeLayout.BELOW, tvRemove.getId());
        btnNoLP.addRule(RelativeLayout.RIGHT_OF, btnYes.getId());

        btnNo.setId(R.id.btn_no);
        btnNo.setText(getResources().getString(R.string.curve_editor_no));
        btnNo.setAllCaps(false);
        btnNo.setHeight(12);
        btnNo.setLayoutParams(btnNoLP);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the markers removes the popup and turns the highlighted marker white
                // again.
                updateTouchPoint(null);
                isRemoveInfoShowing = false;
            }
        });

        title.setText((String.valueOf((int)displayPoints.x)).concat(" Hz\n").concat(Utility.getSignedValue(Utility.round(displayPoints.y, 2))).concat(" dB"));

        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));


        info.addView(title);
        info.addView(tvRemove);
        info.addView(btnYes);
        info.addView(btnNo);

        mTouchViewContainerRL.addView(info);

    }

    /**
     * Fills the plot arrays from the shared data, then draws the animated, labelled background.
     * Its callback shows both images, redraws the foreground and adds the markers. It reads the
     * views' measured sizes, so it must run after layout; the callers delay it by 250 ms.
     */
    void loadGraph() {
        getPlotPointsFromMultEqData();

        DrawGraphTask task = new DrawGraphTask(getApplicationContext(), 1,
                mBackgroundGraph.getHeight(), mBackgroundGraph.getWidth(), mBackgroundPlotPoints, mBackgroundGraph);
        task.setAnimationEnabled(true);
        task.setShowLabels(true);

        task.setDelegate(new DrawGraphTask.TaskResponse() {
            @Override
            public void onTaskCompleted() {
                mBackgroundGraph.setVisibility(View.VISIBLE);
                mForeGroundGraph.setVisibility(View.VISIBLE);

                mStopDrawing = false;
                DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
                task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
                    @Override
                    public void onTaskCompleted() {
                        updateTouchPoint(null);
                    }
                });
                task.execute();
            }
        });

        task.execute();
    }

    private float mBackgroundPlotPoints[];
    private float mForegroundPlotPoints[];
    private float mOriginalPlotPoints[];

    /**
     * All three arrays get one entry per pixel column of the background image. The foreground and
     * background copy the current curve; the original copy holds the curve with no custom points.
     * If the data has no displaying points, all three stay zero-filled.
     */
    private void getPlotPointsFromMultEqData() {
        mForegroundPlotPoints = new float[mBackgroundGraph.getWidth()];
        mBackgroundPlotPoints = new float[mBackgroundGraph.getWidth()];
        mOriginalPlotPoints = new float[mBackgroundGraph.getWidth()];
        List<CGPoint> ybList =  MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();

        List<CGPoint> originalYBList = getOriginalTargetCurvePoints();

        if (ybList != null && ybList.size() > 0) {
            for (int i = 0; i < mForegroundPlotPoints.length; i++) {
                if (i < ybList.size()) {
                    mForegroundPlotPoints[i] = ybList.get(i).y;
                    mBackgroundPlotPoints[i] = ybList.get(i).y;
                }

                // The original curve is copied only inside the non-empty check, so it stays
                // zero-filled whenever the current curve is empty.
                if(i<originalYBList.size()){
                    mOriginalPlotPoints[i] = originalYBList.get(i).y;
                }
            }
        }
    }

    /**
     * Gets the curve without edits by briefly storing an empty custom-point list, reading the
     * displaying points and then restoring the saved list. Both stores pass false, false. When the
     * channel has no custom points, nothing is changed.
     */
    private List<CGPoint> getOriginalTargetCurvePoints() {
        List<CGPoint> yValsFG = selectedChannel.getCurveEditorCustomTargetCurvePoints();
        if (yValsFG.size() > 0){
            MultEqApplication.selectedMultEqData.curveEditorSetCustomTargetCurve(new ArrayList<>(), false, false);
        }

        List<CGPoint> originalYBList =  MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();

        if (yValsFG.size() > 0) {
            MultEqApplication.selectedMultEqData.curveEditorSetCustomTargetCurve(yValsFG, false, false);
        }
        return originalYBList;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Consuming the tap release means a tap never reaches the commit path in the touch listener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Drops the cached grid background and last edited drawable held by the application whenever
     * the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        MultEqApplication.logarithmicGridBackground=null;
        MultEqApplication.lastEditedBitmapDrawable = null;
        super.onPause();
    }

    /**
     * A spinner entry: a display name and the speaker types it covers. The first type names the
     * channel whose points are edited, and the whole list is passed to the curve editor.
     */
    class ChannelPair {
        private String channelPairName;
        private ArrayList<EnChannelType> speakerList;

        public ChannelPair(String channelPairName, ArrayList<EnChannelType> speakerList){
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

        /**
         * ArrayAdapter uses toString for the row text, so the pair name is what the spinner shows.
         */
        @Override
        public String toString(){
            return channelPairName;
        }
    }

    /**
     * Builds one spinner entry per distinct pair name from the sorted detected channels. Each
     * entry lists the channel's own type, then its pair partner if that differs. When two channels
     * share a name, only the first in sorted order is added, so its type becomes the edited one.
     * Without shared data nothing is loaded and the spinner stays empty.
     */
    void loadSpinnerItems() {

        if(MultEqApplication.selectedMultEqData == null){
            return;
        }
        // Load the spinner values
        List<ChannelPair> pairList = new ArrayList<ChannelPair>();
        if (MultEqApplication.selectedMultEqData.getDetectedChannels() != null) {
            Channel[] channelsArray = Utility.sortChannelArray(MultEqApplication.selectedMultEqData.getDetectedChannels());
            for (Channel channel : channelsArray) {

                String pairName = Utility.getSpeakerPairName(getApplicationContext(), channel.getChannelType());
                ArrayList<EnChannelType> channelTypes = new ArrayList<>();
                channelTypes.add(channel.getChannelType());
                EnChannelType matchedChannelType = Utility.getSpeakerPair(channel.getChannelType());
                if(matchedChannelType != null && matchedChannelType != channel.getChannelType()) {
                    channelTypes.add(matchedChannelType);
                }
                ChannelPair channelPair = new ChannelPair(pairName, channelTypes);
                if(isChannelPairExistInList(pairList, channelPair.channelPairName)==false){
                    pairList.add(channelPair);
                }
            }
        }

        mSelectedPosition = 0;

        // Set the adapter
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(CurveEditorActivity.this,
                R.layout.spinner_item, pairList);
        // Once laid out, the Spinner reports its initial selection to the listener below, which
        // performs the first load.
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Resets every edit state on a selection change. It hides both images, clears the
                // markers and the pending edit, and resizes the arrays to the current width. It
                // then measures the bars, picks the channel, updates Undo and sets the frequency
                // clamp. Finally it points the curve editor at the pair with the graph size and
                // fixed range bounds, clears the images, schedules loadGraph and dims the area
                // above 250 Hz for subwoofers.
                mForeGroundGraph.setVisibility(View.INVISIBLE);
                mBackgroundGraph.setVisibility(View.INVISIBLE);

                mTouchViewContainerRL.removeAllViews();
                mTouchedPosition = -1;
                mEditedPoint = null;

                mForegroundPlotPoints = new float[mBackgroundGraph.getWidth()];
                mBackgroundPlotPoints = new float[mBackgroundGraph.getWidth()];

                mSelectedPosition =  position;

                LogUtil.d("SpinnerPos = "+position);

                actionBarHeight = mActionBar.getHeight() + Utility.getStatusBarHeight(getApplicationContext());

                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                displayHeight=height;
                displayWidth=width;

                // The first speaker of the pair picks the detected channel; the Undo state and the
                // frequency clamp follow from it.
                EnChannelType selectedType=((ChannelPair) mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList().get(0);
                selectedChannel =getDetectedChannel(selectedType);
                setUndoButtonStatus(selectedChannel.hasCustomTargetCurveHistory());

                maxFreqValue = Utility.isSubwoofer(selectedChannel.getChannelType()) ? 250 : 20000;

                CGSize graphSize = new CGSize();
                graphSize.width = mBackgroundGraph.getWidth();
                graphSize.height = mBackgroundGraph.getHeight();

                MultEqApplication.selectedMultEqData.setCurveEditorChannel(((ChannelPair) mSpinner.getAdapter().getItem(mSelectedPosition)).getSpeakerList(), graphSize, 20.0f, 20000.0f, -30.0f, 20.0f);

                mForeGroundGraph.setImageResource(0);
                mBackgroundGraph.setImageResource(0);
                mBackgroundGraph.setBackgroundResource(0);

                mStopDrawing = false;

                // loadGraph runs 250 ms later on the main thread, after this callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGraph();
                    }
                },250);

                if(Utility.isSubwoofer(selectedType)) {
                    hideHigherFrequencyArea(true);
                }else{
                    hideHigherFrequencyArea(false);
                }
                mTouchViewContainerRL.removeAllViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The dark overlay is created only on the first call. Its left edge is the pixel x of 250 Hz
     * plus the graph margin, and it fills the rest of the graph parent; later calls only show or
     * hide it. The info-bubble threshold becomes the pixel x of 55 Hz for subwoofers or 1000 Hz
     * otherwise.
     */
    void hideHigherFrequencyArea(boolean status){

        if(mDarkView==null) {

            // startXPos is computed only here, so it keeps the value from the first call for every
            // later channel.
            startXPos = (int) MultEqApplication.selectedMultEqData.curveEditorConvertFGToCGPoint(new CGPoint(250, 0.0f)).x + ((RelativeLayout.LayoutParams)mForeGroundGraph.getLayoutParams()).leftMargin;

            mDarkView = new RelativeLayout(getApplicationContext());
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params0.leftMargin = startXPos;

            mDarkView.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
            mDarkView.setLayoutParams(params0);

            RelativeLayout placeHolderView = (RelativeLayout) findViewById(R.id.graph_parent_rl);
            placeHolderView.addView(mDarkView);
        }

        if(status){
            mDarkView.setVisibility(View.VISIBLE);

            INFO_VIEW_LIMIT_THRESHOLD = (int)MultEqApplication.selectedMultEqData.curveEditorConvertFGToCGPoint(new CGPoint(55.0f, 0.0f)).x;
        }else{
            mDarkView.setVisibility(View.GONE);

            INFO_VIEW_LIMIT_THRESHOLD = (int)MultEqApplication.selectedMultEqData.curveEditorConvertFGToCGPoint(new CGPoint(1000.0f, 0.0f)).x;
        }
    }

    /**
     * Compares by exact name equality and returns on the first match; exists stays false for the
     * no-match return.
     */
    public boolean isChannelPairExistInList(List<ChannelPair> pairList, String channelPairName) {
        boolean exists = false;
        for(ChannelPair pair: pairList){
            if(pair.channelPairName.equals(channelPairName)){
                return true;
            }
        }

        return exists;
    }

    /**
     * A disabled button also gets dark grey text so its state is visible; the clear-all variant
     * below works the same way.
     */
    private void setUndoButtonStatus(boolean status) {
        if(status){
            mUndoButton.setEnabled(true);
            mUndoButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_text_color));
        }else{
            mUndoButton.setEnabled(false);
            mUndoButton.setTextColor(Color.DKGRAY);
        }
    }

    private void setClearAllButtonStatus(boolean status) {
        if(status){
            mClearAllButton.setEnabled(true);
            mClearAllButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_text_color));
        }else{
            mClearAllButton.setEnabled(false);
            mClearAllButton.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * Returns the first detected channel of the given type, or null if none matches.
     */
    private Channel getDetectedChannel(EnChannelType selectedType) {
        Channel detectedChannel = null;
        for(int i = 0; i < MultEqApplication.selectedMultEqData.getDetectedChannels().length; i++){
            Channel channel = MultEqApplication.selectedMultEqData.getDetectedChannels()[i];
            if(channel.getChannelType() == selectedType){
                detectedChannel = channel;
                break;
            }
        }

        return detectedChannel;
    }

    /**
     * Confirms before clearing. The clear runs posted on the main thread, after the dialog's click
     * handling, and the dialog is dismissed right away.
     */
    public void showClearAllWarningDialog() {
        LogUtil.d("Warning fired!");

        mBuilderSingle = new AlertDialog.Builder(this);
        mBuilderSingle.setTitle(getResources().getString(R.string.clear_all));
        mBuilderSingle.setMessage(getResources().getString(R.string.clear_all_warning));
        mBuilderSingle.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilderSingle.setPositiveButton(getString(R.string.clear_all), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        clearAllChanges();
                    }
                });
                dialog.dismiss();
            }
        });

        mBuilderSingle.show();
    }

    /**
     * Drops any in-progress edit, asks the shared data to undo the last custom-curve change,
     * updates Undo from the remaining history, copies the displayed curve, redraws the foreground
     * and rebuilds the markers from the callback.
     */
    public void undoEdit() {

        if(MultEqApplication.selectedMultEqData == null){return;}

        mTouchViewContainerRL.removeAllViews();
        mTouchedPosition = -1;
        mEditedPoint = null;

        MultEqApplication.selectedMultEqData.curveEditorUndoCustomTargetCurve();
        setUndoButtonStatus(selectedChannel.hasCustomTargetCurveHistory());
        LogUtil.d("history:" + selectedChannel.hasCustomTargetCurveHistory());

        List<CGPoint> ybList = MultEqApplication.selectedMultEqData.curveEditorGetTargetCurveDisplayingPoints();
        for (int i = 0; i < ybList.size(); i++) {
            CGPoint point = ybList.get(i);
            mForegroundPlotPoints[i] = point.y;
        }

        mStopDrawing = false;
        DrawEditableGraphTask task = new DrawEditableGraphTask(getApplicationContext(), getPlotPointsList(), mForeGroundGraph);
        task.setDelegate(new DrawEditableGraphTask.TaskResponse() {
            @Override
            public void onTaskCompleted() {
                updateTouchPoint(null);
            }
        });
        task.execute();
    }

    /**
     * Shows a full-screen translucent overlay that explains the controls. Each description is
     * placed against the live widget it describes, and they fade in one per second from 1 s to 5
     * s. The plot description then moves down 50 px, up to -50 px and back over three seconds.
     * Touching anywhere dismisses the overlay, and dismissing cancels any reveals not yet run.
     */
    void showHelp(){
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View v = getLayoutInflater().inflate(R.layout.curve_edit_freq_rolloff_help_overlay_layout, null);

        mDoneDescLL=(LinearLayout)v.findViewById(R.id.done_button_desc_ll);
        mSpinnerDescLL=(LinearLayout)v.findViewById(R.id.spinner_desc_ll);
        mUndoDescLL=(LinearLayout)v.findViewById(R.id.undo_desc_ll);
        mClearAllDescLL=(LinearLayout)v.findViewById(R.id.clear_all_desc_ll);
        mPlotDescLL=(LinearLayout)v.findViewById(R.id.plot_edit_desc_ll);


        RelativeLayout.LayoutParams doneLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The Done description sits two-thirds of the action bar height down and two-thirds of the
        // Done button width in.
        doneLP.setMargins(0, (int) (mActionBar.getHeight() / 1.5),0,0);
        mDoneDescLL.setLayoutParams(doneLP);
        mDoneDescLL.setX((float)(mDoneButton.getWidth()/1.5));


        RelativeLayout.LayoutParams txtView3LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        txtView3LP.setMargins(0, 0,0,0);

        mSpinnerDescLL.setLayoutParams(txtView3LP);
        int[] loc_int = new int[2];
        mSpinner.getLocationInWindow(loc_int);

        // Positions the spinner description from the spinner's window location, centred by half
        // the spinner's width and half its own width.
        mSpinnerDescLL.setX(loc_int[0] - (mSpinner.getWidth()/2+mSpinnerDescLL.getWidth()/2));
        mSpinnerDescLL.setY(loc_int[1] + mSpinner.getHeight()/2);

        ViewGroup.MarginLayoutParams undoLP=(ViewGroup.MarginLayoutParams)mUndoDescLL.getLayoutParams();
        undoLP.bottomMargin=(int)(mBottomBarRL.getHeight()/1.5);
        undoLP.leftMargin=(mUndoButton.getWidth()/2);

        ViewGroup.MarginLayoutParams clearAllLP=(ViewGroup.MarginLayoutParams)mClearAllDescLL.getLayoutParams();
        clearAllLP.bottomMargin=(int)(mBottomBarRL.getHeight()/1.5);
        clearAllLP.rightMargin=(mClearAllButton.getWidth()/2);

        ViewGroup.MarginLayoutParams curveEditorViewLP=(ViewGroup.MarginLayoutParams)mPlotDescLL.getLayoutParams();

        // Places the plot description level with the curve at the middle column, converted to a
        // top-down Y, capped at half the graph height and offset by the action bar. For example,
        // height 600 and a middle value of 200 give 400, capped to 300.
        if(mForegroundPlotPoints!=null){
            float newYPlot = (float)mForeGroundGraph.getHeight() - mForegroundPlotPoints[mForegroundPlotPoints.length/2];

            if(newYPlot>mForeGroundGraph.getHeight()/2){
                newYPlot=(float)(mForeGroundGraph.getHeight()/2);
            }

            curveEditorViewLP.topMargin=(int)(mActionBar.getHeight() + newYPlot);
        }

        mDoneDescLL.setVisibility(View.INVISIBLE);
        mSpinnerDescLL.setVisibility(View.INVISIBLE);
        mUndoDescLL.setVisibility(View.INVISIBLE);
        mClearAllDescLL.setVisibility(View.INVISIBLE);
        mPlotDescLL.setVisibility(View.INVISIBLE);


        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Turns off the blur-behind flag so the screen under the overlay is not blurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Kept so onDestroy can dismiss the overlay.
        mHelpDialog = dialog;

        // Each description gets its own fade animation so overlapping reveals don't share one
        // animation object.
        Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        inAnimation.setDuration(1000);

        Animation offAnimation = new AlphaAnimation(0.0f, 1.0f);
        offAnimation.setInterpolator(new DecelerateInterpolator());
        offAnimation.setDuration(1000);

        Animation offAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        offAnimation2.setInterpolator(new DecelerateInterpolator());
        offAnimation2.setDuration(1000);

        Animation offAnimation3 = new AlphaAnimation(0.0f, 1.0f);
        offAnimation3.setInterpolator(new DecelerateInterpolator());
        offAnimation3.setDuration(1000);

        Animation offAnimation4 = new AlphaAnimation(0.0f, 1.0f);
        offAnimation4.setInterpolator(new DecelerateInterpolator());
        offAnimation4.setDuration(1000);

        final Handler handler3 = new Handler();
        final Runnable runnable3 = new Runnable() {
            @Override
            public void run() {
                mDoneDescLL.setVisibility(View.VISIBLE);
                mDoneDescLL.startAnimation(inAnimation);
            }
        };
        handler3.postDelayed(runnable3, 1000);



        final Handler handler4 = new Handler();
        final Runnable runnable4 = new Runnable() {
            @Override
            public void run() {
                mSpinnerDescLL.setVisibility(View.VISIBLE);
                mSpinnerDescLL.startAnimation(offAnimation);
            }
        };
        handler4.postDelayed(runnable4, 2000);

        final Handler handler5 = new Handler();
        final Runnable runnable5 = new Runnable() {
            @Override
            public void run() {
                mUndoDescLL.setVisibility(View.VISIBLE);
                mUndoDescLL.startAnimation(offAnimation2);
            }
        };
        handler5.postDelayed(runnable5, 3000);

        final Handler handler6 = new Handler();
        final Runnable runnable6 = new Runnable() {
            @Override
            public void run() {
                mClearAllDescLL.setVisibility(View.VISIBLE);
                mClearAllDescLL.startAnimation(offAnimation3);
            }
        };
        handler6.postDelayed(runnable6, 4000);

        final Handler handler7 = new Handler();
        final Runnable runnable7 = new Runnable() {
            @Override
            public void run() {
                mPlotDescLL.setVisibility(View.VISIBLE);
                mPlotDescLL.startAnimation(offAnimation4);

                // Each step starts the next from its end listener. fillAfter false means the view
                // returns to its laid-out place between steps.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 50); // down
                anim.setDuration(1000);
                anim.setFillAfter(false);
                mPlotDescLL.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TranslateAnimation anim = new TranslateAnimation(0, 0, 50, -50); // up
                        anim.setDuration(1000);
                        anim.setFillAfter(false);
                        mPlotDescLL.startAnimation(anim);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                TranslateAnimation anim = new TranslateAnimation(0, 0, -50, 0); // down
                                anim.setDuration(1000);
                                anim.setFillAfter(false);
                                mPlotDescLL.startAnimation(anim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        };
        handler7.postDelayed(runnable7, 5000);

        // Stops descriptions from appearing after the overlay is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d("Dialog dismissed");
                handler3.removeCallbacks(runnable3);
                handler4.removeCallbacks(runnable4);
                handler5.removeCallbacks(runnable5);
                handler6.removeCallbacks(runnable6);
                handler7.removeCallbacks(runnable7);
            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        });
    }


    /**
     * Drops the in-progress edit and the markers, disables Undo up front, then resets the curve on
     * a background thread. Creating ResetCurveTask shows the progress dialog immediately.
     */
    private void clearAllChanges() {
        mTouchViewContainerRL.removeAllViews();
        mTouchedPosition = -1;
        mEditedPoint = null;

       setUndoButtonStatus(false);

        new ResetCurveTask().execute();
    }

    /**
     * Reuses a single ProgressDialog; hiding before one exists does nothing.
     */
    private void showProgressDialog(boolean show, String msg) {
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Runs one background step then main-thread follow-up work. onPreExecute runs in the
     * constructor, so the progress dialog is up before execute.
     */
    class ResetCurveTask {
        private boolean mResult;

        public ResetCurveTask(){
            this.onPreExecute();
        }

        public void execute(){
            // Shutting the executor down right after submitting still lets the submitted job
            // finish, and no further jobs are accepted.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                doInBackground();
                handler.post(() -> onPostExecute());
            });
            executor.shutdown();
        }

        private void onPreExecute() {
            showProgressDialog(true, getResources().getString(R.string.clearing));
        }

        /**
         * mResult stays false when there is no shared data, which makes onPostExecute log and only
         * dismiss the dialog.
         */
        private void doInBackground() {
            if (MultEqApplication.selectedMultEqData != null) {
                MultEqApplication.selectedMultEqData.curveEditorResetCustomTargetCurve();
                mResult=true;
            }
        }

        private void onPostExecute() {
            if (mResult) {
                // After a reset the graph is reloaded 250 ms later. The progress dialog is
                // dismissed straight away in both the success and failure cases.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGraph();
                    }
                }, 250);
            } else {
                LogUtil.d("An error occurred in clearing");
            }
            showProgressDialog(false, "");
        }
    }

    /**
     * True when the configuration's screen-size bits equal 4 or SCREENLAYOUT_SIZE_LARGE.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==4);
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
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
