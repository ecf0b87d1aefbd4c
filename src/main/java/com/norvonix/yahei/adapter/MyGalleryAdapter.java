/*
 * Backs the picture viewer's gallery, inflating item_gallery_image per picture and loading each
 * ImageDetail's url into it with ImageLoader. setArray swaps the whole list and refreshes the
 * view.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.model.ImageDetail;
import com.norvonix.yahei.view.MyImageView;

import java.util.ArrayList;

/**
 * Full-screen pages of the picture viewer, one zoomable R.id.my_imageview per picture.
 */
public class MyGalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageDetail> array = new ArrayList<ImageDetail>();

	public MyGalleryAdapter(Context context) {
		this.context = context;
	}

	public void setArray(ArrayList<ImageDetail> array) {
		// A null list becomes an empty one, so getCount reports 0 instead of throwing.
		this.array = array == null ? new ArrayList<ImageDetail>() : array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_gallery_image, parent, false);
		}
		MyImageView image = (MyImageView) view.findViewById(R.id.my_imageview);
		// The placeholder is set before loading so a recycled page does not show the previous
		// picture while the new one is fetched.
		image.setImageResource(R.drawable.default_img);
		ImageLoader.getInstance().displayImage(array.get(position).url, image);
		return view;
	}
}
