/*
 * Shows reply entries from the KeyValue list given to the constructor, using each entry's key as
 * the name and its value as the time. item_subanalyse rows are inflated once and their text views
 * cached in a ViewHolder tag.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.KeyValue;

import java.util.ArrayList;

/**
 * 
 * @ClassName: SubAnalyseAdapter
 * @Description: 评论adapter
 */
public class SubAnalyseAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList<KeyValue> mReplys ;
	
	private int width ;
	
	public SubAnalyseAdapter(Context context,ArrayList<KeyValue> replys) {
		mContext = context;
		mReplys = replys;
		// getDimension returns the dimension in pixels as a float, and the cast drops the
		// fraction.
		width =  (int) mContext.getResources().getDimension(R.dimen.baby_icon_review);
	}

	@Override
	public int getCount() {
		return mReplys.size();
	}

	/**
	 * Lookups return null and ids return 0; reply data is read from mReplys by position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subanalyse, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_reply_name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.item_reply_time);
			mViewHolder.content = (TextView) convertView.findViewById(R.id.item_reply_content);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The position indexes mReplys directly, so it must lie between 0 and size minus one, as
		// getCount reports.
		KeyValue keyValue = mReplys.get(position);
		mViewHolder.name.setText(keyValue.key);
		mViewHolder.time.setText(keyValue.value);
		
		return convertView;
	}

	class ViewHolder{
		private TextView name;  	//评论人姓名
		private TextView time;   	//评论时间
		private TextView content;   //评论内容
	}
}
