/*
 * Renders a timeline of PersonalShowItem entries, each with a show name, a play count and a like
 * count, and lets callers remove entries by business id. Rows marked isFirst get a large time
 * marker showing the publish date and day. Other rows get a small marker with both date views
 * hidden, so items read as groups under one dated header. The constructor's list is kept by
 * reference, and delItem changes it in place.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.model.PersonalShowItem;

import java.util.List;

public class PersonalShowAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	private List<PersonalShowItem> dataList;
	
	public PersonalShowAdapter(Context context, List<PersonalShowItem> data) {
		this.context = context;
		this.dataList = data;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public PersonalShowItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Scans from the start and removes the first item whose businessId equals business_id; later
	 * items with the same id stay. The adapter is not refreshed here, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void delItem(long business_id) {
		PersonalShowItem delItem = null;
		for (PersonalShowItem psi : dataList) {
			if (psi.businessId == business_id) {
				delItem = psi;
				break;
			}
		}
		
		if (dataList != null) {
			dataList.remove(delItem);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalShowItem bsi = getItem(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personalshow, null);
			
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_layout);
			holder.showName = (TextView) convertView.findViewById(R.id.show_item_label);
			holder.playNum = (TextView) convertView.findViewById(R.id.play_times);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.like_num);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Layout params and visibility are set on both branches because rows are recycled. Without
		// that, a row first used as a header would keep its 70-size marker and visible date when
		// reused for a plain item, and the reverse.
		if (bsi.isFirst) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(context, 70f), Util.dip2px(context, 70f), Gravity.CENTER);
			holder.timeLayout.setLayoutParams(lp);
			holder.date.setText(bsi.publishDate);
			holder.day.setText(bsi.publishDay);
			holder.date.setVisibility(View.VISIBLE);
			holder.day.setVisibility(View.VISIBLE);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(context, 10f), Util.dip2px(context, 10f), Gravity.CENTER);
			holder.timeLayout.setLayoutParams(lp);
			holder.date.setVisibility(View.GONE);
			holder.day.setVisibility(View.GONE);
		}
		
		holder.showName.setText(bsi.showName);
		// Prefixing an empty string turns the numeric counts into text; passing a bare int to
		// setText would be read as a string resource id.
		holder.playNum.setText("" + bsi.playNum);
		holder.praiseNum.setText("" + bsi.praiseNum);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView date;
		TextView day;
		TextView showName;
		TextView playNum;
		TextView praiseNum;
		LinearLayout timeLayout;
	}
}
