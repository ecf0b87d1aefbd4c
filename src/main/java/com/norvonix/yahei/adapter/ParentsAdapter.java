/*
 * Shows GuardianBean entries as rows with a name, a relation, an account number and an open or
 * closed icon, reading straight from the list given at construction. The list is kept by
 * reference, so changes the caller makes to it show up once the list view refreshes. Rows are
 * recycled through a ViewHolder stored as the row's tag. getView looks up every child inside the
 * account_layout container rather than the row root.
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
import com.norvonix.yahei.model.GuardianBean;

import java.util.List;

public class ParentsAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	/**
	 * Held by reference, not copied; its size is the row count and each index doubles as the item
	 * id.
	 */
	private List<GuardianBean> data;
	
	public ParentsAdapter(Context context, List<GuardianBean> guardians) {
		this.context = context;
		this.data = guardians;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardianBean guardian = (GuardianBean) getItem(position);
		// A new row is inflated and its child views resolved once; a recycled row reuses the
		// holder saved in its tag, so findViewById runs only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.account_status_item, null);
			View layout = convertView.findViewById(R.id.account_layout);
			
			holder = new ViewHolder();
			holder.name = (TextView) layout.findViewById(R.id.name_txt);
			holder.relation = (TextView) layout.findViewById(R.id.role_txt);
			holder.phone = (TextView) layout.findViewById(R.id.phone_txt);
			holder.inout = (ImageView) layout.findViewById(R.id.enable_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (guardian == null) {
			holder.name.setText("");
			holder.relation.setText("");
			holder.phone.setText("");
		} else {
			holder.name.setText(guardian.account_name);
			holder.relation.setText(guardian.relation);
			holder.phone.setText(guardian.account_no);
			
			// Only true selects the open drawable; false gives the close drawable, so a guardian
			// with inout false shows the closed icon.
			if (guardian.inout == true) {
				holder.inout.setImageResource(R.drawable.open);
			} else {
				holder.inout.setImageResource(R.drawable.close);
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView relation;
		TextView phone;
		ImageView inout;
	}
}
