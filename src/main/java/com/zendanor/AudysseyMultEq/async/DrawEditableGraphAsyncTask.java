/*
 * Renders a list of curve values as a red polyline onto a bitmap the size of an ImageView and
 * shows it there. The constructor copies the values and reads the view's size. onPreExecute scales
 * the stroke for screen density, and doInBackground draws off the UI thread. onPostExecute sets
 * the image and calls the optional AsyncResponse delegate. Drawing is skipped when
 * CurveEditorActivity.mStopDrawing is set.
 */
package com.zendanor.AudysseyMultEq.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.CurveEditorActivity;
import com.zendanor.AudysseyMultEq.utility.Utility;

import java.util.ArrayList;

public class DrawEditableGraphAsyncTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private Context mContext;
    private int mViewHeight;
    private int mViewWidth;
    private ImageView mImageView;
    private float PLOT_THICKNESS = 7;
    private float[] mPlotPoint;
    private DrawEditableGraphAsyncTask.AsyncResponse mDelegate = null;

    public DrawEditableGraphAsyncTask(Context aContext, ArrayList<Float> aPlotPoints, ImageView aImageView) {
        mContext = aContext;
        mPlotPoint = new float[aPlotPoints.size()];
        for (int i = 0; i < aPlotPoints.size(); i++) {
            mPlotPoint[i] = aPlotPoints.get(i);
        }
        mImageView = aImageView;
        // Size is captured now, so the view must already be laid out; Bitmap.createBitmap rejects
        // a zero width or height.
        mViewHeight = aImageView.getHeight();
        mViewWidth = aImageView.getWidth();
    }

    public void setDelegate(DrawEditableGraphAsyncTask.AsyncResponse aDelegate) {
        this.mDelegate = aDelegate;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {

        if (CurveEditorActivity.mStopDrawing) {
            // A cancelled task does not run onPostExecute, so neither the image nor the delegate
            // is updated.
            cancel(true);
            return null;
        }

        Paint mPlotPointPaint = new Paint();

        // Paint for the curve line
        mPlotPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPlotPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mPlotPointPaint.setAntiAlias(true);
        mPlotPointPaint.setStrokeWidth(PLOT_THICKNESS);
        mPlotPointPaint.setColor(ContextCompat.getColor(mContext, R.color.graph_red));
        Bitmap overlayBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(overlayBitmap);

        for (int i = 0; i < mPlotPoint.length; i++) {
            // Each value takes one pixel column and is measured up from the bottom: with height
            // 400, value 100 at index 5 is drawn at (5, 300). The last point joins itself, leaving
            // a dot from the round cap.
            float startX = i;
            float startY = mViewHeight - mPlotPoint[i];
            float stopX = (i == mPlotPoint.length - 1) ? i : i + 1;
            float stopY = (i == mPlotPoint.length - 1) ? mViewHeight - mPlotPoint[i] : (mViewHeight - mPlotPoint[i + 1]);

            mCanvas.drawLine(startX, startY, stopX, stopY, mPlotPointPaint);

        }
        return new BitmapDrawable(mContext.getResources(), overlayBitmap);
    }

    @Override
    protected void onPreExecute() {
        scaleDimensionsForTheDisplay();
    }

    @Override
    protected void onPostExecute(BitmapDrawable result) {

        if (result != null) {
            mImageView.setImageDrawable(result);
            if (mDelegate != null) {
                mDelegate.onTaskCompleted();
            }
        }
    }


    void scaleDimensionsForTheDisplay() {
        // as per the density values, scaling the distribution of the values
        float mXAxisFactorDensityMultiplier = Utility.getPixelDensity(mContext);

        // Stroke width is scaled against a density of 480, so 7 stays 7 at 480 and becomes 3.5 at
        // 240. This runs once per task, before drawing.
        float UNIT_COEFF = (mXAxisFactorDensityMultiplier / 480.0F);

        //adjust the dimensions
        PLOT_THICKNESS = PLOT_THICKNESS * UNIT_COEFF;
    }

    // Callback fired once the graph has been drawn
    public interface AsyncResponse {
        void onTaskCompleted();
    }
}
