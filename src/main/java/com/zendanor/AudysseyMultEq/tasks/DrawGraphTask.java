/*
 * Draws a frequency-response graph into an ImageView as two bitmaps. The background is a
 * logarithmic grid whose x positions map 20 Hz to 20 kHz, and the foreground is a line plotted
 * from one height value per pixel column. The constructor scales label sizes and offsets to the
 * screen density and loads the pop-in animation. execute then draws both bitmaps on a worker
 * thread and hands them to the view on the main thread. The grid bitmap is kept in a static field
 * on MultEqApplication and is drawn only while that field is null, so later instances reuse it. A
 * TaskResponse delegate is notified after the view is updated, or when the animation ends if
 * animation is enabled.
 */
package com.zendanor.AudysseyMultEq.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.model.Constants;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.CGPoint;
import com.zendanor.dmaudysseylibrary.CGSize;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawGraphTask {

    private Context 			mContext;
    private ImageView 			mImageView;
    private int 				mViewHeight;
    private int 				mViewWidth;
    private BitmapDrawable 		mDrawableBackground;
    private BitmapDrawable 		mDrawableForeground;
    /**
     * Each index is an x pixel and each value is a height in pixels above the bottom edge of the
     * bitmap.
     */
    private float[] 			mPlotPoint;
    /**
     * 1 selects green, 2 red and 3 the roll-off color; any other value leaves Paint's default
     * color.
     */
    private int 			    mColorCode;
    /**
     * Label text size in pixels; it is 0 until scaleDimensionsForTheDisplay runs, and being an
     * int, the scaled value is truncated.
     */
    private int                 LABEL_TEXT_SIZE;
    private TaskResponse 		mDelegate = null;
    private boolean 			mIsShowLabels = false;
    private boolean 			mIsShowLabelsForRoomCorrection = false;
    private boolean             mIsAnimationEnabled = false;
    
    private Animation 			popIn;
    
    /**
     * These sizes and label offsets are in pixels for a 480 dpi screen; they are scaled in place
     * once, from the constructor.
     */
    private float                PLOT_THICKNESS 					= 5;
    private float						MAJOR_LINE_TEXT_WIDTH_20_X         = 10;
    private float                       MAJOR_LINE_TEXT_WIDTH_Y           = 10;
    private float						MAJOR_LINE_TEXT_WIDTH_20000_X      = 70;
    private float                       MAJOR_LINE_TEXT_WIDTH_X    		= 30;
    private float                       MINOR_LINE_TEXT_WIDTH_X        	= 30;
    private float                        MINOR_LINE_TEXT_WIDTH_Y            = 10;
    private boolean                      mIsFrequencyRollOffMode            = false;

    /**
     * Size of the view at construction time, used to map frequencies to x; it can differ from
     * mViewWidth and mViewHeight, which size the bitmaps.
     */
    CGSize                               cgSize                             = new CGSize();
    public DrawGraphTask(Context context, int colorCode, int dimenHeight, int dimenWidth, float[] plotPoints,
                              ImageView imageView) {
        mContext = context;
        mColorCode = colorCode;
        mViewHeight = dimenHeight;
        mViewWidth = dimenWidth;
        mPlotPoint = plotPoints;
        mImageView = imageView;
        // A view that has not been laid out yet reports 0 here.
        cgSize.width = mImageView.getWidth();
        cgSize.height = mImageView.getHeight();
        // the frequency roll-off plot (color code 3) is drawn thicker
        PLOT_THICKNESS = colorCode==3 ? 7 : 5;
        // This runs synchronously on the caller's thread, so scaling is done before execute and
        // the thickness of 7 set above is scaled too.
        onPreExecute();
    }

    public void execute() {
        // Each call makes its own single-thread executor; shutdown right after submitting lets the
        // queued job finish and the thread then end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Posting through a main-looper Handler moves onPostExecute onto the UI thread,
                // where the view may be touched and the drawables written in the background are
                // read.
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
    	// Label flags and offsets of whichever instance draws the grid first are baked into the
    	// cached bitmap and reused by every later instance while the field stays non-null.
    	if(MultEqApplication.logarithmicGridBackground==null){
    		
    		// Math.max(1, ...) keeps createBitmap from rejecting a zero width or height.
    		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mViewWidth), Math.max(1, mViewHeight), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		Paint paint = new Paint();
    		paint.setStrokeWidth(1);
    		canvas.drawColor(Color.BLACK);
    		 
    		for (int i = 0; i < Constants.MAJOR_GRIDLINE_POINTS.length; i++) {
    			paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color));
    			// Only x is kept; gain 0 is passed just to build the point.
    			float x =  MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(new CGPoint(Constants.MAJOR_GRIDLINE_POINTS[i], 0),cgSize,20.0F,20000.0F,-30.0F,20.0F).x;
    			
    			paint.setTextSize(LABEL_TEXT_SIZE);
    			// The 20 Hz and 20 kHz lines are the plot edges, so they get no vertical line, and
    			// their normal labels are nudged inward (right at 20, left at 20000) to stay
    			// inside the bitmap; room-correction labels are drawn at x unshifted.
    			if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20) {
    				if (isShowLabels()) {
    					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x + MAJOR_LINE_TEXT_WIDTH_20_X,
    							mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				} else if (isShowLabelsForRoomCorrection()) {
    					canvas.drawText(getFormattedLabelForRoomCorrectionResults(Constants.MAJOR_GRIDLINE_POINTS[i]),
    							x, mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				}
    			} else if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20000) {
    				if (isShowLabels()) {
    					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x
    							- MAJOR_LINE_TEXT_WIDTH_20000_X, mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				} else if (isShowLabelsForRoomCorrection()) {
    					canvas.drawText(getFormattedLabelForRoomCorrectionResults(Constants.MAJOR_GRIDLINE_POINTS[i]),
    							x, mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				}
    			} else {
    				// Interior major lines get a label shifted left of the line and a full-height
    				// line.
    				if (isShowLabels()) {
    					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x - MAJOR_LINE_TEXT_WIDTH_X,
    							mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				} else if (isShowLabelsForRoomCorrection()) {
    					canvas.drawText(getFormattedLabelForRoomCorrectionResults(Constants.MAJOR_GRIDLINE_POINTS[i]),
    							x, mViewHeight - MAJOR_LINE_TEXT_WIDTH_Y, paint);
    				}
    				canvas.drawLine(x, 0, x, mViewHeight, paint);
    			}
    		}
    		 
    		for (int i = 0; i < Constants.MINOR_GRIDLINE_POINTS.length; i++) {
    			// The color is reset on every pass because the label branch below switches the
    			// paint to the brighter grid color.
    			paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color_dull));
    			float x =  MultEqApplication.selectedMultEqData.convertFrequncyGainPointToCGPoint(new CGPoint(Constants.MINOR_GRIDLINE_POINTS[i], 0),cgSize,20.0F,20000.0F,-30.0F,20.0F).x;
    			canvas.drawLine(x, 0, x, mViewHeight, paint);
    			if (isShowLabels()){
        			paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color));
        			// Only 50, 500 and 5000 are labelled, by exact float comparison with the array
        			// values.
        			if(Constants.MINOR_GRIDLINE_POINTS[i] == 50.f||Constants.MINOR_GRIDLINE_POINTS[i] == 500.f || Constants.MINOR_GRIDLINE_POINTS[i] == 5000.f)
        				canvas.drawText(getFormattedLabel(Constants.MINOR_GRIDLINE_POINTS[i]), x - MINOR_LINE_TEXT_WIDTH_X,
        						mViewHeight - MINOR_LINE_TEXT_WIDTH_Y, paint);
    			}
    		}
    		 
    		float[] gridYaxal = Utility.calculateGraphYAxis();
            // This is integer division: a height of 505 with 11 axis values gives 50, leaving 5 px
            // below the last line.
            float spaceBwLines = mViewHeight / (gridYaxal.length-1);

            // Draws length-1 lines at spaceBwLines*(i+1), so no line is drawn on the top edge; the
            // fourth line (i == 3, at 4*spaceBwLines) is white, and each line ends one pixel lower
            // than it starts.
            for (int i = 0; i < gridYaxal.length-1; i++) {
            	if(i == 3){
            		paint.setColor(ContextCompat.getColor(mContext,R.color.white));
            	}else{
            		paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color_dull));
            	}
                canvas.drawLine(0, spaceBwLines * (i + 1), mViewWidth, spaceBwLines * (i + 1)+1, paint);
            }
            if(isShowLabels()){
                for (int i = 0; i < gridYaxal.length; i++) {
                    paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color));
                	// Row 0 shows "dB" with its baseline one text height down so it is visible,
                	// and the last row draws an empty string. Other rows show the rounded value
                	// with its baseline half a text height below the line: 5.4 gives "+5" and -0.4
                	// rounds to 0, giving "0".
                	if( i == 0)
                		canvas.drawText("dB", 0, spaceBwLines * i + LABEL_TEXT_SIZE, paint);
                	else if ( i== gridYaxal.length-1){
                		canvas.drawText("", 0, spaceBwLines * i , paint);
                	}
                	else if (Math.round(gridYaxal[i]) > 0)
                		canvas.drawText("+"+Math.round(gridYaxal[i]), 0, spaceBwLines * i + (LABEL_TEXT_SIZE/2), paint);
                    else
                    	canvas.drawText(""+Math.round(gridYaxal[i]), 0, spaceBwLines * i + (LABEL_TEXT_SIZE/2), paint);    
                }
            }else if(isShowLabelsForRoomCorrection()){
            	for (int i = 0; i < gridYaxal.length; i++) {
            		// Only rows rounding to 15, 10, 0, -10 or -20 are labelled; the 15 row shows
            		// "dB" one text height above its line instead of a number.
            		if (isYPointForRoomCorrectionResult(Math.round(gridYaxal[i]))){
            			paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color));
            			if( Math.round(gridYaxal[i]) == 15 )
            				canvas.drawText("dB", 0, spaceBwLines * i - LABEL_TEXT_SIZE, paint);
            			else if ( i== gridYaxal.length-1){
            				canvas.drawText("", 0, spaceBwLines * i , paint);
            			}
            			else if (Math.round(gridYaxal[i]) > 0)
            				canvas.drawText("+"+Math.round(gridYaxal[i]), 0, spaceBwLines * i + (LABEL_TEXT_SIZE/2), paint);
            			else
            				canvas.drawText(""+Math.round(gridYaxal[i]), 0, spaceBwLines * i + (LABEL_TEXT_SIZE/2), paint);    
            		}           
            	}
            }
    		
    		mDrawableBackground = new BitmapDrawable(mContext.getResources(), bitmap);
    		
    		MultEqApplication.logarithmicGridBackground = mDrawableBackground;
    		LogUtil.i("not Reused background");
    	}else{
    		mDrawableBackground = MultEqApplication.logarithmicGridBackground;
    		LogUtil.i("Reused background");
    	}
        // A fresh transparent bitmap is made on every run, so the grid background shows through
        // everywhere except the plotted line.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mViewWidth), Math.max(1, mViewHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        // Round caps make the final zero-length segment render as a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(PLOT_THICKNESS);
        paint.setAntiAlias(true);

        if (mColorCode == 1) {
            paint.setColor(ContextCompat.getColor(mContext, R.color.graph_green));
        }
        else if (mColorCode == 2) {
            paint.setColor(ContextCompat.getColor(mContext, R.color.graph_red));
        }
        else if(mColorCode == 3){
        	paint.setColor(ContextCompat.getColor(mContext,R.color.frequency_roll_off_plot_color));
        }

        // Example: points {10, 20} with height 100 draw (0,90)-(1,80), then (1,80)-(1,80); an
        // empty array leaves the foreground fully transparent.
        for (int i = 0; i < mPlotPoint.length; i++) {
            float startX = i;
            float startY = mViewHeight - mPlotPoint[i];
            float stopX;
            float stopY;
            // The last point has no successor, so it is drawn as a zero-length segment at its own
            // position.
            if( i== mPlotPoint.length-1){
                stopX = startX;
                stopY = mViewHeight - mPlotPoint[i];
            }else{
                stopX = i + 1;
                stopY = mViewHeight - mPlotPoint[i+1];
            }
            canvas.drawLine(startX,startY,stopX,stopY, paint);
        }

        mDrawableForeground = new BitmapDrawable(mContext.getResources(), bitmap);
    }

    private void onPreExecute() {
    	scaleDimensionsForTheDisplay();
    	popIn = AnimationUtils.loadAnimation(mContext, R.anim.pop_in);
        // The listener reads mDelegate when the animation ends, so a delegate set after
        // construction is still notified.
        popIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With animation enabled, the delegate is notified when the animation ends.
                if (mDelegate != null) {
                    mDelegate.onTaskCompleted();
                }
            }
        });
    }

    private void onPostExecute() {

        // setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mImageView.setBackground(mDrawableBackground);
        } else {
            mImageView.setBackgroundDrawable(mDrawableBackground);
        }

        mImageView.setImageDrawable(mDrawableForeground);

        // The delegate is notified on exactly one of the two paths: at animation end, or
        // immediately here.
        if (isAnimationEnabled()) {
            mImageView.startAnimation(popIn);
        } else if (mDelegate != null) {
            mDelegate.onTaskCompleted();
        }
    }

    /**
     * Frequencies of 1000 or more use integer thousands, so 2000 gives "2k" and 1500 gives "1k";
     * 20 gives "20 Hz", and 200 gives "200".
     */
    public String getFormattedLabel(float f) {
    	String label = ""+Math.round(f);
		if (f >= 1000) {
			label = (Math.round(f)) / 1000 + "k";
    	} else if (Math.round(f) == 20) {
    		label = "20 Hz";
    	}
		return label;
	}
    
    /**
     * Like getFormattedLabel, except that 10000 gives "10k Hz" and 20 gives an empty label,
     * leaving the left edge unlabelled.
     */
    public String getFormattedLabelForRoomCorrectionResults(float f) {
    		String label = ""+Math.round(f);
    		if (f >= 1000) {
    			label = (Math.round(f)) / 1000 + "k";
    			if (Math.round(f) == 10000){
    				label = label + " Hz";
    			}
        	} else if (Math.round(f) == 20) {
        		label = "";
        	}
    return label;
    }
    
    public interface TaskResponse {
        void onTaskCompleted();
    }

    public void setDelegate(TaskResponse delegate){
        this.mDelegate = delegate;
    }

    public boolean isShowLabels() {
        return mIsShowLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.mIsShowLabels = showLabels;
    }

    public boolean isShowLabelsForRoomCorrection() {
        return mIsShowLabelsForRoomCorrection;
    }

    public void setShowLabelsForRoomCorrection(boolean isShowLabelsForRoomCorrection) {
        this.mIsShowLabelsForRoomCorrection = isShowLabelsForRoomCorrection;
    }

    public boolean isAnimationEnabled() {
        return mIsAnimationEnabled;
    }

    public void setAnimationEnabled(boolean isAnimationEnabled) {
    	this.mIsAnimationEnabled = isAnimationEnabled;
    }

    // scales the sizes, given for a 480 dpi display, to the device density
    void scaleDimensionsForTheDisplay() {
    	LABEL_TEXT_SIZE = mContext.getResources().getInteger(R.integer.graph_label_text_size);
    	// This product is truncated by integer division: a size of 36 at density 320 gives
    	// 36*320/480 = 24.
    	LABEL_TEXT_SIZE = (LABEL_TEXT_SIZE * Utility.getPixelDensity(mContext) / 480);
    	// The float sizes keep fractions: a thickness of 5 at density 320 becomes 3.33, and 7
    	// becomes 4.67.
    	PLOT_THICKNESS = (PLOT_THICKNESS * Utility.getPixelDensity(mContext) / 480.0F);
    	MAJOR_LINE_TEXT_WIDTH_20_X = (MAJOR_LINE_TEXT_WIDTH_20_X * Utility.getPixelDensity(mContext) / 480.0F);
    	MAJOR_LINE_TEXT_WIDTH_20000_X = (MAJOR_LINE_TEXT_WIDTH_20000_X * Utility.getPixelDensity(mContext) / 480.0F);
    	MAJOR_LINE_TEXT_WIDTH_X = (MAJOR_LINE_TEXT_WIDTH_X * Utility.getPixelDensity(mContext) / 480.0F);
    	MAJOR_LINE_TEXT_WIDTH_Y = (MAJOR_LINE_TEXT_WIDTH_Y * Utility.getPixelDensity(mContext) / 480.0F);
    	MINOR_LINE_TEXT_WIDTH_X = (MINOR_LINE_TEXT_WIDTH_X * Utility.getPixelDensity(mContext) / 480.0F);
    	MINOR_LINE_TEXT_WIDTH_Y = (MINOR_LINE_TEXT_WIDTH_Y * Utility.getPixelDensity(mContext) / 480.0F);
    }
    
    boolean isYPointForRoomCorrectionResult(float f){
    	// Chooses which y-axis rows get labels in room-correction mode; callers pass rounded
    	// values, so the exact comparisons match whole decibels.
    	return ((f == 15)||(f == 10)||(f == 0)||(f == -10)||(f == -20)); 
    }
}
