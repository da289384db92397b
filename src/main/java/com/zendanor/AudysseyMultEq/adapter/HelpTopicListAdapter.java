/*
 * Lists help topic strings. The row whose index equals the static selectedPosition is drawn in
 * bold with the selected text colour, and every other row uses the default style. Because
 * selectedPosition is static, every instance shares it and it stays set after the adapter is gone.
 * A change shows up the next time rows are rebound.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendanor.AudysseyMultEq.R;

public class HelpTopicListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mHelpTopics;

	public HelpTopicListAdapter(Context context, String[] mHelpTopic) {
		this.mContext = context;
		this.mHelpTopics = mHelpTopic;
	}

	class ViewHolder {
		TextView helpTopicTV;
	}

	@Override
	public int getCount() {
		return this.mHelpTopics.length;
	}

	@Override
	public Object getItem(int position) {
		return this.mHelpTopics[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * -1 matches no row, so nothing is highlighted until an index is assigned.
	 */
	public static int selectedPosition = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		LayoutInflater vi;
		vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = vi.inflate(R.layout.list_item_help_topic, null);
			holder = new ViewHolder();
			holder.helpTopicTV = (TextView) convertView
					.findViewById(R.id.topic_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.helpTopicTV.setText(mHelpTopics[position]);

		// Both branches set the typeface and colour, so a recycled row never keeps the bold style
		// of a previously selected row.
		if (position == selectedPosition) {
			holder.helpTopicTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.helpTopicTV.setTextColor(
					ContextCompat.getColor(mContext, R.color.list_item_selected_text_bg_color_help_screen)
			);
		} else {
			holder.helpTopicTV.setTypeface(Typeface.DEFAULT);
			holder.helpTopicTV.setTextColor(
					ContextCompat.getColor(mContext, R.color.list_item_normal_text_bg_color_help_screen)
			);
		}
		return convertView;
	}

}
