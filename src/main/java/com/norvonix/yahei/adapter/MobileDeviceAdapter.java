/*
 * Shows a list of device names, one per row of the item_bluetooth layout. The list given to the
 * constructor is kept by reference, so the caller and the adapter share it, and changes appear
 * after the caller notifies the adapter. Rows are reused through a ViewHolder stored as the row's
 * tag, and only the name view is looked up and filled.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;

import java.util.ArrayList;
import java.util.List;

public class MobileDeviceAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView device_item_image;
		TextView device_head;
		TextView device_name;
		ImageView enter;
	}

	private Context mContext;
	/**
	 * The empty list is replaced by the constructor argument; a null argument makes getCount throw
	 * a NullPointerException.
	 */
	private List<String> devices = new ArrayList<String>();

	public MobileDeviceAdapter(Context context, List<String> devs) {
		this.mContext = context;
		this.devices = devs;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		String item = (String) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bluetooth, null);
			View view = convertView.findViewById(R.id.layout_bluetooth_info);
			mViewHolder = new ViewHolder();
			mViewHolder.device_name = (TextView) view
					.findViewById(R.id.device_name);
			// The holder is stored as the tag so a recycled row can find its name view again
			// without searching.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry shows empty text, so a recycled row does not keep the previous device's
		// name.
		if (item == null) {
			mViewHolder.device_name.setText("");
		} else {
			mViewHolder.device_name.setText(item);
		}
		return convertView;
	}
}
