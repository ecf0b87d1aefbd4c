/*
 * Shows a list of local ImageItems, each as a square thumbnail with its display name and an
 * optional selection checkbox. Passing a click listener at construction turns on selection mode:
 * the checkbox mirrors each item's selected flag, and the image and checkbox carry the row
 * position as their tag. updateCheckState writes the flag back to the item and rebinds the rows.
 * Video files are shown through a thumbnail path produced by FileMgr.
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
import com.norvonix.yahei.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Reassigned on every getView call; it refers only to the row being bound.
	 */
	private ViewHolder mViewHolder;
	private ArrayList<ImageItem> mImages;
	private View.OnClickListener mOnCheckedChangeListener;
	
	int mSelect;
	
	public ImageAdapter(Context context,ArrayList<ImageItem> images, View.OnClickListener listener) {
		mContext = context;
		mImages = images;
		mOnCheckedChangeListener = listener;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Passing parent with false applies the parent's layout params without attaching the
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView)convertView.findViewById(R.id.item_photo_imageview);
			mViewHolder.mCheckBox = (ImageView)convertView.findViewById(R.id.item_photo_checkbox);
			mViewHolder.picname = (TextView)convertView.findViewById(R.id.student_name);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		ImageItem image = mImages.get(position);
		// 图片点击监听
		if (mOnCheckedChangeListener != null) {
			mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
			// Both tags are reset on every bind so a recycled row carries the position it now
			// shows.
			mViewHolder.mCheckBox.setTag(position);
			mViewHolder.mImageView.setTag(position);
			if (image.isSelect()) {
				mViewHolder.mCheckBox.setImageResource(R.drawable.icon_checked);
			} else {
				mViewHolder.mCheckBox.setImageResource(R.drawable.icon_unchecked);
			}
			mViewHolder.mImageView.setOnClickListener(mOnCheckedChangeListener);
		} else {
			mViewHolder.mCheckBox.setVisibility(View.GONE);
		}
		
        // 定义高度
		int height = mContext.getResources().getDisplayMetrics().widthPixels / 1;
		 // 设置图片
	 	String url = image.getPath();
        // These params assume the image view sits in a RelativeLayout.
        mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(height,height));
        mViewHolder.picname.setText(image.getDisplayName());
        // A path containing ".mp4" anywhere, not only at the end, is treated as a video. Its
        // generated thumbnail path is loaded instead of the file itself.
        if(url.indexOf(".mp4") != -1){
        	File videoFile = new File(url);
        	String picUrl = FileMgr.createVideoThumbnail(videoFile);
        	ImageLoader.getInstance().displayImage(picUrl, mViewHolder.mImageView, ImageUtils.optionHead);
        }else{
        	ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView, ImageUtils.optionHead);
        }
		return convertView;
	}
	
	/**
	 * 根据选择状态 更新图片选择状态
	 * @param pos
	 * @param isChecked
	 */
	public void updateCheckState(int pos, boolean isChecked) {
		// pos must be a valid index into mImages, or get throws IndexOutOfBoundsException.
		ImageItem image = mImages.get(pos);
		// The selection is stored on the item, and the rows are bound again so the row of this
		// position shows it.
		image.setSelect(isChecked);
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		 ImageView mImageView;
		 ImageView mCheckBox;
		 TextView picname;
	}
	

}
