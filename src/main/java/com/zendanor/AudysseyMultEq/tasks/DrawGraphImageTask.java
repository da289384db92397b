/*
 * Draws a frequency-response graph into an off-screen bitmap and saves it as a PNG thumbnail. The
 * constructor sizes the canvas, derives the output file name and scales the pixel constants by
 * screen density before any drawing. execute() runs doInBackground on a worker thread. That method
 * draws a logarithmic 20 Hz to 20 kHz grid, axis labels, the plot curve and an optional roll-off
 * shade, and keeps the result in mDrawableBackground. onPostExecute then runs on the main thread,
 * writes that bitmap to the thumbnail directory and notifies the delegate, so setDelegate must be
 * called before the background drawing finishes.
 */
package com.zendanor.AudysseyMultEq.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.model.Constants;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawGraphImageTask {

    /**
     * Called on the main thread after the PNG write attempt; it is also called when writing fails,
     * because IOExceptions are only printed.
     */
    public static interface TaskResponse {
        void onTaskCompleted();
    }

    /**
     * Stays null until setDelegate; if it is still null when onPostExecute runs, completion is not
     * reported.
     */
    private TaskResponse mDelegate = null;
    private Context mContext;
    private int mViewWidth, mViewHeight;

    /**
     * These pixel sizes are tuned for a density of 480 and are rescaled once by
     * scaleDimensionsForTheDisplay; every further call would multiply them again.
     */
    private int LABEL_TEXT_SIZE;
    private float PLOT_THICKNESS = 7f;
    private float MAJOR_LINE_TEXT_WIDTH_20_X = 10f;
    private float MAJOR_LINE_TEXT_WIDTH_Y = 10f;
    private float MAJOR_LINE_TEXT_WIDTH_20000_X = 70f;
    private float MAJOR_LINE_TEXT_WIDTH_X = 30f;
    private float MINOR_LINE_TEXT_WIDTH_X = 30f;
    private float MINOR_LINE_TEXT_WIDTH_Y = 10f;
    /**
     * One value per pixel column: entry i is drawn at x = i, measured upward from the bottom edge.
     */
    private float[] mPlotPoint;
    /**
     * For example "room1.ady" becomes "room1.png"; replace removes every ".ady" occurrence, not
     * only a trailing one.
     */
    private String imageFileName = "";
    private int freqRangeRollOffValue = 0;
    private BitmapDrawable mDrawableBackground;

    public DrawGraphImageTask(Context context, String filename, float[] fileData, int viewMode, float freqRangeRollOffValue) {
        mContext = context;
        int graphImage_width_dimen = (int)context.getResources().getDimension(R.dimen.grid_image_width);
        int graphImage_height_dimen = (int)context.getResources().getDimension(R.dimen.grid_image_height);

        // viewMode 1 draws at full display size
        mViewWidth = (int)((viewMode == 1) ? Utility.getDisplaySize(mContext).getDisplayWidth() : graphImage_width_dimen);
        mViewHeight = (int)((viewMode == 1) ? Utility.getDisplaySize(mContext).getDisplayHeight() : graphImage_height_dimen);

        Resources res = mContext.getResources();
        // Outside viewMode 1 the label uses a quarter of the resource size with integer division,
        // so 30 becomes 7 before density scaling.
        LABEL_TEXT_SIZE = (viewMode == 1) ? res.getInteger(R.integer.graph_label_text_size) : res.getInteger(R.integer.graph_label_text_size) / 4;

        mPlotPoint = fileData;
        imageFileName = filename.replace(".ady", "");
        imageFileName = imageFileName.concat(".png");

        this.freqRangeRollOffValue = (int) freqRangeRollOffValue;

        // Runs synchronously here, so the sizes are already scaled before execute() starts
        // drawing.
        onPreExecute();
    }

    public void execute() {

        // Each call gets its own executor. Calling shutdown right after submitting still lets the
        // task run, then releases the thread; the Handler hands the finish step to the main
        // looper.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // ***** background task ****** //
                doInBackground();
                // Finish on the main thread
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

        Bitmap bitmapBackground = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapBackground);

        Paint paint = new Paint();
        paint.setStrokeWidth(1f);

        int canvasWidth = mViewWidth;
        int canvasHeight = mViewHeight;

        // Fill to black
        canvas.drawColor(Color.BLACK);

        /**
         * Create logarithmic frequency axis within boundaries of canvasWidth,
         * starting at startFreqValue and ending at startFreqValue * freqRatio.
         */
        int startFreqValue = 20;
        int freqRatio = 1000;
        // base is freqRatio^(1/canvasWidth), so frequencies[x] = 20 * 1000^(x/width). With a width
        // of 1000, column 500 is about 632 Hz and the last column is about 19862 Hz, just under 20
        // kHz.
        double base = Math.pow(Math.E, Math.log(freqRatio) / canvasWidth);
        double[] frequencies = new double[canvasWidth];
        for (int x = 0; x < canvasWidth; x++) {
           // Each column multiplies the previous one by base, so rounding error builds up toward
           // the right edge.
           frequencies[x] = (x == 0) ? startFreqValue : frequencies[x - 1] * base;
        }

        // ****************************  MAJOR GRID LINES   ******************************//
        for (int i = 0; i < Constants.MAJOR_GRIDLINE_POINTS.length; i++) {

            paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
            // The returned position is used directly as the x pixel of the line and its label.
            float linePosition = (float) Utility.findNearestNumberPosition(frequencies, Constants.MAJOR_GRIDLINE_POINTS[i]);
            paint.setTextSize(LABEL_TEXT_SIZE);
            // 20 Hz and 20 kHz lie at the canvas edges, so only their labels are drawn, shifted
            // inward (right for 20, left for 20000) so the text stays visible. Other major points
            // get both a line and a label offset to its left.
            if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20) {
                if (isShowLabels()) {
                    canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), (MAJOR_LINE_TEXT_WIDTH_20_X + linePosition), (canvasHeight - MAJOR_LINE_TEXT_WIDTH_Y), paint);
                }
            } else if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20000) {
                if (isShowLabels()) {
                    canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), linePosition - MAJOR_LINE_TEXT_WIDTH_20000_X, (canvasHeight - MAJOR_LINE_TEXT_WIDTH_Y), paint);
                }
            } else {
                if (isShowLabels()) {
                    canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), (linePosition - MAJOR_LINE_TEXT_WIDTH_X), (canvasHeight - MAJOR_LINE_TEXT_WIDTH_Y), paint);
                }
                canvas.drawLine(linePosition, 0.0f, linePosition + 1, canvasHeight, paint);
            }
        }

        // ***********************     MINOR GRID LINES   **************************** //
        for (int i = 0; i < Constants.MINOR_GRIDLINE_POINTS.length; i++) {
            paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color_dull));
            float linePosition = (float) Utility.findNearestNumberPosition(frequencies, Constants.MINOR_GRIDLINE_POINTS[i]);
            canvas.drawLine(linePosition, 0.0f, linePosition + 1, canvasHeight, paint);

            if (isShowLabels()) {
                paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
                // Only the 50, 500 and 5000 minor lines are labelled; the exact float comparison
                // depends on the constants holding exactly these values.
                if(Constants.MINOR_GRIDLINE_POINTS[i] == 50.0f || Constants.MINOR_GRIDLINE_POINTS[i] == 500.0f || Constants.MINOR_GRIDLINE_POINTS[i] == 5000.0f) {
                    canvas.drawText(getFormattedLabel(Constants.MINOR_GRIDLINE_POINTS[i]), linePosition - MINOR_LINE_TEXT_WIDTH_X, (canvasHeight - MINOR_LINE_TEXT_WIDTH_Y), paint);
                }
            }
        }


        // ******************  HORIZONTAL GRID LINES   ******************* //
        float[] graphYAxis = Utility.calculateGraphYAxis();
        // The spacing is computed with integer division: a height of 500 with 7 axis values gives
        // 500/6 = 83, not 83.33. The axis needs at least two entries, otherwise this divides by
        // zero.
        float horizontalLineSpacing = mViewHeight / (graphYAxis.length - 1);
        // Lines start at one spacing below the top, so no line is drawn at y = 0; the fourth line
        // (i == 3) is drawn white instead of dull.
        for (int i = 0; i < graphYAxis.length - 1; i++) {
            float colorPosition = (i + 1) * horizontalLineSpacing;
            paint.setColor((i == 3) ?
                    ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.graph_grid_color_dull));
            canvas.drawLine(0, colorPosition, canvasWidth, colorPosition + 1, paint);
        }

        if (isShowLabels()) {
            for (int i = 0; i < graphYAxis.length; i++) {
                float linePosition = i * horizontalLineSpacing;
                paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
                // The top slot shows the unit, the bottom slot shows no visible text, and the
                // slots between show rounded axis values, with "+" added for positive values.
                if (i == 0) {
                    canvas.drawText("dB", 0, linePosition + LABEL_TEXT_SIZE, paint);
                } else if (i == graphYAxis.length - 1) {
                    canvas.drawText(("" + ""), 0, linePosition, paint);
                } else {
                    if (Math.round(graphYAxis[i]) > 0) {
                        String strVal = "+" + (Math.round(graphYAxis[i]));
                        canvas.drawText(strVal, 0, linePosition + (LABEL_TEXT_SIZE / 2), paint);
                    } else {
                        String toFormat = "" + (Math.round(graphYAxis[i]));
                        canvas.drawText(toFormat, 0, linePosition + (LABEL_TEXT_SIZE / 2), paint);
                    }
                }
            }
        }


        Path path = new Path();
        /**
         * Plot Plots on Graph
         */
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(PLOT_THICKNESS);
        paint.setAntiAlias(true);

        canvas.drawPaint(paint);

        // Each index adds its own short segment from (i, y[i]) to (i+1, y[i+1]). The y value is
        // flipped, so with a height of 400 a value of 100 is drawn at y = 300. The last index adds
        // a zero-length segment, which the round cap renders as a dot.
        for (int i = 0; i < mPlotPoint.length; i++) {
            float toX = i;
            float toY = mViewHeight - mPlotPoint[i];
            float fromX = i;
            float fromY = mViewHeight - mPlotPoint[i];

            if (i == mPlotPoint.length - 1) {
                toX = i;
                toY = mViewHeight - mPlotPoint[i];
            } else {
                fromX = i + 1;
                fromY = mViewHeight - mPlotPoint[i + 1];
            }
            path.moveTo(toX, toY);
            path.lineTo(fromX, fromY);
        }

        // The last contour begins and ends at the same point, so closing it adds nothing visible.
        path.close();

        paint.setStrokeWidth(PLOT_THICKNESS);
        paint.setPathEffect(null);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(path, paint);

        /**
         * Shade the part of the graph above the roll-off frequency.
         **/
        if (freqRangeRollOffValue < 20000 && freqRangeRollOffValue >= 20) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mContext.getResources().getColor(R.color.semi_transparent_black));

            float x = (float) Utility.findNearestNumberPosition(frequencies, freqRangeRollOffValue);
            Utility.findNearestNumberPosition(frequencies, 20000.0);
            canvas.drawRect(x, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }

        LogUtil.i("freqRangeRollOffValue....>" + freqRangeRollOffValue);

        //Set the Background image
        mDrawableBackground = new BitmapDrawable(mContext.getResources(), bitmapBackground);
    }

    private void onPreExecute() {
        scaleDimensionsForTheDisplay();
    }


    private void onPostExecute() {

        Bitmap bitmapBackground = mDrawableBackground.getBitmap();

        File imageDir = new File(MultEqApplication.mThumbnailInternalDirPath);

        try {
            // mkdir creates only the final directory, and any failure here is ignored; a missing
            // directory then makes the stream open below throw an exception, which is caught.
            if (!(imageDir.exists() && imageDir.isDirectory())) {
                imageDir.mkdir();
                LogUtil.i("File created- " + imageDir.getCanonicalPath());
            }
        } catch (Exception e) {
        }

        LogUtil.i("Creating  image file.....");

        FileOutputStream out = null;

        try {

            // An existing thumbnail with the same name is overwritten.
            out = new FileOutputStream(imageDir.getCanonicalPath() + File.separator + imageFileName);

            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmapBackground.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again after a successful close has no effect; this call only matters when an
            // exception skipped the first close.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d("Image workout");

        if (mDelegate != null)
            mDelegate.onTaskCompleted();
    }


    /**
     * 1000 gives "1k" and 20000 gives "20k". 1500 gives "1k" because the division truncates. 20
     * gives "20 Hz", and values such as 100 give plain "100".
     */
    public String getFormattedLabel(float value) {
        String toReturn = "" + Math.round(value);
        if (value >= 1000.0f) {
            int temp = Math.round(value) / 1000;
            toReturn = temp + "k";
        } else if (Math.round(value) == 20) {
            toReturn = "20 Hz";
        }
        return toReturn;
    }

    public boolean isShowLabels() {
        return true;
    }

    /**
     * Must be set before onPostExecute runs on the main thread, otherwise the callback is skipped.
     */
    public void setDelegate(TaskResponse response) {
        mDelegate = response;
    }


    /**
     * The scale factor is density/480: a density of 240 halves PLOT_THICKNESS from 7 to 3.5.
     * LABEL_TEXT_SIZE uses integer arithmetic and multiplies before dividing, so 30 becomes 15
     * instead of truncating to 0 first.
     */
    void scaleDimensionsForTheDisplay() {
        LABEL_TEXT_SIZE = LABEL_TEXT_SIZE * Utility.getPixelDensity(mContext) / 480;
        PLOT_THICKNESS = PLOT_THICKNESS * Utility.getPixelDensity(mContext) / 480f;
        MAJOR_LINE_TEXT_WIDTH_20_X = MAJOR_LINE_TEXT_WIDTH_20_X * Utility.getPixelDensity(mContext) / 480f;
        MAJOR_LINE_TEXT_WIDTH_20000_X = MAJOR_LINE_TEXT_WIDTH_20000_X * Utility.getPixelDensity(mContext) / 480f;
        MAJOR_LINE_TEXT_WIDTH_X = MAJOR_LINE_TEXT_WIDTH_X * Utility.getPixelDensity(mContext) / 480f;
        MAJOR_LINE_TEXT_WIDTH_Y = MAJOR_LINE_TEXT_WIDTH_Y * Utility.getPixelDensity(mContext) / 480f;
        MINOR_LINE_TEXT_WIDTH_X = MINOR_LINE_TEXT_WIDTH_X * Utility.getPixelDensity(mContext) / 480f;
        MINOR_LINE_TEXT_WIDTH_Y = MINOR_LINE_TEXT_WIDTH_Y * Utility.getPixelDensity(mContext) / 480f;
    }
}
