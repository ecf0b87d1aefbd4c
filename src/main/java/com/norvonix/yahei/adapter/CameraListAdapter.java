/*
 * Lists camera entries from a list the caller supplies and highlights one of them as selected. The
 * selected index lives in the adapter, starts at 0, and changes only through changeSelected, which
 * redraws the list only when the index actually changes. Each bind chooses the icon background
 * from that index and fills the name from the OlVideoItem, clearing it when the item or its name
 * is null.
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
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.model.OlVideoItem;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<OlVideoItem> localCameraList;
	/**
	 * The highlighted row index; as an int field it defaults to 0, so the first row is highlighted
	 * before any call to changeSelected.
	 */
	int mSelect;
	private BusinessManager container = null;

	public CameraListAdapter(Context context, ArrayList<OlVideoItem> list) {
		this.context = context;
		localCameraList = list;
	}

	/**
	 * Choosing the current row again skips notifyDataSetChanged. The index is not range-checked,
	 * so an index outside the list leaves no row highlighted.
	 */
	public void changeSelected(int positon) {
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return localCameraList.size();
	}

	@Override
	public Object getItem(int position) {
		return localCameraList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OlVideoItem videoItem = (OlVideoItem) getItem(position);
		View view = convertView;
		if (view == null) {

			// Inflating with a null root drops the layout params declared on the XML root of the
			// row.
			view = LayoutInflater.from(context).inflate(R.layout.item_cameralist_layout, null);
			View recordLayout = view.findViewById(R.id.camera_item);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.olvideo_position_icon);
			holder.videoName = (TextView) view.findViewById(R.id.olvideo_position_des);

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Both branches set the background on every bind, so a recycled row never keeps a
		// highlight from its old position.
		if (mSelect == position) {
			holder.icon.setBackgroundResource(R.drawable.bofang_chengse);
		} else {
			holder.icon.setBackgroundResource(R.drawable.shexiangtou);
		}

		// A null item clears the name. A non-null item with a null name also clears the text the
		// recycled row already had.
		if (videoItem == null) {
			holder.videoName.setText("");
		} else {
			String videoName = videoItem.getVideoName();
			if (videoName != null) {
				holder.videoName.setText(videoName);
			} else {
				holder.videoName.setText("");
			}

		}

		return view;
	}

	public static class ViewHolder {

		public ImageView icon;
		public TextView videoName;
	}

}
