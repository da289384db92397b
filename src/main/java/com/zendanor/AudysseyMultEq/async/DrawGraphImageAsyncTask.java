/*
 * Renders a frequency-response graph into an offscreen bitmap and saves it as a PNG image. The
 * constructor picks the bitmap size (full display or the grid dimension resources), the label size
 * and the output name. onPreExecute then rescales text sizes and offsets for the screen density.
 * doInBackground draws a logarithmic frequency grid starting at 20 Hz, the dB grid, the red
 * response curve and optional roll-off shading, and keeps the bitmap in a field. onPostExecute
 * writes that bitmap into the thumbnail directory and then notifies the delegate.
 */
package com.zendanor.AudysseyMultEq.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.model.Constants;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This Class is responsible for creation & saving of Image for FR graph.
 *
 */
public class DrawGraphImageAsyncTask extends AsyncTask {

	/**
	 * Stroke width and text offsets below are pixel values for a 480 dpi screen;
	 * scaleDimensionsForTheDisplay rescales them once before drawing.
	 */
	private float PLOT_THICKNESS = 7;

	private float MAJOR_LINE_TEXT_WIDTH_20_X = 10;
	private float MAJOR_LINE_TEXT_WIDTH_Y = 10;

	private float MAJOR_LINE_TEXT_WIDTH_20000_X = 70;
	private float MAJOR_LINE_TEXT_WIDTH_X = 30;
	private float MINOR_LINE_TEXT_WIDTH_X = 30;
	private float MINOR_LINE_TEXT_WIDTH_Y = 10;

	private int mViewWidth;
	private int mViewHeight;
	private int LABEL_TEXT_SIZE;
	/**
	 * Curve heights in pixels above the bottom edge, one per pixel column; index i is drawn at x =
	 * i.
	 */
	private float mPlotPoint[];
	private String imageFileName = "";
	private int freqRangeRollOffValue;
	private BitmapDrawable mDrawableBackground;
	private Context mContext;
	private AsyncResponse mDelegate = null;

	public DrawGraphImageAsyncTask(Context aContext, String fileName,
			float aPlotPoints[], int imgDimention, float freqRangeValue) {

		mContext = aContext;

		int gridImageWidth = (int) aContext.getResources().getDimension(R.dimen.grid_image_width);
		int gridImageHeight = (int) aContext.getResources().getDimension(R.dimen.grid_image_height);

		// imgDimention 1 selects the full display size; any other value selects the smaller grid
		// image dimensions.
		mViewWidth = (int) (imgDimention == 1 ? Utility.getDisplaySize(aContext).getDisplayWidth() : gridImageWidth);
		mViewHeight = (int) (imgDimention == 1 ? Utility.getDisplaySize(aContext).getDisplayHeight() : gridImageHeight);

		// Integer arithmetic truncates the quarter size, e.g. a label size of 30 becomes 7.
		LABEL_TEXT_SIZE = (imgDimention == 1? mContext.getResources().getInteger(R.integer.graph_label_text_size) : mContext.getResources().getInteger(R.integer.graph_label_text_size) *1/4);

		mPlotPoint = aPlotPoints;

		// "room.ady" becomes "room.png"; every ".ady" occurrence is removed before ".png" is
		// appended.
		imageFileName = fileName.replace(".ady", "");
		imageFileName = imageFileName.concat(".png");

		this.freqRangeRollOffValue = (int) freqRangeValue;
	}

	/**
	 * Every label draw call is gated on this; a subclass may override it to draw the grid without
	 * text.
	 */
	public boolean isShowLabels() {
		return true;
	}

