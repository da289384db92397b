/*
 * Draws a curve as a red polyline into a bitmap the size of a given ImageView on a background
 * thread, then sets that bitmap on the view and notifies an optional delegate on the main thread.
 * The constructor copies the sample values and reads the view size, so the view must already be
 * laid out; it also scales the stroke width once. A static stop flag on the editor activity lets a
 * pending render be skipped, in which case neither the view nor the delegate is touched.
 */
package com.zendanor.AudysseyMultEq.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.CurveEditorActivity;
import com.zendanor.AudysseyMultEq.utility.Utility;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawEditableGraphTask {
    private TaskResponse mDelegate = null;
    BitmapDrawable mDrawableObj;
    private Context mContext;
    private float[] mPlotPoint;
    private int mViewHeight;
    private int mViewWidth;
    private ImageView mImageView;
    private float PLOT_THICKNESS = 7.0f;
    ExecutorService  executor;
    public DrawEditableGraphTask(Context context, ArrayList<Float> points, ImageView v) {
        this.mContext = context;
        mPlotPoint = new float[points.size()];
        for(int i = 0; i<points.size();i++){
            mPlotPoint[i] = points.get(i);
        }
        mImageView = v;
        // Width and height are read now, not at draw time; a zero size would make
        // Bitmap.createBitmap throw.
        mViewHeight = v.getHeight();
        mViewWidth = v.getWidth();
        this.onPreExecute();
    }

    public void setDelegate(TaskResponse deleg) {
        mDelegate = deleg;
    }

    public void execute() {
        executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Background work here
                doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //UI Thread work here
                        onPostExecute();
                    }
                });
            }
        });
        executor.shutdown();
    }

    private void doInBackground() {
        // When the editor has asked to stop, nothing is drawn and mDrawableObj stays unset, so
        // onPostExecute neither sets the image nor calls the delegate.
        if(CurveEditorActivity.mStopDrawing){
            if(executor != null){
                executor.shutdown();
            }
            return;
        }

        Paint pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setAntiAlias(true);
        pathPaint.setStrokeWidth(PLOT_THICKNESS);
        pathPaint.setColor(ContextCompat.getColor(mContext,R.color.graph_red));

        Bitmap bmp = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // Uses one pixel per sample along x: point i sits at x = i and y = height minus value, so
        // larger values are drawn higher, and samples past the width fall outside the bitmap.
        for(int i=0; i<mPlotPoint.length; i++){
            float stopX = i;
            float stopY = mViewHeight - mPlotPoint[i] ;
            float x2, y2;
            // The last sample draws a zero-length line, which the round cap turns into a dot.
            if (i == mPlotPoint.length - 1) {
                x2 = i;
                y2 = mViewHeight - mPlotPoint[i];
            } else {
                x2 = i+1;
                y2 = mViewHeight - mPlotPoint[i + 1];
            }
            canvas.drawLine(stopX, stopY, x2, y2, pathPaint);
        }

        mDrawableObj = new BitmapDrawable(mContext.getResources(), bmp);

    }

    private void onPreExecute() {
        scaleDimensionsForTheDisplay();
    }


    private void onPostExecute() {
        if(mDrawableObj!=null) {
            mImageView.setImageDrawable(mDrawableObj);
            if(mDelegate!=null) {
                mDelegate.onTaskCompleted();
            }
        }
    }

    /**
     * Scales the starting width of 7 by density over 480: a density of 480 keeps 7.0 and a density
     * of 240 gives 3.5; it is called only from the constructor, so the scaling is not compounded.
     */
    void scaleDimensionsForTheDisplay() {

        float density = Utility.getPixelDensity(mContext);
        float reference = 480.0f;
        PLOT_THICKNESS = (PLOT_THICKNESS * density) / reference;

    }

    public interface  TaskResponse {
        void onTaskCompleted();
    }
}
