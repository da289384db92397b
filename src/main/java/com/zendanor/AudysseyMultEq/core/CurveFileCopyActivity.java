/*
 * Handles a VIEW intent for a file URI by copying the referenced stream into the app's internal
 * curve directory. The copy runs on a background thread while a progress dialog shows. Back on the
 * main thread, a successful copy starts a DrawGraphImageTask built from the stored file's plot
 * points. Every run that reaches the copy's post-step then hides the progress dialog, opens
 * MainActivity and finishes.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.tasks.DrawGraphImageTask;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CurveFileCopyActivity extends Activity{
	/**
	 * Created on first show and reused afterwards; hiding does nothing if it was never created.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		copyFile();
	}
	
	/**
	 * Only a VIEW action with a file scheme starts a copy; every other scheme ends here with no
	 * further action. Any exception thrown here finishes the activity.
	 */
	private void copyFile(){
		
        Intent data = getIntent();
        String scheme;
        
        String action = data.getAction();
        
		try {
			//handle VIEW action
			if(action.compareTo(Intent.ACTION_VIEW) == 0) {
				 scheme = data.getScheme();
				 final ContentResolver resolver = getContentResolver();
				 
				 //check if the file is content:
				 if (scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
					data.getData();
					LogUtil.d("38678#Content intent detected: " + action + " : " + data.getDataString() + " : " + data.getType() + " : " );
						 
				 }else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0){
					Uri uri = data.getData();
					String filePath = uri.getLastPathSegment();
					
					InputStream is;
					
					is = resolver.openInputStream(uri);
					
					new CopyFileTask(filePath, is).execute();
					
				 } else if (scheme.compareTo("http") == 0) {
			            // passed in an http address
				 } else if (scheme.compareTo("ftp") == 0) {
			            // passed in an ftp address
				 }
			 }
		}catch (Exception e){
			LogUtil.d("An error occurred while Copying" + e.toString());
			finish();
		}
	}

	private void showProgressDialog(boolean show, String message) {

		ProgressDialog progressDialog = mProgressDialog;

		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				mProgressDialog = progressDialog;
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Works like an AsyncTask. The constructor runs onPreExecute on the calling thread to show
	 * progress, and execute runs doInBackground on a single-thread executor. It then posts
	 * onPostExecute to the main looper, which reads the outcome from the result field.
	 */
	class CopyFileTask {

		String mFileTitle = null;
		/**
		 * Keeps the name with its extension so the stored file can be read back, while mFileTitle
		 * loses the extension and serves as the display title.
		 */
		String mFileName = null;
		InputStream mInputStream = null;

		boolean result;

		public CopyFileTask(String fileTitle, InputStream inputStream) {
			mFileTitle = fileTitle;
			mFileName = fileTitle;
			mInputStream = inputStream;

			onPreExecute();
		}

		public void execute() {

			ExecutorService executor = Executors.newSingleThreadExecutor();
			Handler handler = new Handler(Looper.getMainLooper());
			executor.execute(new Runnable() {
				@Override
				public void run() {

					//Background work here
					doInBackground();

					handler.post(new Runnable() {
						@Override
						public void run() {
							onPostExecute();
						}
					});
				}
			});
			// Lets the one submitted job finish while accepting no more, so the executor's thread
			// ends after the copy.
			executor.shutdown();
		}

		private void onPreExecute() {
			showProgressDialog(true, getResources().getString(R.string.loading));
		}

		private void doInBackground() {

			File directory = new File(
					MultEqApplication.mADYInternalDirPath);

			if (!directory.exists()) {
				directory.mkdir();
			}

			File outputFile = new File(directory.getAbsolutePath()
					+ "/"
					+ mFileTitle);

			// The output path must resolve inside the internal directory. A title whose canonical
			// path lands outside it is refused, and the stream is closed without writing anything.
			if (!isInsideDirectory(directory, outputFile)) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				LogUtil.d("An error occurred while Copying");
				result = false;
				return;
			}


			boolean mResult = false;
			FileOutputStream fOs = null;
			try {

				fOs = new FileOutputStream(outputFile);

				final byte[] buffer = new byte[1024];
				int size = 0;

				try {
					// Stops when read returns -1 at end of stream, and also on a zero-length read.
					while ((size = mInputStream.read(buffer)) > 0) {
						fOs.write(buffer, 0, size);
					}

					mResult = true;

				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partly written file so a failed copy leaves nothing behind under
					// that name.
					outputFile.delete();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fOs != null) {
						fOs.close();
					}
					mInputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			try {
				// Strip the curve file extension from the title
				if (mResult && mFileTitle.length() != 0) {

					if (mFileTitle.endsWith(".ady")) {
						StringBuilder sb = new StringBuilder(mFileTitle);
						sb.replace(mFileTitle.lastIndexOf(".ady"), mFileTitle.lastIndexOf(".ady") + 4, "");
						mFileTitle = sb.toString();

					} else if (mFileTitle.endsWith(".ADY")) {
						StringBuilder sb = new StringBuilder(mFileTitle);
						sb.replace(mFileTitle.lastIndexOf(".ADY"), mFileTitle.lastIndexOf(".ADY") + 4, "");
						mFileTitle = sb.toString();
					}
				}
				result = mResult;
			} catch (Exception e) {
				LogUtil.d("An error occurred while Copying" + e.toString());

				result = false;
			}
		}

		private boolean isInsideDirectory(File directory, File file) {
			try {
				String base = directory.getCanonicalPath();
				String path = file.getCanonicalPath();
				// Adding the separator stops a sibling such as ".../ady2/x" from matching a base
				// of ".../ady".
				return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		private void onPostExecute() {

			if (result) {
				try {
					// Reads plot points from the stored file by its full name and labels the image
					// with the stripped title. A failure here is swallowed, so navigation to
					// MainActivity still happens.
					DrawGraphImageTask task = new DrawGraphImageTask(getApplicationContext(),
							mFileTitle, Utility.getPlotPointsFromFile(getApplicationContext(), mFileName), 0,
							Utility.getFrontChannelFrequencyRangeRolloff(mFileName));

					task.execute();

				} catch (Exception e) {
					//ignore
				}
			} else {
				LogUtil.d("An error occurred while Copying");
			}

			showProgressDialog(false, "");

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);

			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			finish();

		}
	}
}
