/*
 * Lists homework entries from the business container that UserDataManager provides at
 * construction. Each row shows a DynamicItem's title, its publish time formatted by Util, and its
 * content. When the item is null, all three fields are cleared so that recycled rows don't keep
 * old text. Rows are recycled through a ViewHolder whose fields are found inside the row's inner
 * layout.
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

public class ClassHealthCheckAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	private BusinessManager container = null;

	public ClassHealthCheckAdapter(Context mContext) {
		this.context = mContext;
		this.container = UserDataManager.getInstance().getDynamicContainer();
	}

	@Override
	public int getCount() {
		// The count and items come from the container's homework accessors, read on every call.
		return container.getHomeWorkCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getHomeWorkItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it is not stable when entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem diItem = (DynamicItem) getItem(position
				);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_student_sub_health, null);
			// The text fields are looked up inside the layout_student_item child rather than from
			// the root view.
			View view = convertView.findViewById(R.id.layout_student_item);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.student_item_image);
			holder.time = (TextView) view.findViewById(R.id.student_item_user);
			holder.content = (TextView) view.findViewById(R.id.student_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (diItem == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
		} else {
			holder.title.setText(diItem.title);
			// The raw publish_time goes through Util.getRightDisplayTime, which decides the
			// displayed format.
			holder.time.setText(Util.getRightDisplayTime(diItem.publish_time));
			holder.content.setText(diItem.content);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}

}
