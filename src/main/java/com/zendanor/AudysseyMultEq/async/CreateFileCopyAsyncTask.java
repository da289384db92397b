/*
 * Copies each selected curve file into the internal curve directory under a name that does not
 * clash with existing curves, and copies its PNG thumbnail under the matching new name.
 * onPreExecute shows a blocking progress dialog. doInBackground then names, copies and thumbnails
 * one source after another. onPostExecute notifies the iCopyTaskCompleted listener and dismisses
 * the dialog. The fileList field is shared state: it starts as the caller's list and is reloaded
 * from MultEqApplication after every copy.
 */
package com.zendanor.AudysseyMultEq.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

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

public class CreateFileCopyAsyncTask extends AsyncTask<Void, Void, String> {

    File[] sourceFile;
    /**
     * Curve files checked for name clashes; reloadFileList replaces this after each copy, and a
     * null list turns the clash check off.
     */
    File[] fileList;
    Context mContext;
    String singleSpace = " ";
     String postFix1 = "Copy";
     private iCopyTaskCompleted mCopyCompletionListener;
     private ProgressDialog mProgressDialog;
     ArrayList<String> fileArrayList;

    public CreateFileCopyAsyncTask(Context aContext, File[] aSourceFile, File[] aFileList, iCopyTaskCompleted aCompletionListener){
        sourceFile = aSourceFile;
        fileList = aFileList;
        mContext = aContext;
        mCopyCompletionListener = aCompletionListener;

    }

