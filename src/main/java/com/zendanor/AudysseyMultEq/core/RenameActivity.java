/*
 * Lets the user rename one saved .ady file and its PNG thumbnail. A caller stores the name and the
 * File in static fields through loadRenameActivity and then starts the screen. onCreate shows the
 * thumbnail and fills the edit box. Pressing Done on the keyboard runs performRename, which closes
 * the screen when the text is blank or matches the current name. Otherwise
 * checkIfFileNameAlreadyExists checks the name against the files in the ADY folder, and renameFile
 * moves the .ady file and its thumbnail if that check passes. Warnings appear in dialogs and keep
 * the screen open so the user can edit again.
 */
package com.zendanor.AudysseyMultEq.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameActivity extends AppCompatActivity {
    /**
     * Shared between the static launcher and the running screen; its default is a single space.
     */
    public static String filename=" ";
    public static File selectedFile;
    EditText editTextRename;
    ImageView imageViewThumbnail;

    /**
     * Sets the static fields before startActivity so that onCreate can read them; since they are
     * static, they hold one rename target at a time.
     */
    public static void loadRenameActivity(Context context, String fileName, File selectedFile) {
        Intent intent = new Intent(context, RenameActivity.class);
        RenameActivity.filename=fileName;
        RenameActivity.selectedFile =selectedFile;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setActionBar();
        setContentView(R.layout.activity_rename);
        init();
        setThumbnailImage(filename);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static inputs so a later launch does not inherit this file. A screen that is
        // only recreated, as on rotation, keeps them.
        if (isFinishing()) {
            filename=" ";
            selectedFile=null;
        }
    }

    void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.titlebar_rename);
    }

    public void init() {
        imageViewThumbnail = (ImageView) findViewById(R.id.curve_iv);
        editTextRename = (EditText) findViewById(R.id.editTextRename);
        editTextRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action renames; returning false leaves the event unconsumed, so
                // the text view's default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    performRename(filename);
                }
                return false;
            }
        });
    }

    public void setThumbnailImage(String fileName) {
        // Strips every ".ady" from the name and adds ".png"; for example, "Den.ady" looks for
        // "Den.png" in the thumbnail folder.
        String dir = MultEqApplication.mThumbnailInternalDirPath + File.separator + fileName.replace(".ady", "") + ".png";
        File imagefile = new File(dir);
        if (imagefile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
            imageViewThumbnail.setImageBitmap(bmp);
        }
        else{
            imageViewThumbnail.setImageResource(R.drawable.curve_default_image);
        }
        editTextRename.setText(fileName);
    }

    private void performRename(String filename) {
        String renamedFileName=editTextRename.getText().toString();
     // Closes without renaming when the trimmed text is empty or equals the current name, ignoring
     // case; for example, current "Den" and entered " den " just finish.
     if(!((renamedFileName.trim().length()>0)&&!(renamedFileName.trim().equalsIgnoreCase(filename.trim())))) {
         finish();
     }else {
         if (checkIfFileNameAlreadyExists(renamedFileName,filename)) {
             LogUtil.d("checkIfFileNameAlreadyExists ");
             return;
         } else {
             renameFile(selectedFile, renamedFileName);
             return;
         }
     }
 }

    /**
     * Returns true whenever the rename must be blocked, both for an invalid name and for a name
     * clash, and shows a warning in either case. If the folder listing is null, the result stays
     * false.
     */
    Boolean checkIfFileNameAlreadyExists(String enteredFileName, String currentFileName) {
        Boolean isCurrentFileNameExists = false;
        if (enteredFileName.equals(null) || enteredFileName.equals("") || isStringHasOnlyWhiteSpace(enteredFileName)||Utility.isllegalfilename(enteredFileName)||Utility.checkFileNameLength(enteredFileName)) {
            showWarningDialog("Please enter a valid filename");
            isCurrentFileNameExists = true;
        } else {
                File[] filesInSelectedFolder = getFilesInFolder();
                boolean isFilePresent = false;
                if (filesInSelectedFolder != null) {
                    for (int i = 0; i < filesInSelectedFolder.length; i++) {
                        // Compares the trimmed names without case and with ".ady" appended, so
                        // entering "Den" matches an existing "den.ady".
                        if (filesInSelectedFolder[i].getName().trim().equalsIgnoreCase(enteredFileName.trim() + ".ady")) {
                            isFilePresent = true;
                            break;
                        }
                    }
                    if (isFilePresent) {
                        // Puts the new name plus ".ady" in place of the XXXX placeholder in the
                        // string resource.
                        showWarningDialog(getResources().getString(R.string.dialog_text_rename_file_name_exist).replace("XXXX", enteredFileName.concat(".ady")));
                        isCurrentFileNameExists = true;
                    } else {
                        isCurrentFileNameExists = false;
                    }
                }
        }
        LogUtil.d("Status : File Exists"+isCurrentFileNameExists);
        return isCurrentFileNameExists;
    }

    /**
     * Trims the name, makes sure the ADY folder exists, moves the selected file into it as
     * name.ady, and then renames the matching thumbnail.
     */
    public void renameFile (File selectedFileAbsolutePath,String name)
    {
        name=name.trim();
        try {
            File sd = new File(MultEqApplication.mADYInternalDirPath);

            if (!sd.exists()) {
                sd.mkdir();
            }
                try{selectedFileAbsolutePath.renameTo(new File(sd, name+".ady"));}
                catch (Exception ex){System.out.println("ex: "+ex);}
            // The File object keeps its old path after renameTo, so getName still gives the old
            // name, and that name finds the old thumbnail.
            String path =MultEqApplication.mThumbnailInternalDirPath+ File.separator + selectedFileAbsolutePath.getName().replace(".ady", "") +".png";
            LogUtil.d("File :" +path);
            File from  =new File(path);
            if(from.exists()) {
                File to = new File(MultEqApplication.mThumbnailInternalDirPath, name+".png");
                LogUtil.d("File  renamed:" + from.renameTo(to));
                finish();
                return;
                }
        }
            catch (Exception e)
            {System.out.println("e: "+e);}
    }

    /**
     * Positions count from 1; position 1 returns the first entry of the listing.
     */
    File getSelectedFilePosition(int position) {
        return getFilesInFolder()[position - 1];
    }

    /**
     * Lists the regular files in the ADY folder and creates the folder first if it is missing.
     * Returns null only when creating the folder fails, and an empty array when listFiles returns
     * null.
     */
    public File [] getFilesInFolder() {
        String strFolderPath = MultEqApplication.mADYInternalDirPath;
        LogUtil.d("Path: " + strFolderPath);
        File file = new File(strFolderPath);
        boolean success = true;
        if (!file.exists()) {
            success = file.mkdir();
        }
        if (success) {
            List<File> filesInFolder = new ArrayList<>();
            int j = 0;
            File[] direc = file.listFiles();
            if (direc != null) {
                for (File f : direc) {
                    if (!f.isDirectory()) {
                        filesInFolder.add(f);
                    }
                }
            }
            File[] fileArray = new File[filesInFolder.size()];
            for (File myAdy : filesInFolder) {
                fileArray[j] = myAdy;
                j++;
            }
            return fileArray;
        }
        return null;
    }

    boolean isStringHasOnlyWhiteSpace(String string) {
        // True for an empty or all-whitespace string.
        return string.trim().length()>0 ? false : true;
    }

    /**
     * Shows a plain message with a single OK button that only dismisses it; the screen stays open.
     */
    public void showWarningDialog(String text) {
        LogUtil.d("show warning");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
