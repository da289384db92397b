/*
 * Deletes curve files and their thumbnails off the UI thread behind a progress dialog. The
 * constructor shows the dialog, execute runs the deletions on a one-thread executor, and the
 * listener is called on the main thread before the dialog is dismissed.
 */
package com.zendanor.AudysseyMultEq.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteTaskCompleted;
import com.zendanor.AudysseyMultEq.utility.Utility;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeleteFileTask{

    private ProgressDialog mProgressDialog;
    private Context mContext;
    private iDeleteTaskCompleted mDeleteCompletionListener;

    public DeleteFileTask(Context context, File[] sourceFiles, File[] fileList, iDeleteTaskCompleted listener){
        this.mSourceFile = sourceFiles;
        mContext = context;
        this.mDeleteCompletionListener = listener;
        onPreExecute();
    }

    /**
     * A fresh executor runs the work once per call and is shut down right after the job is queued.
     */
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
                        //UI Thread work here
                        onPostExecute();
                    }
                });
            }
        });
        executor.shutdown();
    }
    private void doInBackground(){
        try {
            // Pauses one second first; an interrupt ends the loop early, but completion is still
            // posted.
            Thread.currentThread().sleep(1 * 1000);
            for(int i = 0; i< mSourceFile.length; i++){
                deleteFile(mSourceFile[i]);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private File[] mSourceFile;

    private void onPreExecute() {
        mProgressDialog = ProgressDialog.show(mContext,null, mContext.getResources().getString(R.string.please_wait), true);
        mProgressDialog.show();
    }


    private void onPostExecute() {
        mDeleteCompletionListener.onDeleteFileCompleted();
        mProgressDialog.dismiss();
    }

    /**
     * The file mapping is dropped only when delete succeeds, so a file that could not be deleted
     * keeps its entry.
     */
    void deleteFile(File file){
        if(file.exists()){
            boolean deleted = file.delete();

            if(deleted) {
                System.out.println("file Deleted :");
                Utility.deleteExitingFileMapping(mContext,file.getPath());
            }
            else System.out.println("file not Deleted :");
        }
        // The thumbnail is removed whether or not the curve file existed or was deleted:
        // "Room.ady" maps to "Room.png" in the thumbnail directory.
        String fileName=file.getName().replace(".ady","");
        fileName= fileName+".png";
        File thumbnailfile = new File(MultEqApplication.mThumbnailInternalDirPath+ File.separator+fileName);
        if(thumbnailfile.exists()){
            thumbnailfile.delete();
        }

    }
}