	@Override
	protected Object doInBackground(Object[] params) {

		Bitmap bmp = Bitmap.createBitmap(mViewWidth, mViewHeight,
				Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint();
		paint.setStrokeWidth(1.0f);

		//Clear last contents and paint with with black color.
		canvas.drawColor(Color.BLACK);
		// Logarithmic frequency scale from 20 Hz, one entry per pixel column
		double xLabels[] = new double[mViewWidth];
		// Ratio is 1000^(1/width), so column i holds 20 * 1000^(i/width); with width 1000, column
		// 500 holds about 632 Hz, and the last column stays just under 20000.
		double xLabelDifference=Math.pow(Math.E,(Math.log(1000)/mViewWidth));
		for (int i = 0; i < xLabels.length; i++) {
			if(i==0){
				xLabels[i]=20;
				continue;
			}
			xLabels[i]=xLabels[i-1]*xLabelDifference;
		}

		for (int i = 0; i < Constants.MAJOR_GRIDLINE_POINTS.length; i++) {
			paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
			// The column is whatever Utility.findNearestNumberPosition returns for this frequency
			// against the per-column frequency table.
			float x = (float) Utility.findNearestNumberPosition(xLabels, Constants.MAJOR_GRIDLINE_POINTS[i]);
			paint.setTextSize(LABEL_TEXT_SIZE);

			// The 20 and 20000 entries sit at the image edges, so they get only a label, shifted
			// inward, and no gridline.
			if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20) {
				if (isShowLabels()) {
					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x
							+ MAJOR_LINE_TEXT_WIDTH_20_X, mViewHeight
							- MAJOR_LINE_TEXT_WIDTH_Y, paint);
				}
			} else if (Math.round(Constants.MAJOR_GRIDLINE_POINTS[i]) == 20000) {
				if (isShowLabels()) {
					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x
							- MAJOR_LINE_TEXT_WIDTH_20000_X, mViewHeight
							- MAJOR_LINE_TEXT_WIDTH_Y, paint);
				}
			} else {
				if (isShowLabels()) {
					canvas.drawText(getFormattedLabel(Constants.MAJOR_GRIDLINE_POINTS[i]), x
							- MAJOR_LINE_TEXT_WIDTH_X, mViewHeight
							- MAJOR_LINE_TEXT_WIDTH_Y, paint);
				}

				canvas.drawLine(x, 0, x + 1, mViewHeight, paint);
			}
		}

		// Minor lines are labelled only at 50, 500 and 5000
		for (int i = 0; i < Constants.MINOR_GRIDLINE_POINTS.length; i++) {
			paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color_dull));
			float x = (float) Utility.findNearestNumberPosition(xLabels, Constants.MINOR_GRIDLINE_POINTS[i]);
			canvas.drawLine(x, 0, x + 1, mViewHeight, paint);
			if (isShowLabels()) {
				paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
				if (Constants.MINOR_GRIDLINE_POINTS[i] == 50
						|| Constants.MINOR_GRIDLINE_POINTS[i] == 500
						|| Constants.MINOR_GRIDLINE_POINTS[i] == 5000) {
					canvas.drawText(
							getFormattedLabel(Constants.MINOR_GRIDLINE_POINTS[i]), x
									- MINOR_LINE_TEXT_WIDTH_X, mViewHeight
									- MINOR_LINE_TEXT_WIDTH_Y, paint);
				}
			}
		}
		float graphYAxi[] = Utility
				.calculateGraphYAxis();

		// Integer division before widening: height 600 with 8 axis values gives 85, not 85.7. The
		// axis must have at least two entries, or this divides by zero.
		float viewYIntervals = mViewHeight / (graphYAxi.length - 1);

		for (int i = 0; i < graphYAxi.length - 1; i++) {

			// The fourth line, at y = 4 * viewYIntervals, is drawn white; it lines up with the
			// label for axis index 4.
			if (i == 3) {
				paint.setColor(ContextCompat.getColor(mContext, R.color.white));
			} else {
				paint.setColor(ContextCompat.getColor(mContext,R.color.graph_grid_color_dull));
			}

			canvas.drawLine(0, ((i + 1) * viewYIntervals), mViewWidth,
					((i + 1) * viewYIntervals + 1), paint);
		}

		if (isShowLabels()) {
			for (int i = 0; i < graphYAxi.length; i++) {
				paint.setColor(ContextCompat.getColor(mContext, R.color.graph_grid_color));
				if (i == 0) {
					canvas.drawText("dB", 0, viewYIntervals * i
							+ (LABEL_TEXT_SIZE), paint); // Y
				} else if (i == graphYAxi.length - 1) {
					canvas.drawText("", 0, viewYIntervals * i, paint); // Y
				} else {
					// Positive values get an explicit "+" sign; zero and negatives print as
					// rounded.
					if (Math.round(graphYAxi[i]) > 0) {
						canvas.drawText("+" + Math.round(graphYAxi[i]), 0,
								viewYIntervals * i + (LABEL_TEXT_SIZE / 2),
								paint); // Y
					} else {
						canvas.drawText("" + Math.round(graphYAxi[i]), 0,
								viewYIntervals * i + (LABEL_TEXT_SIZE / 2),
								paint); // Y
					}

				}

			}
		}

		Path path = new Path();
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(PLOT_THICKNESS);
		paint.setAntiAlias(true);

		canvas.drawPaint(paint);
		// Each point is joined to the next point; the last point only gets a zero-length segment
		// to itself.
		for (int i = 0; i < mPlotPoint.length; i++) {
			float startX = i;
			float startY = mViewHeight - mPlotPoint[i];

			float endX = startX;
			float endY = mViewHeight - mPlotPoint[i];


			if (i != mPlotPoint.length - 1) {
				endX = i + 1;
				endY = mViewHeight - mPlotPoint[i + 1];
			}
			path.moveTo(startX, startY);
			path.lineTo(endX, endY);
		}
		path.close();
		paint.setStrokeWidth(PLOT_THICKNESS);
		paint.setPathEffect(null);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		
		// Shade the region beyond the roll-off frequency
		if (freqRangeRollOffValue < 20000 && freqRangeRollOffValue >= 20) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mContext.getResources().getColor(R.color.semi_transparent_black));
			float startRoll = (float) Utility.findNearestNumberPosition(xLabels,freqRangeRollOffValue);
			Utility.findNearestNumberPosition(xLabels,20000);
			canvas.drawRect(startRoll, 0, canvas.getWidth(), canvas.getHeight(), paint);
		}
		LogUtil.i("freqRangeRollOffValue....>" + freqRangeRollOffValue);
		// The bitmap is handed to onPostExecute through this field, since doInBackground returns
		// null.
		mDrawableBackground = new BitmapDrawable(mContext.getResources(), bmp);
		return null;
	}

	/**
	 * Values of 1000 or more become whole thousands, so 2500 gives "2k"; 20 gives "20 Hz"; other
	 * values print rounded.
	 */
	public String getFormattedLabel(float labelPoint) {
		String label = "" + Math.round(labelPoint);
		if (labelPoint >= 1000) {
			label = (Math.round(labelPoint) / 1000) + "k";
		} else {
			if (Math.round(labelPoint) == 20) {
				label = "20 Hz";
			} else {
				label = "" + Math.round(labelPoint);
			}
		}
		return label;
	}

	/**
	 * Runs on the UI thread before doInBackground, so drawing uses the density-scaled sizes.
	 */
	@Override
	protected void onPreExecute() {
		scaleDimensionsForTheDisplay();
	}

	/**
	 * Runs on the UI thread after drawing and saves the image there.
	 */
	@Override
	protected void onPostExecute(Object result) {
		Bitmap bmp = mDrawableBackground.getBitmap();
		File saveFile = new File(MultEqApplication.mThumbnailInternalDirPath);
		try {
			// mkdir creates only the last directory level; a failure here is silently ignored, and
			// the write below then fails.
			if (!saveFile.exists() || !saveFile.isDirectory()) {
				saveFile.mkdir();
				LogUtil.i("File created- " + saveFile.getCanonicalPath());
			}
		} catch (Exception e) {
		}

		LogUtil.i("Creating  image file.....");
		FileOutputStream fOut = null;
		try {
			// An existing file with the same name is overwritten.
			fOut = new FileOutputStream(saveFile.getCanonicalPath()
					+ File.separator + imageFileName);
			// compress to specified format (PNG), quality - which is ignored
			// for PNG, and out then goes the stream of the output file
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			// Do the file write
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		LogUtil.d("Image workout");

		// The delegate is called even when writing failed, since IOExceptions are only printed.
		if (mDelegate != null) {
			mDelegate.onTaskCompleted();
		}
	}

	/**
	 * Must be set before the task finishes, or no completion callback is made.
	 */
	public void setDelegate(AsyncResponse delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * Completion callback invoked once from onPostExecute after the save attempt.
	 */
	public interface AsyncResponse {
		void onTaskCompleted();

	}

	/**
	 * Text size is set for 480 dpi screen by default. It calculates the text
	 * size and widths proportionately to the device dpi with respect to the
	 * default dpi value (480)
	 * 
	 */
	void scaleDimensionsForTheDisplay() {
		// Integer math for the label size truncates, e.g. 40 at 320 dpi gives 26. The float values
		// scale exactly, e.g. a plot thickness of 7 becomes about 4.67. Each call rescales the
		// current values again.
		LABEL_TEXT_SIZE = (LABEL_TEXT_SIZE * Utility.getPixelDensity(mContext))
				/ 480;
		PLOT_THICKNESS = (PLOT_THICKNESS * Utility
				.getPixelDensity(mContext)) / 480;
		MAJOR_LINE_TEXT_WIDTH_20_X = (MAJOR_LINE_TEXT_WIDTH_20_X * Utility
				.getPixelDensity(mContext)) / 480;
		MAJOR_LINE_TEXT_WIDTH_20000_X = (MAJOR_LINE_TEXT_WIDTH_20000_X * Utility
				.getPixelDensity(mContext)) / 480;
		MAJOR_LINE_TEXT_WIDTH_X = (MAJOR_LINE_TEXT_WIDTH_X * Utility
				.getPixelDensity(mContext)) / 480;
		MAJOR_LINE_TEXT_WIDTH_Y = (MAJOR_LINE_TEXT_WIDTH_Y * Utility
				.getPixelDensity(mContext)) / 480;
		MINOR_LINE_TEXT_WIDTH_X = (MINOR_LINE_TEXT_WIDTH_X * Utility
				.getPixelDensity(mContext)) / 480;
		MINOR_LINE_TEXT_WIDTH_Y = (MINOR_LINE_TEXT_WIDTH_Y * Utility
				.getPixelDensity(mContext)) / 480;
	}

}
