/*
 * Shows the photos held by the shared PhotoManager instance, each with a thumbnail and a selection
 * checkbox. Count and items are read from the manager on every call. The adapter keeps no copy of
 * the data and shows whatever the manager holds when the view refreshes.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.PhotoManager;
import com.norvonix.yahei.model.PhotoItem;

public class PhotoSelectAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	private PhotoManager photoMgr = null;
	
	public PhotoSelectAdapter(Context context) {
		this.context = context;
		photoMgr = PhotoManager.getInstance();
	}
	
	@Override
	public int getCount() {
		return photoMgr.getPhotoListSize();
	}

	@Override
	public Object getItem(int position) {
		return photoMgr.getPhotoListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItem item = (PhotoItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.detail_photo_select_item, null);
			
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.sv = (ImageView) convertView.findViewById(R.id.photo_select);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			Bitmap bitmap = item.getBitmap();
			// A photo with no loaded bitmap falls back to default_img, which also replaces any
			// image left over from a recycled row.
			if (bitmap != null) {
				holder.iv.setImageBitmap(bitmap);
			} else {
				holder.iv.setImageResource(R.drawable.default_img);
			}
			
			// Selection is drawn as the background of the second image view, which switches
			// between the selected and unselected checkbox drawables.
			if (item.isSelected) {
				holder.sv.setBackgroundResource(R.drawable.checkbox_select);
			} else {
				holder.sv.setBackgroundResource(R.drawable.checkbox_unselect);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		ImageView sv;
	}
}
