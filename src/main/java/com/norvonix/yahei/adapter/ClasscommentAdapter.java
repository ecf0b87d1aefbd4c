/*
 * Feeds a list with rows from the BusinessManager that UserDataManager returns from
 * getDynamicContainer, using its point count and point data. Each row holds one
 * CommentStudentView. getView inflates that view only when no recycled row is passed, and it
 * attaches the shared BabyShowListener only at that time. On every call it retags the view with
 * its position and binds the CommentStudentBean at that position.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.view.CommentStudentView;

public class ClasscommentAdapter extends BaseAdapter {

	private Context mContext;
	private BabyShowListener mListener;
	private BusinessManager businessManager;

	public ClasscommentAdapter(Context context,BabyShowListener listener) {
		mContext = context;
		mListener = listener;
		// The container is fetched once, but count and items are asked of it at call time, so the
		// adapter itself caches nothing.
		businessManager = UserDataManager.getInstance().getDynamicContainer();
	}

	@Override
	public int getCount() {
		return businessManager.getpointTotalCount();
	}

	@Override
	public Object getItem(int position) {
		return businessManager.getpointData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder ;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_classcomment_layout, null);
			mViewHolder.mShowView = (CommentStudentView) convertView.findViewById(R.id.item_classcomment_view);
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The tag is set on every bind, not only at inflation, so a recycled view carries the
		// position it now shows.
		mViewHolder.mShowView.setTag(Integer.valueOf(position));
		CommentStudentBean item = (CommentStudentBean) getItem(position);
		mViewHolder.mShowView.setData(item);
		return convertView;
	}

	class ViewHolder{
		CommentStudentView mShowView;
	}
}
