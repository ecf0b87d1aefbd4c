/*
 * Lists report analysis entries held by the report manager of the UserDataManager singleton. The
 * count and each item are looked up through the singleton on every call, so the list always
 * follows what the manager holds once notifyDataSetChanged is called. Each row is an AnalyseView
 * that receives the report listener once, when it is inflated, and then its position tag and its
 * entry on every bind.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.AnalyseReportListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportAnalyseItem;
import com.norvonix.yahei.view.AnalyseView;

public class AnalyseAdapter extends BaseAdapter{

	private Context mContext;
	
	private AnalyseReportListener mListener;
	
	public AnalyseAdapter(Context context,AnalyseReportListener listener){
		this.mContext=context;
		mListener=listener;
	}
	
	@Override
	public int getCount() {
		return UserDataManager.getInstance().getReportManager().getAnalyseSize();
	}

	@Override
	public Object getItem(int position) {
		return UserDataManager.getInstance().getReportManager().getAnalyseByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_analyse_layout, null);
			mViewHolder.analyseView=(AnalyseView)convertView.findViewById(R.id.item_babyshow_showview);
			// The listener is set only on a new row; recycled rows reuse the one they already
			// have.
			mViewHolder.analyseView.setOnShowItemClick(mListener);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		// The position tag is refreshed on every bind because rows are recycled across positions.
		mViewHolder.analyseView.setTag(position);
		// This reads the manager directly instead of calling getItem; both paths return the same
		// entry for the same position.
		ReportAnalyseItem item=UserDataManager.getInstance().getReportManager().getAnalyseByPosition(position);
		mViewHolder.analyseView.setData(item);
		return convertView;
	}
	
	class ViewHolder{
			AnalyseView analyseView;
	}
}
