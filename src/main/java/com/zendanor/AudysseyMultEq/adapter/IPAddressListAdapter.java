/*
 * Shows each device's IP address and product name with a checkbox. Check changes are written back
 * into the DeviceDetails objects, and after each one the whole list is passed to a callback so the
 * owner can update its delete button. The list given to the constructor is held, not copied, so
 * updateList clears and refills that same list object, which the caller also sees.
 * getSelectedIpaddressList gathers the checked entries.
 */
package com.zendanor.AudysseyMultEq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendanor.AudysseyMultEq.R;
import com.zendanor.AudysseyMultEq.interfaces.iDeleteEnableCallback;
import com.zendanor.AudysseyMultEq.model.DeviceDetails;
import com.zendanor.dmaudysseylibrary.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class IPAddressListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DeviceDetails> mDeviceList;
	public iDeleteEnableCallback iDeleteEnableCallback;

	public IPAddressListAdapter(Context context, List<DeviceDetails> deviceList,
			iDeleteEnableCallback deleteEnableCallback) {
		this.mDeviceList = deviceList;
		this.mContext = context;
		this.iDeleteEnableCallback=deleteEnableCallback;
	}

	class ViewHolder {
		TextView tvIpaddress, tvAvrDeviceName;
		CheckBox chbDeviceDetails;
		/**
		 * The position this row currently shows, refreshed on every bind so the listener created
		 * once per row writes to the right entry.
		 */
		int index;
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder;

		LayoutInflater vi;
		vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = vi.inflate(R.layout.list_item_manually_added_avr,
					null);
			holder = new ViewHolder();

			holder.tvIpaddress = (TextView) convertView
					.findViewById(R.id.tv_ipaddress);
			holder.tvAvrDeviceName = (TextView) convertView
					.findViewById(R.id.tv_avr_details);
			holder.chbDeviceDetails = (CheckBox) convertView
					.findViewById(R.id.chk_device);
			
			final ViewHolder itemHolder = holder;
			// The listener is attached once, when the row is inflated, and reads the holder's
			// index at the moment of the change.
			holder.chbDeviceDetails.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
					
					mDeviceList.get(itemHolder.index).setChecked(isChecked);
					LogUtil.d( "boolean set:" + isChecked);
					iDeleteEnableCallback.enableDeleteButton(mDeviceList);
				}
			});

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The index must be set before setChecked below. If the recycled box changes state, the
		// listener fires and writes to this row's entry, storing the value it already holds and
		// calling the callback.
		holder.index = index;
		holder.tvIpaddress.setText(mDeviceList.get(holder.index).getDeviceIPAddress());
		holder.tvAvrDeviceName.setText(mDeviceList.get(holder.index).getProductName());
		holder.chbDeviceDetails.setChecked(mDeviceList.get(holder.index).isChecked());
		

		return convertView;
	}

	/**
	 * Builds a new list on each call; it is empty when nothing is checked.
	 */
	public ArrayList<DeviceDetails> getSelectedIpaddressList()
	{

		ArrayList<DeviceDetails> selectedDeviceDetails = new ArrayList<DeviceDetails>();
		for (DeviceDetails deviceDetails : mDeviceList) {
			if (deviceDetails.isChecked()) {
				selectedDeviceDetails.add(deviceDetails);
			}
		}
		return selectedDeviceDetails;
	}
	
	public void updateList(List<DeviceDetails> deviceDetailsList){
		
		mDeviceList.clear();
		mDeviceList.addAll(deviceDetailsList);
		
		// Redraws the rows from the refilled list.
		notifyDataSetChanged();
		
		
	}
}
