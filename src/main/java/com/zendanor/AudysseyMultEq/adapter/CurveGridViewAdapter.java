/*
 * Drives a grid of saved curve files. Position 0 is an add-new-curve tile, and every other
 * position shows a .ady file's name with its PNG thumbnail from the app's thumbnail directory. The
 * owner sets the public flags to switch into selection mode. When mIsDisableAddButton is true,
 * selected cells are highlighted, taps on a name request a rename while in edit mode, non-zero
 * cells can wiggle, and tile 0 is greyed and disabled. setSelectedPositions toggles a position and
 * its file in two parallel lists. getView creates these lists lazily in selection mode, and
 * clearSelectedPositions drops them.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.core.MultEqApplication;
import com.zendanor.AudysseyMultEq.interfaces.iCurveRenameClickListener;
import com.zendanor.AudysseyMultEq.model.CurveDataFile;
import com.zendanor.AudysseyMultEq.model.ViewHolder;

import java.io.File;
import java.util.ArrayList;

public class CurveGridViewAdapter extends BaseAdapter {
	public ArrayList<CurveDataFile> data;
	public ArrayList<Integer> selectedPositions;
	ArrayList<File> selectedFiles;
	public boolean mIsDisableAddButton = false;
	public boolean isEditModeActive = false;
	public boolean mIswiggleGrid = false;
	iCurveRenameClickListener renameCurveClickListener;
    private Context mContext;

    public CurveGridViewAdapter(Context context, ArrayList<CurveDataFile> data, iCurveRenameClickListener iRenameTrigger){
        this.mContext = context;
        // Copies the entries, so later changes to the caller's list are not seen without a new
        // adapter.
        this.data = new ArrayList<CurveDataFile>();
        this.data.addAll(data);
        this.renameCurveClickListener = iRenameTrigger;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {

			view = View.inflate(mContext, R.layout.curve_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.curve_iv);
			holder.text = (TextView) view.findViewById(R.id.curve_tv);
			seTextAlignment(holder.text);
			holder.highlightLayout = (LinearLayout)view.findViewById(R.id.grid_highligher_ll);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Selection-mode branch; the else branch below strips the highlight and animation a
		// recycled view may still carry.
		if(mIsDisableAddButton)
		{
			final ViewHolder clickHolder = holder;
			// The listener is replaced on every bind so it captures the current position; tile 0
			// never triggers a rename.
			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(position != 0)
					{
						if (isEditModeActive)
							renameCurveClickListener.onRenameClick(position, clickHolder.text.getText().toString());
					}
				}
			});

			// Both lists are created together here and nulled together in clearSelectedPositions;
			// setSelectedPositions relies on that pairing and does nothing until this has run.
			if(selectedPositions == null)
				selectedPositions = new ArrayList<Integer>();

			if(selectedFiles == null)
				selectedFiles = new ArrayList<File>();

			if(selectedPositions.size() >= 0) {
				if (selectedPositions.contains(position)) {
					holder.highlightLayout.setBackgroundResource(R.color.colorTitleBarBlue);
				} else {
					holder.highlightLayout.setBackgroundResource(R.color.transparent);
				}
			}

			if(position == 0) {
				// The flag is true in this branch, so this always greys out the add tile.
				enableAddButton(!mIsDisableAddButton, holder);
				view.clearAnimation();
			} else {
				if(mIswiggleGrid) {
					view.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.wiggle_anim));
				} else {
					view.clearAnimation();
				}
			}
		} else {
			LinearLayout highlightNLayout = (LinearLayout)view.findViewById(R.id.grid_highligher_ll);
			highlightNLayout.setBackgroundResource(R.color.transparent);
			view.clearAnimation();
		}
		
		if (position == 0) {
			holder.text.setText(data.get(position).getCurveName());
			holder.image.setImageResource(R.drawable.add_new_curve);
			enableAddButton(!mIsDisableAddButton, holder);
		} else {
			// Strips every ".ady" from the file name, for example "Living.ady" shows as "Living"
			// and its thumbnail is read from "Living.png".
			holder.text.setText(data.get(position).getCurveFile().getName()
					.replace(".ady", ""));
			String thumbnailFileName = data.get(position).getCurveFile()
					.getName().replace(".ady", "") + ".png";
			File thumbnailPath = new File(MultEqApplication.mThumbnailInternalDirPath
					+ File.separator + thumbnailFileName);
			// Without a thumbnail file the cell falls back to the default curve image.
			if (thumbnailPath.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath
						.getAbsolutePath());
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.drawable.curve_default_image);
			}

			if (data.get(position).getCurveFile() != null)
			{
				// Resets the tint and text colour a recycled cell may have kept from being the
				// disabled add tile.
				holder.image.setColorFilter(null);
				holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
			}
		}
		return view;
	}	
	
	@Override
	public boolean isEnabled(int position) {
		// In selection mode the add tile cannot be clicked; every other cell stays enabled.
		if (position == 0 && mIsDisableAddButton)
			return false;
		else
			return true;
	}
	
	/**
	 * Toggles a position and its file in the parallel lists; position 0 is ignored, and nothing
	 * happens outside selection mode because the list is still null.
	 */
	public void setSelectedPositions(int position)
	{
		if(selectedPositions != null)
		{
			if(position != 0)
			{
				if(selectedPositions.contains(position))
				{
					// The index is looked up first because remove with an int argument removes by
					// index, not by value.
					int index = selectedPositions.indexOf(position);
					selectedPositions.remove(index);					
				}
				else
				{
					selectedPositions.add(position);
				}

				// The file is toggled separately through File.equals, so its list follows the same
				// add or remove as the position.
				if(selectedFiles.contains(data.get(position).getCurveFile()))
				{
					int index = selectedFiles.indexOf(data.get(position).getCurveFile());
					try
					{
						selectedFiles.remove(index);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					selectedFiles.add(data.get(position).getCurveFile());
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void seTextAlignment(TextView textView)
	{
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

	}
	
	public void clearSelectedPositions()
	{
		if(selectedPositions != null)
		{
			selectedPositions.clear();
			// Nulling the lists makes the next selection-mode getView start with fresh empty ones.
			selectedPositions = null;
		}
		
		if(selectedFiles != null)
		{
			selectedFiles.clear();
			selectedFiles = null;
		}
	}
	
	/**
	 * Returns null before selection mode has started or after clearSelectedPositions.
	 */
	public ArrayList<File> getSelectedFilesList()
	{
		return selectedFiles;
	}
	
	/**
	 * With enable true the tint is removed and the normal text colour is used; with false both
	 * switch to the disabled colours.
	 */
	public void enableAddButton(boolean enable, ViewHolder holder)
	{
		if (enable)
		{
			if(holder.image != null)
			{
				holder.image.setColorFilter(null);
				holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
			}
		}
		else
		{
			if(holder.image != null)
			{
				holder.image.setColorFilter(ContextCompat.getColor(mContext, R.color.add_button_disabled_color));
				holder.text.setTextColor(ContextCompat.getColor(mContext, R.color.disabled_text_color));
			}
		}
	}
}
