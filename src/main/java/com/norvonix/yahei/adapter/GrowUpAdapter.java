/*
 * Feeds the album entries of the shared dynamic container into a list, each row being a ShowView
 * that renders one DynamicItem. The BabyShowListener given at construction handles row clicks. It
 * is attached to a ShowView once, when its row view is first inflated, and recycled rows keep it.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.view.ShowView;

public class GrowUpAdapter extends BaseAdapter {

	private Context mContext;
	private BabyShowListener mListener;
	private Handler handler;
	
	public GrowUpAdapter(Context context, BabyShowListener listener,Handler mHandler) {
		mContext = context;
		mListener = listener;
		handler = mHandler;
	}

	public int getCount() {
		return UserDataManager.getInstance().getDynamicContainer().getAlbumnDataCount();
	}

	public Object getItem(int position) {
		return UserDataManager.getInstance().getDynamicContainer().getAlbumnData(position);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		if(convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_babyshow_layout, null);
			mViewHolder.mShowView = (ShowView)convertView.findViewById(R.id.item_babyshow_showview);
			// Setting the listener only at inflation is enough because every row uses the same
			// listener.
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();	
		}
		// The tag is refreshed on every bind, so a recycled ShowView carries the position it now
		// shows, not the one it was inflated for.
		mViewHolder.mShowView.setTag(position);	
		// The item is fetched from the container directly; this reads the same entry getItem would
		// return.
		DynamicItem item = UserDataManager.getInstance().getDynamicContainer().getAlbumnData(position);
		mViewHolder.mShowView.setData(item, false);		
		return convertView;
	}

	class ViewHolder {
		ShowView mShowView;
	}
}
