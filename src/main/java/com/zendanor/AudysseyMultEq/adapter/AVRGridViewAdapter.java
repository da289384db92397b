/*
 * Binds a list of DmDevice objects to grid cells that show each device's friendly name and model
 * image. Each image gets a highlight background for the pressed and selected states, and a grey
 * tint when that device is flagged invalid. The device list is held in a static field, so every
 * instance shares it and the most recent constructor call decides what all of them display.
 * getView reuses inflated cells through a tagged holder. Invalid flags are copied in by
 * setInvalidAVRStatus and matched to grid positions by index.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.utility.Utility;
import com.zendanor.dmaudysseylibrary.DmDevice;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AVRGridViewAdapter extends BaseAdapter {

	/**
	 * Static and shared by every instance; getCount treats null as an empty grid.
	 */
	public static ArrayList<DmDevice> mAVRArrayList;
	private ArrayList<Boolean> invalidAVRsStatus;
	private Context mContext;
	

	public AVRGridViewAdapter(Context context, ArrayList<DmDevice> mAVRArrayList) {
		this.mContext = context;
		AVRGridViewAdapter.mAVRArrayList = mAVRArrayList;
	}
	
	/**
	 * Takes a snapshot of the flags, so later edits to the caller's list do not change the tint
	 * until this is called again.
	 */
	public void setInvalidAVRStatus(ArrayList<Boolean> invalidAVRsStatus){
		this.invalidAVRsStatus = new ArrayList<Boolean>();
		this.invalidAVRsStatus.addAll(invalidAVRsStatus);
	}

	@Override
	public int getCount() {
		return mAVRArrayList != null ? mAVRArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; the position is the only key into the device list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater layout = LayoutInflater.from(this.mContext);
			convertView = layout.inflate(R.layout.avr_grid_item, null);
			
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.avr_iv);
			holder.textView = (TextView) convertView
					.findViewById(R.id.avr_name_tv);
			seTextAlignment(holder.textView);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();		
		}
		
		// A null entry skips the text and image updates, so the cell keeps whatever name and image
		// the recycled view last showed.
		DmDevice avrDevice = mAVRArrayList.get(position);
		if (avrDevice != null){
			holder.textView.setText(avrDevice.getFriendlyName());
			try {				
				// If the model image lookup throws, the previous image stays and only the content
				// description records that no image was found.
				holder.imageView.setImageResource(Utility.getAVRImage(avrDevice.getModelName()));
				
			} catch (Exception e) {		
				holder.imageView.setContentDescription("AVR Image for "+ avrDevice.getModelName() + " not Available");
			}
		}
		
		// Creating a drawable that is used as a highlighter for the image view.
		StateListDrawable selectorImage = new StateListDrawable();
		selectorImage.setExitFadeDuration(400);
		selectorImage.setAlpha(255);
		selectorImage.addState(new int[] {android.R.attr.state_pressed},
				ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.avr_image_highlight,null));
		selectorImage.addState(new int[] {android.R.attr.state_selected},
				ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.avr_image_highlight,null));
		
		setBackground(holder.imageView, selectorImage);

		LogUtil.i( "position>>" + position);

		// Statuses are matched to grid positions by index. A null or shorter list, or a false
		// entry, clears any tint the recycled view carried.
		if ((invalidAVRsStatus != null) && (invalidAVRsStatus.size() > position) && invalidAVRsStatus.get(position))
		{
			// Alpha 150 out of 255 lays a semi-transparent light grey over the image to mark the
			// device as invalid.
			holder.imageView.setColorFilter(Color.argb(150, 200, 200, 200));			
		}
		else
		{
			holder.imageView.clearColorFilter();
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@SuppressWarnings("deprecation")
	public void setBackground(View view, Drawable img)
	{
		view.setBackground(img);
	}


	public void seTextAlignment(TextView textView)
	{
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	}
}