    @Override
    protected void onPreExecute() {
        // spin a progress dialog
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.please_wait), true);
        mProgressDialog.show();
        fileArrayList = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... params) {


        try {
            Thread.currentThread();
            // Fixed one-second pause before copying; an interrupt here skips every copy, yet
            // unless the task was cancelled onPostExecute still reports completion.
            Thread.sleep(1000);

            for (File sourceFile : sourceFile) {
                String fileName = suggestFileNameToCopy(sourceFile.getName());
                createFile(sourceFile, fileName);
                createThumbnailCopy(fileName, sourceFile.getName());
                // Reloading here lets the next source's clash check see the copy just made,
                // provided MultEqApplication.getCurveFilePath lists it, so two copies of one curve
                // get Copy 1 and Copy 2.
                reloadFileList();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only this path tells the listener; a cancelled task goes to onCancelled, which just
        // closes the dialog.
        mCopyCompletionListener.onCopyingCompleted();
        mProgressDialog.dismiss();

    }

    /**
     * Thumbnails are stored as the curve name without .ady plus .png; the source one is decoded
     * and re-encoded as PNG under the new name, and a missing or undecodable thumbnail leaves the
     * copy without one.
     */
    private void createThumbnailCopy(String newFileName, String f1SourceFile) {
        FileOutputStream outFileStream = null;

        f1SourceFile = f1SourceFile.replace(".ady","");
        String fileAddress = MultEqApplication.mThumbnailInternalDirPath+ File.separator+f1SourceFile +".png";
        File file = new File(fileAddress);
        if (file.exists()) {
            Bitmap decodedBitmapThumbnailOfRespectiveFile = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (decodedBitmapThumbnailOfRespectiveFile == null)
                return;

            File directory = new File(MultEqApplication.mThumbnailInternalDirPath);
            try {
                fileAddress = directory.getCanonicalPath() + File.separator + newFileName + ".png";

                outFileStream = new FileOutputStream(fileAddress);
                decodedBitmapThumbnailOfRespectiveFile.compress(Bitmap.CompressFormat.PNG, 100, outFileStream);
                outFileStream.flush();
                outFileStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    if (null != outFileStream)
                        outFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCancelled(){
        mProgressDialog.dismiss();
    }

    /**
     * Returns the source name without its extension, adding " Copy N" while that name matches an
     * existing curve's base name; with 'Hall.ady' and existing 'Hall' and 'Hall Copy 1', it tries
     * 'Hall', 'Hall Copy 1', then returns 'Hall Copy 2'.
     */
    private String suggestFileNameToCopy(String aSourceFileName){

        String fileName = CreateFileCopyAsyncTask.removeExtension(aSourceFileName);
        int postFixCount = 1;

        ArrayList<String> fileNameArray = new ArrayList<String>(); //ArrayList to store the Curve names by removing extension from File Name

        if(fileList != null && fileList.length > 0) {

            for (int j = 0; j < fileList.length; j++) {
                String curvefileName = CreateFileCopyAsyncTask.removeExtension(fileList[j].getName());
                fileNameArray.add(curvefileName);
            }

        String suggestedName = fileName;

        while(fileNameArray.contains(suggestedName)) {

            String postFix = singleSpace + postFix1 + singleSpace + postFixCount;

            String validNameWithOutChecing = fileName + postFix;   //In case it gets too long, truncate the main file name and then add postfix
            if(Utility.checkFileNameLength(validNameWithOutChecing))
            {
                // When Utility.checkFileNameLength flags the candidate, the base is cut so base
                // plus postfix is 63 characters: " Copy 1" has 7, so 56 base characters are kept.
                suggestedName = fileName.substring(0, 63 - postFix.length());
                suggestedName = suggestedName + postFix;
            }
            else{
                suggestedName = fileName + postFix;
                }
            // The postfix is rebuilt from the untouched base each time, so numbers never stack as
            // 'Copy 1 Copy 2'.
            postFixCount++;
        }
        fileName = suggestedName;
        }
        return fileName;
    }

    private void reloadFileList() {
        String strFilePath[] = MultEqApplication.getCurveFilePath(mContext);
        File[] absolutePath = null;
        if (strFilePath != null) {
            absolutePath = new File[strFilePath.length];
            for (int i = 0; i < strFilePath.length; i++) {
                absolutePath[i] = new File(strFilePath[i]);
            }
        }

        fileList = absolutePath;
    }

    private static String removeExtension(String filePath) {
        File f = new File(filePath);

        // if it's a directory, don't remove the extension
        if (f.isDirectory())
            return filePath;

        String name = f.getName();

        // Now we know it's a file - don't need to do any special hidden
        // checking or that sort of thing.
        int lastPeriodPos = name.lastIndexOf('.');
        // No period, or only one at index 0 as in '.ady', keeps the name whole; otherwise only the
        // last extension goes, so 'Hall.v2.ady' becomes 'Hall.v2'.
        if (lastPeriodPos <= 0) {
            // No period after first character - return name as it was passed in
            return filePath;
        } else {
            // Remove the last period and everything after it
            File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
            return renamed.getPath();
        }
    }

    /**
     * Creates the .ady directory if missing (one level, via mkdir) and copies the source into
     * <name>.ady there; every exception is printed and swallowed, so the task still reports
     * completion.
     */
    private void createFile(File sourceFile, String newFileName) {

        File mFolder = null;

        try {
            mFolder = new File(MultEqApplication.mADYInternalDirPath);
            if (!mFolder.exists()) {
                if (mFolder.mkdir()) {
                    System.out.println("mkdir : Success");
                } else {
                    System.out.println("mkdir : Failed");
                }
            }
            try {

                    // An empty chosen name falls back to 'curve file' for the .ady file.
                    if (newFileName.isEmpty()) {
                        newFileName = "curve file";
                    }
                    String file_name = newFileName + ".ady";
                    File destinationFile = new File(mFolder, file_name);
                    if (!destinationFile.exists()) {
                        if (destinationFile.createNewFile()) {
                            System.out.println("createNewFile : Success");
                        } else {
                            System.out.println("createNewFile : Failed");
                        }
                    }

                    copy(sourceFile, destinationFile);
            } catch (Exception ex) {
                System.out.println("ex: " + ex);

            }
        } catch (Exception e) {
            System.out.println("e: " + e);
        }
    }


    /**
     * Copies the whole file via FileChannel.transferTo; opening the output stream truncates any
     * existing destination, and try-with-resources closes both streams.
     */
    public void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        // Reached only when the copy threw nothing, so only successful copies are recorded in the
        // file mapping.
        Utility.addtoExistingFileMapping(mContext, dst.getPath());
    }

}
