/*
 * Shows KeyValue pairs as rating rows, one row per entry in the list given to the constructor.
 * Each key picks an icon drawable and a label for one of nine categories. Each value sets how many
 * of three star images are visible. getItem and getItemId return null and 0, so callers read
 * entries from their own list rather than through the adapter.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.KeyValue;

import java.util.ArrayList;

public class CommentDetailAdapter extends BaseAdapter{

	/**
	 * This holder is a field that each getView call reassigns, so it points at the holder of the
	 * row bound last.
	 */
	private ViewHolder mViewHolder;
	private Context mContext;
	private ArrayList<KeyValue> mImages;

	public CommentDetailAdapter(Context context, ArrayList<KeyValue> images) {
		mContext = context;
		// The list is kept by reference and getCount reads its size at call time, so a caller that
		// changes the list must refresh the adapter.
		mImages = images;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false gives the row layout params from
			// the parent, while the ListView still does the attaching.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_studentcomment, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image_cmment_item);
			mViewHolder.desc = (TextView) convertView.findViewById(R.id.text_comment_desc);
			mViewHolder.star1 = (ImageView) convertView.findViewById(R.id.checkbox_1);
			mViewHolder.star2 = (ImageView) convertView.findViewById(R.id.checkbox_2);
			mViewHolder.star3 = (ImageView) convertView.findViewById(R.id.checkbox_3);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		KeyValue image = mImages.get(position);
		// The key is parsed with Integer.valueOf, so a null or non-numeric key throws
		// NumberFormatException. Keys 1 to 9 set both the icon and the label; for example, "3"
		// gives the execise drawable and 锻炼. Any other number leaves both as the recycled row or
		// the layout had them.
		switch (Integer.valueOf(image.key)){
			case 1:
				mViewHolder.mImageView.setImageResource(R.drawable.emotion);
				mViewHolder.desc.setText("情绪");
				break;
			case 2:
				mViewHolder.mImageView.setImageResource(R.drawable.polite);
				mViewHolder.desc.setText("礼貌");
				break;
			case 3:
				mViewHolder.mImageView.setImageResource(R.drawable.execise);
				mViewHolder.desc.setText("锻炼");
				break;
			case 4:
				mViewHolder.mImageView.setImageResource(R.drawable.labor);
				mViewHolder.desc.setText("劳动");
				break;
			case 5:
				mViewHolder.mImageView.setImageResource(R.drawable.game);
				mViewHolder.desc.setText("游戏");
				break;
			case 6:
				mViewHolder.mImageView.setImageResource(R.drawable.eat);
				mViewHolder.desc.setText("就餐");
				break;
			case 7:
				mViewHolder.mImageView.setImageResource(R.drawable.reading);
				mViewHolder.desc.setText("学习");
				break;
			case 8:
				mViewHolder.mImageView.setImageResource(R.drawable.bodyhealth);
				mViewHolder.desc.setText("卫生");
				break;
			case 9:
				mViewHolder.mImageView.setImageResource(R.drawable.sleeping);
				mViewHolder.desc.setText("睡眠");
				break;
		}

		// value is parsed the same way. A value of 1 to 3 makes that many stars visible, counting
		// from star1. Any other value shows no star. All stars are hidden first, then shown as needed.
		mViewHolder.star1.setVisibility(View.INVISIBLE);
		mViewHolder.star2.setVisibility(View.INVISIBLE);
		mViewHolder.star3.setVisibility(View.INVISIBLE);
		switch (Integer.valueOf(image.value)) {
			case 1:
				mViewHolder.star1.setVisibility(View.VISIBLE);
				break;
			case 2:
				mViewHolder.star1.setVisibility(View.VISIBLE);
				mViewHolder.star2.setVisibility(View.VISIBLE);
				break;
			case 3:
				mViewHolder.star1.setVisibility(View.VISIBLE);
				mViewHolder.star2.setVisibility(View.VISIBLE);
				mViewHolder.star3.setVisibility(View.VISIBLE);
				break;
		}

		return convertView;
	}

	class ViewHolder {
		ImageView mImageView;
		TextView desc;
		ImageView star1;
		ImageView star2;
		ImageView star3;
	}

}
