/*
 * Lists student applications from the dynamic container, one StudentApplyView per row, which
 * receives the RegisterItem and the click listener. The count and the items are read from
 * getStudentApplys on each call, so the adapter follows the container's current list.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.listener.StudentApplyListener;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.RegisterItem;
import com.norvonix.yahei.view.StudentApplyView;

public class StudentApplyAdapter extends BaseAdapter {

	private BusinessManager container = null;

	private Context context;

	private StudentApplyListener mListener;

	/**
	 * The container is fetched once and held, while its application list is read again on every
	 * call.
	 */
	public StudentApplyAdapter(Context context, int state, StudentApplyListener mListener) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		return container.getStudentApplys().size();
	}

	@Override
	public Object getItem(int position) {
		return container.getStudentApplys().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder mViewHolder;
		// The item is looked up before the row is created or reused. The position is then stored
		// as the view's tag, so the tag names the current row and not an earlier one.
		RegisterItem item = (RegisterItem) getItem(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_apply_layout, null);
			mViewHolder.mShowView = (StudentApplyView) view.findViewById(R.id.item_apply_layout);
			// Done only for newly inflated rows; a recycled row keeps its listener.
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			view.setTag(mViewHolder);
		} else {
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag();
		}
		mViewHolder.mShowView.setTag(position);
		mViewHolder.mShowView.setData(item);
		return view;
	}

	static class ViewHolder {
		StudentApplyView mShowView;
	}
}
