/*
 * Duplicates curve files behind a progress dialog. The constructor shows the dialog, execute runs
 * the copying on a one-thread executor, and the completion listener is called back on the main
 * thread before the dialog closes. For each source file a free name is chosen against the current
 * list of curve files. The file is then copied into the internal curve directory with an .ady
 * extension, and its PNG thumbnail is rewritten under the new name. The list is reloaded after
 * each copy, so the next copy sees the one just made, and that list field is the state that links
 * naming and reloading.
 */
package com.zendanor.AudysseyMultEq.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.interfaces.iCopyTaskCompleted;
import com.zendanor.AudysseyMultEq.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CreateFileCopyTask {
    private ProgressDialog mProgressDialog;
    /**
     * Existing curve files whose names, without extension, a new name must avoid; replaced after
     * each copy, and when null or empty the title is used with no suffix.
     */
    File[] fileList;
    Context mContext;
    File[] mSourceFile;
    ArrayList<String> fileArrayList;
    private iCopyTaskCompleted mCopyCompletionListener;



    /**
     * Showing the dialog here makes it appear as soon as the object is built, before execute; the
     * first name check uses the files passed in, not a reloaded list.
     */
    public CreateFileCopyTask(Context mContext, File[] sourceLocation, File[] files, iCopyTaskCompleted completedListener){

        this.mSourceFile = sourceLocation;
        this.fileList = files;
        this.mContext = mContext;
        this.mCopyCompletionListener = completedListener;
        onPreExecute();

    }

    /**
     * A new single-thread executor is made for each call; shutdown right after submitting lets the
     * queued work finish and then lets the thread end.
     */
    public void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Background work here
                doInBackground();
                // Posting to the main looper puts the listener call and the dialog dismissal on
                // the UI thread.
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

    private void onPreExecute(){
        mProgressDialog = ProgressDialog.show(mContext,null, mContext.getResources().getString(R.string.please_wait), true);
        mProgressDialog.show();
        fileArrayList = new ArrayList<String>();
    }

    private String doInBackground() {
        try {
            // Waits one second before copying; an interrupt here or in the loop skips the
            // remaining copies, yet completion is still posted.
            Thread.currentThread().sleep(1 * 1000);
            for(File file : mSourceFile) {
                String newFileName = suggestFileNameToCopy(file.getName());
                createFile(file, newFileName);
                // The thumbnail lookup needs the original name and the target needs the new one,
                // so both are passed.
                createThumbnailCopy(newFileName, file.getName());
                // Reloading after each copy means a later source file in the same run is checked
                // against the name just created as well.
                reloadFileList();
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onPostExecute() {
        mCopyCompletionListener.onCopyingCompleted();
        mProgressDialog.dismiss();
    }

    private void createThumbnailCopy(String print1, String print2) {
        // replace drops every ".ady", not just a trailing one; the thumbnail is looked up as the
        // remaining name plus ".png" in the thumbnail directory.
        String origFileName = print2.replace(".ady","");
        String source = MultEqApplication.mThumbnailInternalDirPath+File.separator+ origFileName +".png";
        File sourceFile=new File(source);
        // A missing or undecodable thumbnail is skipped silently, leaving the copy without one.
        if(sourceFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
            if(myBitmap != null) {
                File newThumbnailDir = new File(MultEqApplication.mThumbnailInternalDirPath);
                FileOutputStream out = null;
                try {
                    String target = newThumbnailDir.getCanonicalPath() + File.separator + print1 + ".png";
                    out = new FileOutputStream(target);
                    // PNG is lossless, so the quality value is ignored; the image is decoded and
                    // re-encoded rather than copied byte for byte.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }


    }

    private void onCancelled(){
        mProgressDialog.dismiss();
    }


    /**
     * Returns the title without extension when no list is known, otherwise the first "Copy n"
     * variant not already in the list.
     */
    private String suggestFileNameToCopy(String newFileName) {
        String curveTitleName = removeExtension(newFileName);
        ArrayList<String> curveNameList = new ArrayList();

        String singleSpace=" ";
        String postFix1="Copy";
        if(fileList!=null&&fileList.length>0) {
            for (int i = 0; i < fileList.length; i++) {

                curveNameList.add(removeExtension(fileList[i].getName()));
            }
            String textFileName = curveTitleName;
            int count = 1;
            // Each pass tries the next counter, so with "Room" and "Room Copy 1" listed, "Room
            // Copy 1" is rejected and "Room Copy 2" is returned when the length check does not
            // trim the title.
            while (curveNameList.contains(textFileName)) {
                String postPostFix = singleSpace + postFix1 + singleSpace + count;
                if(Utility.checkFileNameLength(curveTitleName+postPostFix)) {
                    // trim the title so the suffixed name fits in 63 characters
                    String fileTitle = curveTitleName.substring(0, 63 - postPostFix.length());
                    textFileName = fileTitle + postPostFix;
                }else{
                    textFileName = curveTitleName + postPostFix;
                }
                count++;
            }
            return textFileName;
        }else{
            return curveTitleName;
        }
    }

    /**
     * The current paths are fetched again; a null answer sets the list to null, after which later
     * names get no suffix.
     */
    private void reloadFileList() {
        String[] filePath = MultEqApplication.getCurveFilePath(mContext);
        File[] files = null;
        if(filePath != null){
            files = new File[filePath.length];
            for(int i=0; i<filePath.length; i++){
                files[i] = new File(filePath[i]);
            }
        }
        this.fileList = files;
    }


    /**
     * Strips only the last extension from the final name part: "a.b.ady" gives "a.b", while
     * ".hidden" and "name" come back unchanged because the period is at index 0 or absent.
     */
    private static String removeExtension(String filePath) {
        File f = new File(filePath);

        // if it's a directory, don't remove the extention
        if (f.isDirectory()) return filePath;

        String name = f.getName();

        final int lastPeriodPos = name.lastIndexOf('.');
        if (lastPeriodPos <= 0)
        {
            // No period after first character - return name as it was passed in
            return filePath;
        }
        else
        {
            // Remove the last period and everything after it
            File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
            return renamed.getPath();
        }
    }

    private void createFile(File sourceFile, String newFileName) {
        try {
            File dir = new File(MultEqApplication.mADYInternalDirPath);
            if(!dir.exists()) {
                // mkdir creates only the last directory level, so a missing parent leaves the
                // directory absent and the copy fails inside the try below.
                boolean result = dir.mkdir();
                if(result) System.out.println("mkdir : Success");
                else System.out.println("mkdir : Failed");
            }

            try {
                // An empty name falls back to "curve file".
                if(newFileName.isEmpty()){
                    newFileName = "curve file";
                }

                File offer_file = new File(dir, newFileName+".ady");
                if(!offer_file.exists()) {
                    boolean result = offer_file.createNewFile();
                    if(result) System.out.println("createNewFile : Success");
                    else System.out.println("createNewFile : Failed");
                }
                // Any failure here is printed and swallowed, so one failed copy does not stop the
                // loop over the other source files.
                copy(sourceFile, offer_file);
            } catch (Exception ex) {
                System.out.println("ex: " + ex);
            }

        } catch (Exception e) {
            System.out.println("e: "+e);
        }
    }

    /**
     * The output stream truncates an existing target before the channel transfer writes the
     * source's full size into it; the mapping is recorded only after both streams close and only
     * when no exception was thrown.
     */
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        Utility.addtoExistingFileMapping(mContext,dst.getPath());
    }
}
