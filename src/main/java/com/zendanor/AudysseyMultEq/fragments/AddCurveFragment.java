/*
 * Shows the locally stored curve files in a grid whose first cell is a fixed create-new-curve
 * entry, and reacts to taps according to the current mode. Flags set through setEditMode and
 * setShareMode decide whether a tap marks a selection, shares the file, sends it to Google Drive
 * or an AVR, or opens it. Copy, delete and rename work on the adapter's selected files or on the
 * tapped position, and each then reloads the grid from the stored path list. Grid position p above
 * zero maps to entry p-1 of getSharedPrefFilesFromFolder, so both lists must keep the same order.
 */
package com.zendanor.AudysseyMultEq.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.adapter.CurveGridViewAdapter;
import com.zendanor.AudysseyMultEq.core.MainActivity;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.core.OpenDocumentActivity;
import com.zendanor.AudysseyMultEq.core.ShowAVRsActivity;
import com.zendanor.AudysseyMultEq.drive.DriveServiceHelper;
import com.zendanor.AudysseyMultEq.drive.ImportCurveFromDriveActivity;
import com.zendanor.AudysseyMultEq.interfaces.iCopyTaskCompleted;
import com.zendanor.AudysseyMultEq.interfaces.iCurveRenameClickListener;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteTaskCompleted;
import com.zendanor.AudysseyMultEq.model.CurveDataFile;
import com.zendanor.AudysseyMultEq.tasks.CreateFileCopyTask;
import com.zendanor.AudysseyMultEq.tasks.DeleteFileTask;
import com.zendanor.AudysseyMultEq.utility.FirebaseUtility;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment is passed to the adapter as its iCurveRenameClickListener; onRenameClick answers
 * by opening the full-screen rename dialog.
 */
public class AddCurveFragment extends Fragment implements iCurveRenameClickListener {
	/**
	 * Taken from the application in onCreate and wrapped by mFirebaseUtility, which logs the
	 * move-to, delete and rename events.
	 */
	FirebaseAnalytics mTracker;
	FirebaseUtility mFirebaseUtility;
    private GridView mGridView;
    public CurveGridViewAdapter mCurViewGirdItemAdapterEdit;
    /**
     * True between setEditMode(true) and setEditMode(false); while set, a tap only updates the
     * selection and every share mode is ignored.
     */
    boolean isEditMode = false;
    private EditText mRenameET;
	/**
	 * Backing list for the grid: index 0 is the create-new-curve cell and each later index holds
	 * one stored curve file.
	 */
	private ArrayList<CurveDataFile> mArrayListCurveDataFile;
	private DeleteFileTask mDeleteFileTask;
	private CreateFileCopyTask mCreateFileCopyTask;
	/**
	 * The sub-flags below pick a share action in onItemClick only together with mIsShareMode,
	 * except that MainActivity.isShareCurveItemSelected can select send-a-copy or move-to on its
	 * own.
	 */
	private boolean mIsShareMode = false;
	private boolean mIsMoveTo = false;
	private boolean mIsSendACopy = false;
	private boolean mIsSentToAVR = false;
	private boolean mIsShareViaLink = false;


	private static final int REQUEST_CODE_SIGN_IN = 100;
	private ProgressDialog mProgressDialog;
	private GoogleSignInClient mGoogleSignInClient;
	private DriveServiceHelper mDriveServiceHelper;
	/**
	 * Views of the full-screen rename dialog, assigned by showRenameDialog and read by
	 * setThumbnailImage and performRename, so those need showRenameDialog to have run first.
	 */
	EditText editTextRename;
	ImageView imageViewThumbnail;
	/**
	 * Becomes 1 when a file is handed to ShowAVRsActivity and is set back to -1 by setShareMode.
	 * While it is not -1, further clicks in send-to-AVR mode do nothing.
	 */
	private int gridViewItemPreSelected = -1;
	/**
	 * True when the list holds at least one file besides the create cell; recomputed on each load.
	 */
	public boolean isCurveFileExist = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Analytics is set up here, before onCreateView builds the grid, so the tracker exists
		// before any tap or dialog logs an event.
		super.onCreate(savedInstanceState);

