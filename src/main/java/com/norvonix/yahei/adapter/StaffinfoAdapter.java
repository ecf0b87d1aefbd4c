/*
 * Shows a grid of pictures and videos from the list passed to the constructor, each as a square
 * cell with the item's display name. Paths containing ".mp4" show a thumbnail that FileMgr makes
 * from the video file. Other paths go straight to ImageLoader, using the circle image options.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class StaffinfoAdapter extends BaseAdapter {
	
	private ViewHolder mViewHolder;
	private ArrayList<ImageItem> mImages;
	private Context mContext;
	
	/**
	 * The list is kept by reference, so getCount follows later changes to it once the adapter is
	 * notified.
	 */
	public StaffinfoAdapter(Context context,ArrayList<ImageItem> images) {
		mContext = context;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	/**
	 * Item lookups return null and ids return 0, so callers read items from their own list by
	 * position.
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
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_staffinfo, parent,false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.portrait_img);
			mViewHolder.picname = (TextView)convertView.findViewById(R.id.student_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Each picture is a square one third of the screen width: on a 1080-pixel-wide screen that
		// is 360 by 360 pixels. The RelativeLayout params are set again on every bind.
		int width = dm.widthPixels/3;
		ImageItem image = mImages.get(position);
		String url = image.getPath();
		LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		mViewHolder.mImageView.setLayoutParams(params);
		mViewHolder.picname.setText(image.getDisplayName());
		//如果是视频的话，显示视频缩略图
		if (url.indexOf(".mp4") != -1) {
			// The match is on ".mp4" anywhere in the path, not only at its end, and
			// createVideoThumbnail is called again each time the row is bound.
			File video = new File(url);
			String videopic = FileMgr.createVideoThumbnail(video);
			ImageLoader.getInstance().displayImage(videopic, mViewHolder.mImageView,ImageUtils.circleImageOption);
		}else{
			ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView,ImageUtils.circleImageOption);
		}
		return convertView;
	}
	
	class ViewHolder{ 
		TextView  picname;
		ImageView mImageView; 
	}

}
