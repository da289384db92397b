/*
 * Deletes each selected curve file and its PNG thumbnail on a background thread behind a progress
 * dialog, then notifies the iDeleteTaskCompleted listener on the UI thread.
 */
package com.zendanor.AudysseyMultEq.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteTaskCompleted;
import com.zendanor.AudysseyMultEq.utility.Utility;

import java.io.File;

public class DeleteFileAsyncTask extends AsyncTask {

    private File[] mSourceFile;
    private Context mContext;
    private iDeleteTaskCompleted mDeleteCompletionListener;
    private ProgressDialog mProgressDialog;

    public DeleteFileAsyncTask(Context aContext, File[] aSourceFile, File[] aFileList, iDeleteTaskCompleted aDeleteCompletionListener){

        mSourceFile = aSourceFile;
        mContext = aContext;
        mDeleteCompletionListener = aDeleteCompletionListener;

    }

    @Override
    protected void onPreExecute() {
        // spin a progress dialog
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.please_wait), true);
        mProgressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            Thread.currentThread();
            // An interrupt during this pause skips every deletion, yet onPostExecute still reports
            // completion.
            Thread.sleep(1000);

            for (int i=0; i<mSourceFile.length; i++){
                deleteFile(mSourceFile[i]);

            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        mDeleteCompletionListener.onDeleteFileCompleted();
        mProgressDialog.dismiss();

    }


    /**
     * The thumbnail path is the file name with '.ady' removed plus '.png', so 'Hall.ady' maps to
     * 'Hall.png'. It is deleted whether or not the curve file existed or was removed.
     */
    void deleteFile(File aToBeDeletedFile) {

        if(aToBeDeletedFile.exists()) {
            if (aToBeDeletedFile.delete()) {
                System.out.println("file Deleted :");
                // The mapping is dropped only when delete() returns true, so a failed delete keeps
                // it.
                Utility.deleteExitingFileMapping(mContext, aToBeDeletedFile.getPath());
            } else {
                System.out.println("file not Deleted :");
            }
        }

        String fileAddress = aToBeDeletedFile.getName();
        if(fileAddress != null && fileAddress.contains(".ady")){
            fileAddress = fileAddress.replace(".ady","");
        }
        fileAddress = fileAddress +".png" ;
        File file = new File(MultEqApplication.mThumbnailInternalDirPath+File.separator+fileAddress);
        if(file.exists()) {
            file.delete();
        }

    }
}
