/*
 * Lists shared-info posts from the dynamic container that UserDataManager supplies at
 * construction, choosing between two data sets by the type passed to the constructor. Type 3 reads
 * the share-info set and TeacherCommunityActivity.TAB_BABY reads the parent share-info set. Any
 * other type gives an empty list, because getCount then returns 0. getView inflates item_advise
 * for new rows, caches the child views in a ViewHolder stored as the row's tag, and then fills in
 * the title, the relative and absolute publish times, the body text and the picture.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.TeacherCommunityActivity;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.RelativeDateFormat;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ShareInfoItem;

public class ShareInfoAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it only has
	 * meaning within a single call.
	 */
	private ViewHolder holder;

	private BusinessManager container = null;

	private int type;
	
	/**
	 * curstate picks the data set and is fixed for the adapter's life. The container is looked up
	 * once and kept, so later changes inside it show up after notifyDataSetChanged.
	 */
	public ShareInfoAdapter(Context context,int curstate) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		type = curstate;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Uses the same type test as getItem, so every position below this count is read from the
		// same data set.
		if(type == 3){
			count = container.getShareInfoDataCount();
		}else if(type == TeacherCommunityActivity.TAB_BABY){
			count = container.getparentShareInfoDataCount();
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		ShareInfoItem item = null;
		if(type == 3){
			item = container.getShareinfoData(position);
		}else if(type == TeacherCommunityActivity.TAB_BABY){
			item = container.getparentShareinfoData(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareInfoItem item = (ShareInfoItem) getItem(position);
		View view = null;
		// New rows are inflated with a null parent, so the root layout parameters of item_advise
		// are not applied to the row.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_advise,
					null);
			View viewitem = view.findViewById(R.id.layout_advise);
			holder = new ViewHolder();
			holder.titleTime = (TextView) viewitem
					.findViewById(R.id.text_publish_time);
			holder.title = (TextView) viewitem
					.findViewById(R.id.text_title);
			
			holder.contentPic = (ImageView) viewitem
					.findViewById(R.id.layout_body_image);
			
			
			holder.publishTime = (TextView) viewitem
					.findViewById(R.id.text_title_time);
			holder.content = (TextView) viewitem
					.findViewById(R.id.layout_body_text);

			holder.tailLayout = (RelativeLayout) viewitem
					.findViewById(R.id.layout_tail);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// A null item blanks the text fields, so a recycled row shows none of its previous post's
		// text.
		if (item == null) {
			holder.titleTime.setText("");
			holder.title.setText("");
			holder.publishTime.setText("");
			holder.content.setText("");
		} else {
			holder.title.setText(item.title);
			holder.titleTime.setText(RelativeDateFormat.format(item.publishTime));
			// The tag is set to contentUrl and then compared with it, so the picture at picUrl is
			// loaded only when contentUrl is non-null. With a null contentUrl, getTag returns null
			// and no load starts.
			holder.contentPic.setTag(item.contentUrl);
			if(holder.contentPic.getTag() != null && holder.contentPic.getTag().equals(item.contentUrl)){
				ImageLoader.getInstance().displayImage(item.picUrl, holder.contentPic,ImageUtils.optionAlbum);
			}
			holder.publishTime.setText(Util.getRightDisplayTime(item.publishTime));
			holder.content.setText(item.content);
		}
		return view;
	}

	static class ViewHolder {
		TextView titleTime;
		TextView title;
		TextView publishTime;
		TextView content;
		RelativeLayout tailLayout;
		ImageView contentPic;
	}
}
