/*
 * Lists student works from the shared business container, obtained once at construction. Each row
 * shows the class name, the student name, the publish time and a square cover as wide as the
 * screen. If the cover URL contains ".mp4", FileMgr builds a thumbnail from a local File at that
 * path and the thumbnail is loaded in its place. Any other URL is loaded after every "/b/" in it
 * is replaced with "/s/".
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
import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyWorksItem;

import java.io.File;

public class BabyWorksAdapter extends BaseAdapter {
	/**
	 * This holder is reassigned on every getView call and is read only within that call, so it
	 * always belongs to the row currently being bound.
	 */
	private ViewHolder mViewHolder;
	private Context mContext;

	private BusinessManager container = null;

	public BabyWorksAdapter(Context context) {
		this.mContext = context;
		this.container = UserDataManager.getInstance().getDynamicContainer();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_babyworks, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_photo_imageview);
			mViewHolder.className = (TextView) convertView.findViewById(R.id.class_name);
			mViewHolder.stuName = (TextView) convertView.findViewById(R.id.student_name);
			mViewHolder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		BabyWorksItem bi = (BabyWorksItem) container.getBabyWorksItem(position);
		// Dividing by 1 gives the full screen width, and it is used for both sides, so a 1080 px
		// wide screen gets a 1080 x 1080 cover.
		int mHeight = mContext.getResources().getDisplayMetrics().widthPixels / 1;
		String url = bi.getCoverUrl();
		// The LayoutParams type has to match the ImageView's parent layout in item_babyworks.
		mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mHeight, mHeight));
		mViewHolder.className.setText(bi.getClassName());
		mViewHolder.stuName.setText(bi.getStuName());
		mViewHolder.publishTime.setText(bi.getPublishTime());

		// The check finds ".mp4" anywhere in the URL and is case-sensitive, so a URL with ".MP4"
		// takes the image branch instead.
		if (url.indexOf(".mp4") != -1) {
			final File videoFile = new File(url);
			// The URL is used as a local file path, and the string FileMgr returns is passed to
			// the image loader as the thumbnail's URI.
			String u = FileMgr.createVideoThumbnail(videoFile);
			ImageLoader.getInstance().displayImage(u, mViewHolder.mImageView, ImageUtils.optionHead);
		} else {
			// replaceAll takes a regex, but "/b/" has no special characters, so each literal
			// occurrence is swapped; for example ".../b/x.jpg" becomes ".../s/x.jpg".
			ImageLoader.getInstance().displayImage(url.replaceAll("/b/", "/s/"), mViewHolder.mImageView,
					ImageUtils.optionHead);

		}

		return convertView;
	}

	@Override
	public int getCount() {
		return container.getBabyWorksCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getBabyWorksItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView className;
		TextView stuName;
		TextView publishTime;
	}

}
