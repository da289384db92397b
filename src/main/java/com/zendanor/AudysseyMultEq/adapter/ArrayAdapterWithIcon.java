/*
 * Shows each string in the platform's select-dialog row with the drawable resource at the same
 * index drawn to its left, so res needs at least as many entries as data.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/*
This adapter extends around string array and result icons with corresponding strings
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
	
	private List<Integer> mImages;
	
	public ArrayAdapterWithIcon (Context context, String[] data, Integer[] res) {
		super(context, android.R.layout.select_dialog_item, data);
		mImages = Arrays.asList(res);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		// The icon is looked up by the same position as the text.
		textView.setCompoundDrawablesWithIntrinsicBounds(mImages.get(position), 0, 0, 0);  
		// Converts 12 dp to pixels for the screen, for example 24 px at a density of 2.0.
		textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
		return view;
	}
	
}
