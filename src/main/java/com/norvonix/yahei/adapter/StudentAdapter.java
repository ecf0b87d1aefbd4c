/*
 * Binds student entries to rows that each hold one StudentDetailView, which receives the item and
 * the click listener. The list comes from UserDataManager when the listener constructor is used,
 * and otherwise from setListData.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.StudentDetailListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.StudentDetailView;

public class StudentAdapter extends BaseAdapter {

	private StudentListData list;
	private Context context;
	int color = -1;

	private StudentDetailListener mListener;

	/**
	 * Leaves both the list and the listener null, so setListData must be called before the list
	 * view asks for a count.
	 */
	public StudentAdapter(Context context) {
		this.context = context;
	}

	public StudentAdapter(Context context, StudentDetailListener mListener) {
		this.context = context;
		// Takes the list held by UserDataManager at this moment; a later setListData replaces it.
		this.list = UserDataManager.getInstance().getStudentListData();
		this.mListener = mListener;
	}

	public void setTxtColor(int color) {
		this.color = color;
	}

	public void setListData(StudentListData list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.getCount();
	}

	@Override
	public Object getItem(int position) {
		return list.getItem(position);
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
			view = View.inflate(context, R.layout.item_student_whole_layout, null);
			mViewHolder.mShowView = (StudentDetailView) view
					.findViewById(R.id.item_student_detailview);
			// The listener is attached only when the row is first created; recycled rows keep the
			// one they already have.
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag();
		}
		// The position is rewritten on every bind, because a recycled view would otherwise still
		// carry the tag of the row it showed before.
		mViewHolder.mShowView.setTag(position);
		StudentItem item = (StudentItem) getItem(position);
		mViewHolder.mShowView.setData(item);
		return view;
	}

	class ViewHolder {

		StudentDetailView mShowView;
	}
}
