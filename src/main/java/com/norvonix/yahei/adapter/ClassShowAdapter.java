/*
 * Lists dynamic items from one of two datasets in the container held by the UserDataManager
 * singleton. A flag given at construction chooses between the space data and the album data. The
 * count and the items are read through the singleton on every call, so both always come from the
 * same dataset and stay current after notifyDataSetChanged. Each row is a ShowView that receives
 * the BabyShowListener once, when it is inflated, and its position tag and item on every bind.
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

public class ClassShowAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The flag is fixed at construction and chooses the source for both getCount and getItem.
	 */
	private boolean isSpace;

	private BabyShowListener mListener;
	private Handler handler;

	public ClassShowAdapter(Context context, BabyShowListener listener, Handler handler, boolean isSpace) {
		this.isSpace = isSpace;
		this.mContext = context;
		mListener = listener;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return isSpace ? UserDataManager.getInstance().getDynamicContainer().getSpaceDataCount()
				: UserDataManager.getInstance().getDynamicContainer().getAlbumnDataCount();
	}

	@Override
	public Object getItem(int position) {
		return isSpace ? UserDataManager.getInstance().getDynamicContainer().getSpaceData(position)
				: UserDataManager.getInstance().getDynamicContainer().getAlbumnData(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_babyshow_layout, null);
			mViewHolder.mShowView = (ShowView) convertView.findViewById(R.id.item_babyshow_showview);
			// The listener is set only on new rows; recycled rows keep the one they already have.
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The position tag is refreshed on every bind because a recycled view still carries its
		// old position.
		mViewHolder.mShowView.setTag(position);
		DynamicItem dynamicItem = (DynamicItem) getItem(position);
		// The second argument to setData is true on every bind, for both datasets.
		mViewHolder.mShowView.setData(dynamicItem, true);

		return convertView;
	}

	class ViewHolder {
		ShowView mShowView;
	}

}
