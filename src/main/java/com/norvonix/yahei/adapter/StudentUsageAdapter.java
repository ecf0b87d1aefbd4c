/*
 * Lists per-student usage entries from the dynamic container, one StudentUsageView per row, which
 * receives the StudentUsageBean and the click listener. The count and the items come from
 * getStudentUsage on each call, so they always reflect the container's current list.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.listener.StudentUsageListener;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassUsageBean;
import com.norvonix.yahei.model.StudentUsageBean;
import com.norvonix.yahei.view.StudentUsageView;

public class StudentUsageAdapter extends BaseAdapter {

	private BusinessManager container = null;

	private Context context;

	ClassUsageBean usage;
	
	private StudentUsageListener mListener;

	/**
	 * The container is fetched once and held, while its usage list is read again on every call.
	 */
	public StudentUsageAdapter(Context context, int state, StudentUsageListener mListener) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		return container.getStudentUsage().size();
	}

	@Override
	public Object getItem(int position) {
		return container.getStudentUsage().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_usage_layout, null);
			mViewHolder.mShowView = (StudentUsageView) view.findViewById(R.id.item_usage_layout);
			// Set only for newly inflated rows; a recycled row keeps its listener.
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag();
		}
		StudentUsageBean item = (StudentUsageBean) getItem(position);
		// Rewritten on every bind, so a recycled view carries the position of the row it now
		// shows.
		mViewHolder.mShowView.setTag(position);
		mViewHolder.mShowView.setData(item);
		return view;
	}

	static class ViewHolder {
		StudentUsageView mShowView;
	}
}
