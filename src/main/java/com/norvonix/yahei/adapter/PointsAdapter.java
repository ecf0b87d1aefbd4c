/*
 * Lists DynamicItem entries from the dynamic container that UserDataManager hands out. Each row
 * shows a title, a publish time, content, a type and a publisher name. The container is fetched
 * once in the constructor. Count and items are then read from it on every call, so the rows follow
 * its current contents. Rows are inflated from item_point, and their text views are found inside
 * layout_list_announce.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;

public class PointsAdapter extends BaseAdapter {
	private ViewHolder holder;
	/**
	 * Looked up once in the constructor; if UserDataManager later hands out a different container,
	 * this adapter keeps reading the old one.
	 */
	private BusinessManager container = null;
	private Context context;
	
	public PointsAdapter(Context context) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}
	
	@Override
	public int getCount() {
		return container.getpointCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getpointData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem) getItem(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);
			View layout = convertView.findViewById(R.id.layout_list_announce);
			
			holder = new ViewHolder();
			holder.title = (TextView) layout.findViewById(R.id.announce_title);
			holder.time = (TextView) layout.findViewById(R.id.announce_time);
			holder.content = (TextView) layout.findViewById(R.id.point_content);
			holder.type = (TextView) layout.findViewById(R.id.announce_type);
			holder.publishName = (TextView) layout.findViewById(R.id.publish_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null item blanks all five fields so that a recycled row shows no stale text.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
			holder.publishName.setText("");
		} else {
			holder.title.setText(item.title);
			// The raw publish_time goes through Util.getRightDisplayTime for display. The numeric
			// type is turned into text with String.valueOf, so setText never treats it as a
			// resource id.
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			holder.content.setText(item.content);
			holder.type.setText(String.valueOf(item.type));
			holder.publishName.setText(item.publisher_name);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView type;
		TextView publishName;
	}
}