		//Initialise analytics tracker
		mTracker = ((MultEqApplication) getActivity().getApplication()).getDefaultTracker();

		mFirebaseUtility = new FirebaseUtility(mTracker);
		Log.d("gDrive: ","onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.add_curve_fragment, container, false);
        mGridView = (GridView) view.findViewById(R.id.curve_grid_view);
        
        // Column width and spacing come from dimension resources, and AUTO_FIT lets the grid fit
        // as many columns of that width as the screen allows.
        mGridView.setColumnWidth((int) getResources().getDimension(R.dimen.grid_width)); 
        mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.grid_spacing));
        mGridView.setNumColumns(GridView.AUTO_FIT);

        // The list and a fresh adapter are built before the view is returned, so the grid has
        // content as soon as it is shown.
        loadLocallySavedFiles();

		//Refresh grid view upon new file creation from Google Drive
		ImportCurveFromDriveActivity.setOnFileCreatedEvent(new ImportCurveFromDriveActivity.FileCreatedEvent() {
			@Override
			public void onFileCreated() {
				Log.d("gDrive: ","onFileCreated");
				loadLocallySavedFiles();
			}
		});

		return view;
	}

    /**
     * Creates a new list and a new adapter on every call and reinstalls the click listener, so any
     * selection held by the previous adapter is dropped; refreshGirdView instead reuses the
     * current adapter.
     */
    public void loadLocallySavedFiles(){
        mArrayListCurveDataFile = new ArrayList<CurveDataFile>();
        loadFilesFromSDCard();
        
        mCurViewGirdItemAdapterEdit = new CurveGridViewAdapter(getActivity(), mArrayListCurveDataFile, this);
        mGridView.setAdapter(mCurViewGirdItemAdapterEdit);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				//Function called if user clicks on an item
				//1. If user is in edit mode, it toggles the selection of the item
				//2. In share mode, the file is shared, moved to Google Drive or sent to an AVR
				//3. else the first cell starts a new curve and any other cell opens the selected file
				Log.d("gDrive: ","itemclick");
				// Edit mode wins over every share mode: the create cell stays disabled, the tapped
				// position goes to the adapter's selection, and the activity's copy/delete buttons
				// are enabled only while at least one file is selected.
				if (isEditMode) {
					mCurViewGirdItemAdapterEdit.mIsDisableAddButton = true;
					mGridView.invalidate();
					mCurViewGirdItemAdapterEdit.setSelectedPositions(position);
					mGridView.invalidate();
					mCurViewGirdItemAdapterEdit.notifyDataSetChanged();
					if(mCurViewGirdItemAdapterEdit.getSelectedFilesList() != null && mCurViewGirdItemAdapterEdit.getSelectedFilesList().size() > 0)
					{
						((MainActivity) getActivity()).enableCopyDeleteButton(true);
					}
					else
					{
						((MainActivity) getActivity()).enableCopyDeleteButton(false);
					}
				} else if ((mIsShareMode && mIsSendACopy) ||  MainActivity.isShareCurveItemSelected == 2) {
                    // Position 0 is the create cell, so only file cells are shared; list entry p
                    // holds the file shown at grid position p.
                    if (position > 0) {
                        Utility.popAppListToShare(MultEqApplication.mContext, getActivity(),
                                mArrayListCurveDataFile.get(position).getCurveFile());
                    }
                } else if ((mIsShareMode && mIsMoveTo ) || MainActivity.isShareCurveItemSelected == 3) {

					// Builds the Drive upload intent for the tapped file; if no activity can
					// handle it, startActivityForResult throws and a toast asks the user to
					// install Google Drive. The analytics event is logged either way.
					if(position > 0){
						if(mArrayListCurveDataFile.get(position) != null && mArrayListCurveDataFile.get(position).getCurveFile() != null)
						{
							File file = new File(mArrayListCurveDataFile.get(position).getCurveFile().getPath());
							if (getActivity() != null && isAdded()) {
								Intent intent = MainActivity.moveToGoogleDrive(file, getActivity());
								try {
									// 1234 is the request code the hosting activity receives with
									// the result.
									getActivity().startActivityForResult(intent, 1234);
								} catch (Exception e) {
									Toast.makeText(getActivity(), getResources().getText(R.string.install_google_drive), Toast.LENGTH_SHORT).show();
								}
								mFirebaseUtility.updateEventToFirebaseTrackerSaveorShareDocumentMoveto();
							}
						}
					}
					LogUtil.d("Move to drive ");

                } else if ( mIsSentToAVR && mIsShareMode) {
					// Only the first tap after setShareMode is acted on: the file is marked
					// selected, handed to MultEqApplication with a ShowAVRsActivity intent in
					// operation mode 1, and the guard is set to 1 until setShareMode resets it to
					// -1.
					if( gridViewItemPreSelected == -1) {
						mCurViewGirdItemAdapterEdit.setSelectedPositions(position);
						mGridView.invalidate();
						mCurViewGirdItemAdapterEdit.notifyDataSetChanged();
						Intent intent = new Intent(MultEqApplication.mContext, ShowAVRsActivity.class);
						intent.putExtra("avr_operation_mode", 1);
						MultEqApplication.setSelectedFile(
								mArrayListCurveDataFile.get(position), intent);
						gridViewItemPreSelected = 1;
					}
				} else {
                    /*if add new file cell is pressed,
					call main activity and thereby load mic screen*/
					if(position == 0)
					{
						((MainActivity) getActivity()).startAVRActivity(-1);
					}
					else
					{
						// A loading dialog is shown and a delegate registered before
						// setSelectedFile is called; onTaskCompleted hides the dialog and
						// fileError shows the corrupt-file dialog if the fragment is still
						// attached.
						Intent intent = new Intent(MultEqApplication.mContext, OpenDocumentActivity.class);
						showAVRDialog(true,getActivity().getResources().getString(R.string.loading));
						MultEqApplication.setDelegate(new MultEqApplication.TaskResponseOnSelectedFile() {
							@Override
							public void onTaskCompleted() {
								showAVRDialog(false,"");
							}

							@Override
							public void fileError() {
								if (getActivity() != null && isAdded()) {
									showFileCorruptDialog();
								}
								LogUtil.d("File Error");
							}
						});
						MultEqApplication.setSelectedFile(
								mArrayListCurveDataFile.get(position), intent);
					}
				}
			}
		});
    }
    
	/**
	 * Rebuilds mArrayListCurveDataFile in place: the create-new-curve cell first, then one entry
	 * per stored path in the order getSharedPrefFilesFromFolder returns them. For example, three
	 * stored paths give a list of four entries and isCurveFileExist becomes true; no stored paths
	 * give one entry and false.
	 */
	private void loadFilesFromSDCard() {
		if (mArrayListCurveDataFile != null) {
			mArrayListCurveDataFile.clear();
		}
		File[] mFiles = getSharedPrefFilesFromFolder();
		CurveDataFile curveFile;
		try {
			/*First cell is having '+' sign with 'CREATE NEW CURVE' label. */

			curveFile = new CurveDataFile();
			curveFile.setCurveName(getResources().getString(R.string.create_new_curve).toUpperCase());
			curveFile.setImageResource(R.drawable.add_new_curve);

			if (mArrayListCurveDataFile != null) {
				mArrayListCurveDataFile.add(curveFile);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// A null array means there are no stored paths; the list then holds only the create cell.
		if (mFiles != null) {
			if (mFiles.length > 0) {
				for (int i = 0; i < mFiles.length; i++) {
					LogUtil.d("file@" + mFiles[i].getPath());
					curveFile = new CurveDataFile();
					curveFile.setCurveFile(mFiles[i]);

					if (mArrayListCurveDataFile != null) {
						mArrayListCurveDataFile.add(curveFile);
					}
				}
			}
		}
		if (mArrayListCurveDataFile != null) {
			if (mArrayListCurveDataFile.size() <= 1) {
				isCurveFileExist = false;
			} else {
				isCurveFileExist = true;
			}

		}
	}

	/**
	 * Turns each path string from MultEqApplication.getCurveFilePath into a File without checking
	 * that it exists; returns null when there are no paths, so callers must test for null.
	 */
	public File[] getSharedPrefFilesFromFolder() {
		String[] filesPath = MultEqApplication.getCurveFilePath(getActivity());
		if (filesPath != null) {
			File[] mFiles = new File[filesPath.length];
			for (int i = 0; i < filesPath.length; i++) {
				mFiles[i] = new File(filesPath[i]);
				LogUtil.d("file path here" + mFiles[i].getPath());
			}
			return mFiles;
		}
		return null;
	}

	/**
	 * Any previous selection is cleared in both directions. Entering edit mode sets the adapter's
	 * wiggle, add-button-disabled and edit flags and redraws, and expects the adapter built by
	 * onCreateView; leaving it clears those flags and reloads through refreshGirdView, which also
	 * resets the share sub-flags.
	 */
	public void setEditMode(boolean isEdit) {
		if(mCurViewGirdItemAdapterEdit != null)
		{
			mCurViewGirdItemAdapterEdit.clearSelectedPositions();
		}
		if (isEdit) {
			isEditMode = true;
			mCurViewGirdItemAdapterEdit.mIswiggleGrid = true;
			mCurViewGirdItemAdapterEdit.mIsDisableAddButton = isEdit;
			mCurViewGirdItemAdapterEdit.isEditModeActive = true;
			mGridView.invalidate();
			mCurViewGirdItemAdapterEdit.notifyDataSetChanged();
		} else {
			isEditMode = false;	
			if(mCurViewGirdItemAdapterEdit != null)
			{
				mCurViewGirdItemAdapterEdit.mIswiggleGrid = false;
				mCurViewGirdItemAdapterEdit.mIsDisableAddButton = false;
				mCurViewGirdItemAdapterEdit.isEditModeActive = false;
				mCurViewGirdItemAdapterEdit.clearSelectedPositions();
			}
			refreshGirdView();			
		}
	}

	/**
	 * Returns false without starting a task when nothing is selected; otherwise starts
	 * CreateFileCopyTask with the selected files and the current stored files and returns true
	 * once the task is started, not when copying ends. The hosting activity must implement
	 * iCopyTaskCompleted, or the cast throws ClassCastException.
	 */
	public boolean  createCopyOfFile() {		
		ArrayList<File> files = mCurViewGirdItemAdapterEdit.getSelectedFilesList();
		if(files == null || files.size() == 0)
		{
			LogUtil.d(getText(R.string.select_one_file).toString());
			return false;
		} else {
			File[] fileCopyObjects = files.toArray(new File[files.size()]);
			File [] existingList =  getSharedPrefFilesFromFolder();
			mCreateFileCopyTask =  new CreateFileCopyTask(MultEqApplication.mContext,fileCopyObjects,
					existingList,(iCopyTaskCompleted)getActivity());
			mCreateFileCopyTask.execute();
			return true;
		}

	}
	/**
	 * The delete event is logged before the selection is checked, so it is recorded even when
	 * nothing gets deleted. Completion goes to the hosting activity, which must implement
	 * iDeleteTaskCompleted.
	 */
	public void deleteFile() {	
		
		mFirebaseUtility.updateEventToFirebaseTrackerEditModeDelete();

		ArrayList<File> files = mCurViewGirdItemAdapterEdit.getSelectedFilesList();
		if(files == null || files.size() == 0)
		{
			LogUtil.d(getText(R.string.select_one_file).toString());
		} else {
			File[] fileDeleteObjects = files.toArray(new File[files.size()]);
			File [] existingList =  getSharedPrefFilesFromFolder();
			mDeleteFileTask =  new DeleteFileTask(MultEqApplication.mContext,fileDeleteObjects, existingList, (iDeleteTaskCompleted)getActivity());
			mDeleteFileTask.execute();
		}
	}

	//function shows copy warning
	public void showCopyWarningDialog() {
		// Exactly one selected file is copied without asking; any other count, zero included,
		// shows a confirmation whose message has "X" replaced by the count, e.g. four selected
		// files turn "X" into "4". With zero selected, OK leads to createCopyOfFile returning
		// false.
		if (mCurViewGirdItemAdapterEdit.getSelectedFilesList().size() == 1) {
			createCopyOfFile();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(MultEqApplication.mContext);
			builder.setTitle(MultEqApplication.mContext.getResources().getString(R.string.dialog_title_copy));
			builder.setMessage(MultEqApplication.mContext.getResources().getString(R.string.dialog_message_copy_part1)
					.replace("X",String.valueOf(mCurViewGirdItemAdapterEdit.getSelectedFilesList().size())));
			builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					createCopyOfFile();
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	//Function shows delete warning dialog
	public void showDeleteWarningDialog() {
		String message = MultEqApplication.mContext.getResources().getString(R.string.dialog_message_delete_curve_file);
        // The single-file message is the default; for two or more files the plural message is used
        // with "X" replaced by the count. Deletion starts only from the OK button.
        if(mCurViewGirdItemAdapterEdit.getSelectedFilesList().size() > 1) {
			message = MultEqApplication.mContext.getResources().getString(R.string.dialog_message_delete_multiple_curve_file)
					.replace("X",String.valueOf(mCurViewGirdItemAdapterEdit.getSelectedFilesList().size()));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(MultEqApplication.mContext);
		builder.setTitle(MultEqApplication.mContext.getResources().getString(R.string.dialog_title_delete));
		builder.setMessage(message);
		builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFile();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	//Function used to make access to the file at clicked position
	File getSelectedFilePosition(int position) {
		File[] mFiles = getSharedPrefFilesFromFolder();
		return mFiles[position-1];
	}

	//Function used to check if already the file name is exists or not
	Boolean checkIfFileNameAlreadyExists(String name, int position, String actualName) {
		Boolean status = false;
		if (name.equals(null) || name.equals("") || isStringHasOnlyWhiteSpace(name) ||
				Utility.isllegalfilename(name) || Utility.checkFileNameLength(name)) {
			Toast.makeText(MultEqApplication.mContext,"Please enter a valid filename..",
					Toast.LENGTH_LONG).show();
			status = true;
		} else {
			File[] mFiles = getSharedPrefFilesFromFolder();
			if (mFiles != null) {
				if (mFiles.length > 0) {
					for (int i = 0; i < mFiles.length; i++) {

						if (mFiles[i].getName().trim().equalsIgnoreCase(name.trim()+".ady")) {
							status = true;

							String messageAlreyaExists = getResources().getString(R.string.dialog_text_rename_file_name_exist)
									.replace("XXXX", name.concat(".ady"));
							Toast.makeText(MultEqApplication.mContext,messageAlreyaExists,
									Toast.LENGTH_LONG).show();

							showRenameDialog(position, actualName);
							break;
						}
					}
				}
			}

		}
		LogUtil.d("Status : File Exists" + status);
		return status;
	}

	// Checking whether the String consists only of whitespace
	boolean isStringHasOnlyWhiteSpace(String str) {
		String strWithoutSpaces = str.trim();
		return strWithoutSpaces.length() <= 0;
	}

	//function to refresh list
	public void refreshGirdView() {
		loadFilesFromSDCard();
		if(mCurViewGirdItemAdapterEdit != null)
		{
			mCurViewGirdItemAdapterEdit.data.clear();
			mCurViewGirdItemAdapterEdit.data.addAll(mArrayListCurveDataFile);
			mCurViewGirdItemAdapterEdit.notifyDataSetChanged();	
		}
		if(mGridView != null)
		{
			mGridView.invalidate();
		}
		mIsMoveTo = false;
		mIsSendACopy = false;
		mIsShareViaLink = false;
		mIsSentToAVR = false;
	}

	//function renames the curve file and its thumbnail, then refreshes the grid
	public void renameFile(final File oldFilename, String newFilename) {
		newFilename = newFilename.trim(); // trim leading and trailing spaces
		try
		{
			File sd = new File(MultEqApplication.mContext.getFilesDir(), "ady_files");
			if(!sd.exists())
			{
				sd.mkdir();
			}
			try
			{
				String nfa = newFilename + ".ady";
				final File to = new File(sd,nfa);
				oldFilename.renameTo(to);
				Utility.renameExitingFileMapping(MultEqApplication.mContext, oldFilename.getPath(), to.getPath());
			}
			catch(Exception e)
			{
				System.out.println("ex: "+e);
			}
			File sdCurve = new File(MultEqApplication.mContext.getFilesDir(), "thumbs");
			LogUtil.d("File :" + sdCurve);
			final File curve = new File(sdCurve,oldFilename.getName().replace(".ady","") + ".png");
			if(curve.exists())
			{
				boolean curveRenameFlag =  curve.renameTo( new File( sdCurve, newFilename + ".png") );
				LogUtil.d("File  renamed:" + curveRenameFlag);
			}
		}
		catch(Exception e)
		{
			System.out.println("e: "+e);
		}	
		refreshGirdView();
	}

	//function shows a rename dialog for the curve file at the given position
	void showRenameCurveDialog(final int aPosition, final String aActualName) {
		android.app.AlertDialog.Builder builder;
		final android.app.AlertDialog dialogInstance;

		builder = new android.app.AlertDialog.Builder(MultEqApplication.mContext);
		builder.setTitle(MultEqApplication.mContext.getResources().getString(R.string.dialog_title_rename_a_curve));
		mRenameET = new EditText(MultEqApplication.mContext);
		mRenameET.setSingleLine(true);
		mRenameET.setText(aActualName);
		mRenameET.setSelectAllOnFocus(true);
		builder.setView(mRenameET);
		builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFirebaseUtility.updateEventToFirebaseTrackerEditModeRename();
				performRename(dialog, aPosition, aActualName);
			}
		});

		dialogInstance = builder.show();

		mRenameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					performRename(dialogInstance, aPosition, aActualName);
				}
				return false;
			}
		});
	}

	/**
	 * Reads the name from editTextRename, so the full-screen rename dialog's views must exist. The
	 * rename runs only when the trimmed name is non-empty, differs from the current name ignoring
	 * case, and passes checkIfFileNameAlreadyExists. Either way the selection is cleared,
	 * copy/delete buttons are disabled, the grid reloads and the dialog closes; on a name clash
	 * the check has already opened a new rename dialog.
	 */
	private void performRename(DialogInterface dialog, final int aPosition, final String aActualName){
		String newFileName = editTextRename.getText().toString();
		File selectedFile = null;
		if (newFileName.trim().length() > 0 && !newFileName.trim().equalsIgnoreCase(aActualName.trim())) {
			if (!checkIfFileNameAlreadyExists(newFileName, aPosition, aActualName)) {
				selectedFile = getSelectedFilePosition(aPosition);
				renameFile(selectedFile, newFileName);
			} else {
				LogUtil.d("checkIfFileNameAlreadyExists ");
			}
		}
		if (mCurViewGirdItemAdapterEdit != null) {
			mCurViewGirdItemAdapterEdit.clearSelectedPositions();
		}

		((MainActivity) getActivity()).enableCopyDeleteButton(false);
		refreshGirdView();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onRenameClick(int aPosition, String aActualName) {
		showRenameDialog(aPosition, aActualName);
	}

	void showRenameDialog(final int aPosition, final String aActualName) {

		// A translucent, title-less, full-screen dialog built from activity_rename; the thumbnail
		// and name field are filled from the current name before the view is attached.
		final Dialog dialog = new Dialog((MainActivity) getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater li = getActivity().getLayoutInflater();
		final View view = li.inflate(R.layout.activity_rename, null);

		imageViewThumbnail = (ImageView) view.findViewById(R.id.curve_iv);
		editTextRename = (EditText) view.findViewById(R.id.editTextRename);

		setThumbnailImage(aActualName);

		// Keep the content clear of system bars and display cutouts
		View parentLayout = view.findViewById(R.id.rename_sv);
		// Applies the system bar and cutout insets as top, left and right margins of the scroll
		// container; the bottom margin is left alone, and returning CONSUMED marks the insets as
		// fully handled.
		ViewCompat.setOnApplyWindowInsetsListener(parentLayout, (v,compat) -> {
			Insets insets = compat.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout()
			);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			mlp.topMargin = insets.top;
			mlp.leftMargin = insets.left;
			mlp.rightMargin = insets.right;
			v.setLayoutParams(mlp);
			return WindowInsetsCompat.CONSUMED;
		});

		// Only the keyboard Done action renames; returning false lets the editor's default action
		// handling still run.
		editTextRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mFirebaseUtility.updateEventToFirebaseTrackerEditModeRename();
					performRename(dialog, aPosition, aActualName);
				}
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.d("Dialog dismissed");
			}
		});

		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		// Clears the blur flag so the screen behind the translucent dialog is not blurred; the
		// window is then stretched to fill the screen.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		window.setAttributes(wlp);

		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_rename);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
	}
	
	/**
	 * Looks up the thumbnail as the name without ".ady" plus ".png" in the thumbnail directory,
	 * e.g. "Den.ady" gives Den.png there, and falls back to the default curve image when absent.
	 * The name field receives the name as given. Requires imageViewThumbnail and editTextRename to
	 * be set.
	 */
	public void setThumbnailImage(String selectedFileName)
	{
		String strThumbnailImagePath = MultEqApplication.mThumbnailInternalDirPath + File.separator + selectedFileName.replace(".ady", "") + ".png";
		File imgFileThumbnail = new File(strThumbnailImagePath);
		if (imgFileThumbnail.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFileThumbnail.getAbsolutePath());
			imageViewThumbnail.setImageBitmap(myBitmap);
		} else {
			imageViewThumbnail.setImageResource(R.drawable.curve_default_image);
		}
		editTextRename.setText(selectedFileName);
	}

	/**
	 * Always resets the AVR guard and the selection. Turning share mode on disables the create
	 * cell and sets each requested sub-flag, but flags set by earlier calls stay true until share
	 * mode is turned off or refreshGirdView runs; turning it off clears every flag, re-enables the
	 * create cell and reloads the grid.
	 */
	public void setShareMode(boolean isShareMode,boolean isSendACopy, boolean isMoveTo,
							 boolean isSentToAVR, boolean isShareViaLink) {
		LogUtil.d("DMS-108791>>setShareMode>>"+isShareViaLink);
		gridViewItemPreSelected = -1;
		if (mCurViewGirdItemAdapterEdit != null) {
			mCurViewGirdItemAdapterEdit.clearSelectedPositions();
		}
		if (isShareMode) {
			mIsShareMode = true;
            mCurViewGirdItemAdapterEdit.mIsDisableAddButton = false;
			mCurViewGirdItemAdapterEdit.mIsDisableAddButton = isShareMode;
			mGridView.invalidate();
			mCurViewGirdItemAdapterEdit.notifyDataSetChanged();
			if(isSendACopy)
			{
				mIsSendACopy = true;
			}
			if(isMoveTo)
			{
				mIsMoveTo = true;
			}
			if(isSentToAVR)
			{
				mIsSentToAVR = true;
			}
			if(isShareViaLink)
			{
				mIsShareViaLink = true;
			}
		} else {
			mIsShareMode = false;
			mIsMoveTo = false;
			mIsSendACopy = false;
			mIsSentToAVR = false;
			mIsShareViaLink = false;
			if (mCurViewGirdItemAdapterEdit != null) {
				mCurViewGirdItemAdapterEdit.mIsDisableAddButton = false;
			}
			refreshGirdView();
		}
	}

	/**
	 * true shows a loading dialog, created once and reused on later calls; false dismisses it if
	 * showing, does nothing when the activity is finishing, and swallows any exception, such as
	 * the one thrown when the fragment has no activity.
	 */
	private void showAVRDialog(boolean status, String message){
		if( status == true ){
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(getActivity());
			}
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}else{
			try{
				if (getActivity().isFinishing())
					return;
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}

			} catch(Exception e){
			}
		}
	}

	/**
	 * OK-only alert, shown from the open-file delegate's fileError callback while the fragment is
	 * still added.
	 */
	public void showFileCorruptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MultEqApplication.mContext);
		builder.setTitle(MultEqApplication.mContext.getResources().getString(R.string.file_corrupted));
		builder.setMessage(MultEqApplication.mContext.getResources().getString(R.string.selected_file_corrupted_or_not_in_format));
		builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
