/*
 * Lists school news items from the dynamic container that UserDataManager provides, each row with
 * a title, a time and a cover image. Count and items are read from the container on every call.
 * Cover images go to the Universal Image Loader singleton, which loads them into the row's image
 * view using the album display options from ImageUtils.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.SchoolNewsItem;

public class SchoolNewsAdapter extends BaseAdapter {
	private ViewHolder holder;
	private BusinessManager container = null;
	private Context context;
	
	public SchoolNewsAdapter(Context context) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}
	
	@Override
	public int getCount() {
		return container.getSchoolNewsCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getSchoolNewsItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolNewsItem item = (SchoolNewsItem) getItem(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_schoolnews, null);
			// Child views are looked up inside news_item_layout, not the row root; the holder
			// keeps them so recycled rows skip these lookups.
			View layout = convertView.findViewById(R.id.news_item_layout);
			
			holder = new ViewHolder();
			holder.title = (TextView) layout.findViewById(R.id.news_title);
			holder.time = (TextView) layout.findViewById(R.id.news_time);
			holder.image = (ImageView) layout.findViewById(R.id.news_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
		} else {
			holder.title.setText(item.getTitle());
			holder.time.setText(item.getTime());
			// The loader fills the image view asynchronously, so the cover can appear after the
			// row is already on screen.
			ImageLoader.getInstance().displayImage(item.getCoverUrl(), holder.image, ImageUtils.optionAlbum);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		ImageView image;
	}
}
