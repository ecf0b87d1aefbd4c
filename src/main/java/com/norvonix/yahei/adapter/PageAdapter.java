package com.norvonix.yahei.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;

import java.util.ArrayList;

/**
 * One page per picture, fitted to the screen. Entries are web addresses or local file paths.
 */
public class PageAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> images;

	public PageAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page's id is its position and holds the zoomable R.id.image, which ImagePagerActivity
		// looks up to save the picture.
		View page = LayoutInflater.from(context).inflate(R.layout.item_pager_image, container, false);
		page.setId(position);
		ImageView image = (ImageView) page.findViewById(R.id.image);
		String path = images.get(position);
		ImageLoader.getInstance().displayImage(path != null && path.startsWith("/") ? "file://" + path : path, image);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
