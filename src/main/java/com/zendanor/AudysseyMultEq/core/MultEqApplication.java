/*
 * Application subclass holding the editor's process-wide state: the selected curve file and its
 * parsed data, preference helpers, and two tasks that load and save that data off the main thread.
 * Loading goes from setSelectedFile through SetSelectedFileTask, which parses the file into
 * selectedMultEqData on a worker thread and then, on the main thread, notifies the delegate and
 * starts the requested activity. Saving goes from saveChangesToCurveFile through SaveToFileTask,
 * which writes selectedMultEqData into Temp.dat and swaps it in by delete and rename. Both tasks
 * use the static mContext and the directory paths set in onCreate.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.zendanor.AudysseyMultEq.model.CurveDataFile;
import com.zendanor.AudysseyMultEq.model.DeviceDetails;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.Channel;
import com.zendanor.dmaudysseylibrary.EnChannelType;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.zendanor.dmaudysseylibrary.MultEqData;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultEqApplication extends Application {    

    /**
     * File whose contents are in selectedMultEqData; cleared by setSelectedFile, then set by the
     * SetSelectedFileTask constructor before parsing starts.
     */
    private static CurveDataFile selectedCurveDataFile;
    /**
     * Written on the load task's worker thread and read by the save task's worker thread.
     */
    public static MultEqData selectedMultEqData;
    private FirebaseAnalytics mTracker;
    
    /**
     * Guards against overlapping loads; set in setSelectedFile and cleared at the end of the load
     * task's onPostExecute.
     */
    private static boolean isSingleInstanceRunning = false;
    /**
     * Only one delegate is held; each setDelegate call replaces the previous one.
     */
    private static TaskResponseOnSelectedFile mTaskResponseOnSelectedFile;
    public static Context mContext;
    public static BitmapDrawable lastEditedBitmapDrawable;
    public static BitmapDrawable logarithmicGridBackground;
    
    /**
     * Set in onCreate to the ady_files folder under the app's files dir; the folder itself is not
     * created here.
     */
    public static String mADYInternalDirPath;
    public static String mThumbnailInternalDirPath;
    
    /***
     * @return the lazily created analytics tracker
     */
    synchronized public FirebaseAnalytics getDefaultTracker() {
        // Created once on first call; synchronized so concurrent first callers share one instance.
        if (mTracker == null) {
        	LogUtil.d("Tracker1");
        	mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }

    public static void setDelegate(TaskResponseOnSelectedFile responseOnSelectedFile) {
    	mTaskResponseOnSelectedFile = responseOnSelectedFile;
    }
    
    /**
     * Returns true only while the flag is still unset, and clears it at once, so the first call
     * gives true and every later call gives false.
     */
    public static boolean isFirstTimeLaunch(Context aContext) {
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
        boolean isFirstTime = pref.getBoolean("key_first_time_launch", true);
        if (isFirstTime) {
        	SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("key_first_time_launch", false);
            editor.commit(); // commit changes
        }
    	return isFirstTime;
    }
    
    public static boolean isAgreementAccepted(Context aContext) {
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
        return pref.getBoolean("key_elua_accepted", false);
    }
    
    public static void setAgreementStatus(Context aContext, boolean status) {
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean("key_elua_accepted", status);
	    editor.commit(); // commit changes
    }
    
    public static void setSelectedUnit(Context aContext, String unit) {
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
	    editor.putString("key_unit", unit);
	    LogUtil.d("Selected unit :"+unit);
	    editor.commit(); // commit changes
    }
    
    /**
     * All paths are stored as one string, which getCurveFilePath splits on ':'.
     */
    public static void setCurveFilePath(Context aContext, String aCurveFilePath) {
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString("key_path", aCurveFilePath);
    	editor.commit(); // commit changes
    }
    
    /**
     * Returns null for a null context or when nothing is stored; otherwise the stored list minus
     * entries ending in "Temp.dat", e.g. "a.dat:Temp.dat:b.dat" gives ["a.dat", "b.dat"].
     */
    public static String[] getCurveFilePath(Context aContext) {
    	if(aContext != null)
    	{
	    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
	    	String path = pref.getString("key_path", "");
	    	LogUtil.d("path -"+path);
	    	if(path.isEmpty()) {
	    		LogUtil.d("path -"+path);
	    		path = null;
	    	}
	    	String[] paths = null;
	    	// A path that itself contains ':' is split into separate entries.
	    	if(path != null) paths = path.split(":");
	    	if(paths != null) {
		    	List<String> pathTempList = new ArrayList<String>();
		    	for (String aPath : paths) {
					if(!aPath.endsWith("Temp.dat"))
						pathTempList.add(aPath);
				}
		    	paths = new String[pathTempList.size()];
		    	for (int i = 0; i < pathTempList.size(); i++) {
					paths[i] = pathTempList.get(i);
				}
	    	}
	    	return paths;
    	}
    	return null;
    }
    
    /**
     * Unlike getCurveFilePath, returns the raw stored string (Temp.dat entries included) and the
     * empty string when unset; aContext must be non-null.
     */
    public static String getCurveFilePathAsString(Context aContext) {
	    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
	    	String path = pref.getString("key_path", "");
	    	LogUtil.d("path -"+path);	    	
	    	return path;
    }
    
    public static String getSelectedUnit(Context aContext) {
    	
    	String defaultUnit = new String();
    	Configuration conf = aContext.getResources().getConfiguration();
    	// The default depends only on the locale's country: US gives "ft", any other country "m";
    	// a value saved by setSelectedUnit overrides it.
    	if(conf.locale.getCountry().equalsIgnoreCase(Locale.US.getCountry())) {
    		defaultUnit = "ft";
    	} else {
    		defaultUnit = "m";
    	}
    	LogUtil.d("Default unit -"+defaultUnit);
    	SharedPreferences pref = aContext.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
	    String unit = pref.getString("key_unit", defaultUnit);
	    LogUtil.d("Selected unit -"+unit);
	    return unit;
}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the path strings are computed; no directories are created.
		File file = new File(getApplicationContext().getFilesDir(), "ady_files");
		File thumbFile = new File(getApplicationContext().getFilesDir(), "thumbs");
		mADYInternalDirPath = file.getPath();
		mThumbnailInternalDirPath = thumbFile.getPath();
	}
    
    /**
     * @param curveFile to be set.
     * @param activityToLaunch to be launched.
     */
	public static void setSelectedFile(CurveDataFile curveFile, Intent activityToLaunch) 
	{
		// While a load is in progress, further calls are only logged and dropped, so the first
		// request wins.
		if(!isSingleInstanceRunning) {
			isSingleInstanceRunning = true;
			// The shared data and selection are reset before the task starts, so readers see an
			// empty state until parsing completes.
			MultEqData.initWithTitle("");
			selectedCurveDataFile = null;
			new SetSelectedFileTask(mContext, curveFile, activityToLaunch).execute();
		} else {
			LogUtil.d("Loading...");
		}
    }    

	public static void saveChangesToCurveFile() {
		saveChangesToCurveFile(null);
	}
	
	public static void saveChangesToCurveFile(TaskResponseOnSaveFile responseOnSaveFile) {
		// Does nothing when no file is selected, and the callback is then never invoked.
		if(getSelectedCurveDataFile() != null) {
    		// Only the file name is taken; SaveToFileTask writes it into mADYInternalDirPath
    		// regardless of where the selected file lives.
    		String fileName = getSelectedCurveDataFile().getCurveFile().getName();
    		new SaveToFileTask(mContext, fileName, responseOnSaveFile).execute();
		}
	}
    
    /**
     * @return the selectedCurveDataFile
     */
    public static CurveDataFile getSelectedCurveDataFile() {
        return selectedCurveDataFile;
    }

	
	/**
	 * @param context
	 * @param obj
	 * To store the ip address devDetails
	 */
	public static void setSearchByIpList(Context context, DeviceDetails obj) {
    	SharedPreferences pref = context.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	StringBuffer buff = new StringBuffer("");
    	for(DeviceDetails discoveredObj : getSearchByIpList(context)) {
    		buff.append(discoveredObj.getDeviceIPAddress()+"-!-"+discoveredObj.getProductName());
    		buff.append("~!~");
        }
    	buff.append(obj.getDeviceIPAddress()+"-!-"+obj.getProductName());
    	editor.putString("search_by_ip", buff.toString());
    	editor.commit(); // commit changes
    }
	
	/**
	 * @param context
	 * @param obj
	 * To remove the ip address devDetails
	 */
	public static void removeSearchByIpList(Context context, DeviceDetails obj) {
    	// Rewrites the list keeping entries whose IP differs case-insensitively from obj's; every
    	// duplicate of that IP is removed.
    	SharedPreferences pref = context.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	StringBuffer buff = new StringBuffer("");
    	for(DeviceDetails discoveredObj : getSearchByIpList(context)) {
    		if(!discoveredObj.getDeviceIPAddress().equalsIgnoreCase(obj.getDeviceIPAddress())) {
	    		buff.append(discoveredObj.getDeviceIPAddress()+"-!-"+discoveredObj.getProductName());
	    		buff.append("~!~");
    		}
        }
    	// The string may end with "~!~"; split in getSearchByIpList discards the trailing empty
    	// piece, so no empty entry appears.
    	editor.putString("search_by_ip", buff.toString());
    	editor.commit(); // commit changes
    }
	
	/**
	 * @param context
	 * @return List<DeviceDetails>
	 * To return the list of all the data's in the search by option
	 */
	public static ArrayList<DeviceDetails> getSearchByIpList(Context context) {
		ArrayList<DeviceDetails> list = new ArrayList<DeviceDetails>();
    	SharedPreferences pref = context.getSharedPreferences("dmh_shared_pref", Context.MODE_PRIVATE);
    	String deviceArr = pref.getString("search_by_ip", "");
    	String[] ipArr = null;
    	// An empty stored string means no entries, giving an empty list rather than one blank
    	// device.
    	if(deviceArr.isEmpty()) {
    		ipArr = null;
    	}
    	else 
    		ipArr = deviceArr.split("~!~");
    	
		if(ipArr != null) {
			for (String str : ipArr) {
				// Each entry has a name after "-!-"; an empty name still yields an empty second
				// element.
				String[] deviceIpDetailsArr = str.split("-!-", -1);
				list.add(new DeviceDetails(deviceIpDetailsArr[0],deviceIpDetailsArr[1]));
			}
		}
		return list;
	}
	
	/**
	 * After a load, onTaskCompleted is always called; fileError is called in addition when the
	 * load failed.
	 */
	public interface TaskResponseOnSelectedFile {
		public void onTaskCompleted();
		public void fileError();
	}
	
	/**
	 * One-shot loader: parse on a background thread, then report and navigate on the main thread.
	 */
	static class SetSelectedFileTask {
		
		Context context;
		CurveDataFile aCurveDataFile;
		Intent activityToLaunch;
		/**
		 * Set by doInBackground on the worker thread and read by onPostExecute, which the handler
		 * post runs afterwards.
		 */
		boolean result;											
		
		public SetSelectedFileTask(Context context, CurveDataFile curveFile, Intent activityToLaunch) {
			this.context = context;
			this.aCurveDataFile = curveFile;
			this.activityToLaunch = activityToLaunch;
			MultEqApplication.selectedCurveDataFile = curveFile;										
		}
		
		public void execute ()
		{
			// A new single-thread executor per call; shutdown lets the submitted job finish, then
			// the thread ends.
			ExecutorService executor = Executors.newSingleThreadExecutor();
	        Handler handler = new Handler(Looper.getMainLooper());

	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	            	//Background work here
	            	doInBackground();
	                // Posting to the main looper runs onPostExecute on the UI thread after the
	                // background work completes.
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

		private void doInBackground() 
	    {
	        try
	        {
	        	System.gc();
				// Any exception, including a missing file or a parse error, leads to result false;
				// the finally block closes the stream either way.
				InputStream is = new BufferedInputStream(new FileInputStream(aCurveDataFile.getCurveFile()));
				try {
					selectedMultEqData = MultEqData.unarchive(is);
				} finally {
					is.close();
				}
				System.gc();
				// Success needs both parsed data and a non-null detected channel array.
				if(selectedMultEqData != null && selectedMultEqData.getDetectedChannels() != null)
					result =true;
				else 
					result = false;
				
	        }	    
	        
	        catch(Exception e)
	        {
	        	e.printStackTrace();									
	        	result = false;
	        }										
	        return;
	    }
		
		private void onPostExecute() 
	    {
	        LogUtil.i("In onPostExecute : "+result);
	        // The delegate hears onTaskCompleted before the success or failure branch, in both
	        // cases.
	        if(mTaskResponseOnSelectedFile != null) mTaskResponseOnSelectedFile.onTaskCompleted();
	        
	        if(result)
	        {									    
	        	mContext.startActivity(activityToLaunch);	        																					        									        	
	        }else{
	        	LogUtil.d("Error occurred while opening !");
	        	if(mTaskResponseOnSelectedFile != null) mTaskResponseOnSelectedFile.fileError();
	        }
	        
	        // Cleared last, on the main thread, so a new setSelectedFile call can start another
	        // load.
	        isSingleInstanceRunning = false;
	    }

	}
	
	public interface TaskResponseOnSaveFile {
		public void onTaskCompleted(boolean result);
	}
	
	/**
	 * Writes the shared selectedMultEqData to a temp file and replaces the target file with it.
	 */
	static class SaveToFileTask {
		
		Context context;
		boolean result;	
		String fileName;
		String strTitle = "";	
		StringBuffer dataToSave;	
		TaskResponseOnSaveFile taskResponseOnSaveFile;
		
		public SaveToFileTask(Context context, String aFileName, TaskResponseOnSaveFile aTaskResponseOnSaveFile)
		{
			this.context = context;
			this.fileName = aFileName;
			dataToSave = new StringBuffer("");	
			strTitle = aFileName;
			taskResponseOnSaveFile = aTaskResponseOnSaveFile;
		}
		
		public void execute ()
		{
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
	                        //UI Thread work here
	                    	onPostExecute();
	                    }
	                });
	            }
	        });
	        executor.shutdown();
		}

		private void doInBackground() 
	    {
	        try
	        {
	            // If this check fails, nothing is written and result keeps its default of false.
	            if(Utility.isExternalStorageReadable())
	            {					            
	            	File adyCurveFilesDir = new File(mADYInternalDirPath);
        			
	            	// Data is written to a temp file first, then renamed over the target
	            	File tempFile = new File(adyCurveFilesDir, "Temp.dat");
	            	
	            	try {
	            		// An existing temp file is deleted; opening the FileOutputStream below
	            		// creates it again either way.
	            		if(tempFile.exists()) {	            			
                			tempFile.delete();
                			LogUtil.i("File deleted- "+tempFile.getCanonicalPath());
                		} 
                		else {                			
                			tempFile.createNewFile();
                		}
	            			
	    		    	FileOutputStream outputStream = new FileOutputStream(tempFile);
	    		    	BufferedWriter stream = new BufferedWriter(new OutputStreamWriter(outputStream));
	    		    	// Counts every array slot, null ones included, so after a full loop it
	    		    	// equals the array length.
	    		    	int channelsWritten = 0;
	    		    	try {
	    		    	// Output is archiveTitle's text, then "detectedChannels":[...]}; channels
	    		    	// that are null or have no type are skipped.
	    		    	stream.write(selectedMultEqData.archiveTitle());
	    		    	stream.write("\"detectedChannels\":[");
					 	boolean isFirst = false;
					 	
					 	Channel[] detChArr = selectedMultEqData.getDetectedChannels();
					 	int channelCount = detChArr.length;
					 	
					 	for(Channel chObj : detChArr) {
					 		channelsWritten +=1;
					 		if(chObj != null) {								 		
					 			EnChannelType chId = chObj.getChannelType();
						 		if(chId != null) {
						 			// isFirst is true once a channel has been written, so commas
						 			// go only between items: slots [L, null, R] give [L,R] while
						 			// channelsWritten reaches 3.
						 			if(isFirst) {
						 				stream.write(",");
						 			}
						 			stream.write(selectedMultEqData.archiveChannel(chId).toString());
						 			isFirst = true;
						 		}
					 		}
					    }
				        stream.write("]}");
	   				 	
	   				 	} finally {
	   				 		stream.close();
	   				 	}
	   				 	LogUtil.i("archivedData...........16");	   				 	
	   				 	// Reset to false so that only a successful rename below marks the save as
	   				 	// done.
	   				 	result = false;
	   				 	
	   				 	// True only when the loop visited every slot; then the temp file is
	   				 	// swapped in for the target.
	   				 	if(channelsWritten == selectedMultEqData.getDetectedChannels().length)
	   				 	{
	   				 		File newFile = new File(adyCurveFilesDir, fileName);
		                    if(tempFile.exists())
		                    {
		                        // This local result shadows the field, which is set from it
		                        // explicitly below.
		                        boolean delete,rename,result;
		                        //if file exits then rename
                                delete = true;
                                // The old target is removed first; if that delete fails, no rename
                                // is tried and the save reports false.
                                if(newFile.exists()) delete = newFile.delete();
                                rename = false;
                                if(delete) rename = tempFile.renameTo(newFile);                                
                                LogUtil.i("Curve save rename status: delete="+ delete + ", rename=" + rename);
                                result = rename;
                                
                                this.result = result;
		                    }
	   				 	}
	   				 	
					 } catch (FileNotFoundException e) {
						e.printStackTrace();
						result = false;
					 } catch (IOException e) {
						e.printStackTrace();
						result = false;
					}									        
	            }
	        }	    
	        
	        catch(Exception e)
	        {									            
	        	LogUtil.e("File write failed: " + e.toString());
	            result = false;
	        }										
	        return;
	    }
		
		private void onPostExecute() 
	    {
	        LogUtil.i("In onPostExecute : "+result);
	        if(result)
	        {									    
	        	LogUtil.d("Changes Saved.");
	        }
	        // The callback gets the outcome on the main thread, whether the save succeeded or
	        // failed.
	        if(taskResponseOnSaveFile != null) taskResponseOnSaveFile.onTaskCompleted(result);
	    }

	}	
}
