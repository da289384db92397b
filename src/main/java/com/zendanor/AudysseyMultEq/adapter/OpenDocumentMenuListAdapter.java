/*
 * Supplies the rows of the open-document menu from a fixed array of option strings. Each row shows
 * one option, with a divider underneath except at position 6. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.R;

public class OpenDocumentMenuListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mOptionList;

    class ViewHolder {
        TextView optionTitle;
        View divider;
    }

    public OpenDocumentMenuListAdapter(Context context, String[] optionList) {
        this.mContext = context;
        this.mOptionList = optionList;
    }

    @Override
    public int getCount() {
        return mOptionList.length;
    }

    @Override
    public Object getItem(int position) {
        return mOptionList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify a choice by its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If we weren't given a view, inflate one
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_open_document_menu, null);
            viewHolder = new ViewHolder();
            viewHolder.optionTitle = (TextView) convertView.findViewById(R.id.option_tv);
            viewHolder.divider = convertView.findViewById(R.id.option_divider);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its cached views, and both fields are reset below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // set each options
        viewHolder.optionTitle.setText(mOptionList[position]);
        // The divider is hidden only at index 6, the seventh row. The check uses a fixed position,
        // not the array length, so changing the number of options does not move it.
        if (position == 6) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
