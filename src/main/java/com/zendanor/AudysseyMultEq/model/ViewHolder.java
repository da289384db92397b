package com.zendanor.AudysseyMultEq.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewHolder pattern to use in ListView and ViewRecycler to optimize displaying them
 *
 */
public class ViewHolder {
	/** to display imagePreview of MultiEq response curve */
	public  ImageView image;
	/** to display name of Mult Eq Response curve */
	public   TextView text;
	/** to highlight a selected curve pattern from several forms */
	public  LinearLayout highlightLayout;
}
