/*
 * Lists community posts from the dynamic container: school shares when the type is
 * TeacherCommunityActivity.TAB_SCHOOL, and home shares for any other type. Each row holds one
 * ShowView, which receives the post, a fixed true flag and the listener passed in.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.TeacherCommunityActivity;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.view.ShowView;

public class TeacherCommunityAdapter extends BaseAdapter {
	
	private Context mContext;
	private BabyShowListener mListener;
	private int type;

	public TeacherCommunityAdapter(Context context, BabyShowListener listener,int curtype) {
		mContext = context;
		mListener = listener;
		// type has no setter, so the choice between school and home shares is fixed for the
		// adapter's life.
		type = curtype;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(type == TeacherCommunityActivity.TAB_SCHOOL){
			count = UserDataManager.getInstance().getDynamicContainer().getSchoolShareDataCount();
		}else{
			count = UserDataManager.getInstance().getDynamicContainer().getHomeShareDataCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		DynamicItem item;
		if(type == TeacherCommunityActivity.TAB_SCHOOL){
			item = UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(position);
		}else{
			item = UserDataManager.getInstance().getDynamicContainer().getHomeShareData(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder mViewHolder;
		if(convertView == null ){
			mViewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_babyshow_layout, null);
			mViewHolder.mShowView = (ShowView) view.findViewById(R.id.item_babyshow_showview);
			//监听事件
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			view.setTag(mViewHolder);
		}else{
			view = convertView;
			mViewHolder = (ViewHolder) view.getTag();
		}
		// The position goes on the ShowView's tag on every bind, so a recycled view carries its
		// current row.
		mViewHolder.mShowView.setTag(position);
		// The post is fetched here straight from the container, using the same type test as
		// getItem, so the two branches must be kept in step.
		if(type == TeacherCommunityActivity.TAB_SCHOOL){
			DynamicItem item = UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(position);
			mViewHolder.mShowView.setData(item,true);
		}else{
			 DynamicItem item = UserDataManager.getInstance().getDynamicContainer().getHomeShareData(position);
			mViewHolder.mShowView.setData(item,true);
		}
		return view;
	}
	
	class ViewHolder{
		
		ShowView mShowView;
	}
}
