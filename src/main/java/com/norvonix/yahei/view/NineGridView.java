/*
 * setAdapter copies the addresses into mUrls, dropping null and empty ones and keeping at most
 * nine, then adds one ImageView per address. Each ImageView shows a placeholder until the loader
 * fills it. onMeasure and onLayout place them as square cells. A tap starts ImagePagerActivity by
 * class name with all addresses, the tapped index and the download flag.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;

import java.util.ArrayList;

/**
 * Up to nine pictures in a square grid: three columns, two when there are four. Tapping one opens
 * the picture pager on it with the larger pictures ("/s/" paths turned back into "/b/"), offering
 * download when setNeedDownload(true) was given.
 */
public class NineGridView extends ViewGroup {

	private static final int MAX_COUNT = 9;

	private final ArrayList<String> mUrls = new ArrayList<String>();
	private boolean mNeedDownload;
	/**
	 * Four density-independent pixels in pixels, used between cells both across and down.
	 */
	private final int mGap;

	public NineGridView(Context context) {
		this(context, null);
	}

	public NineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	public void setNeedDownload(boolean needDownload) {
		mNeedDownload = needDownload;
	}

	/** Shows the given picture urls, at most nine; empty entries are left out. */
	public void setAdapter(ArrayList<String> urls) {
		mUrls.clear();
		for (String url : urls) {
			// The limit is checked for each entry: twelve valid addresses keep the first nine.
			if (url != null && url.length() > 0 && mUrls.size() < MAX_COUNT) {
				mUrls.add(url);
			}
		}
		removeAllViews();
		for (int i = 0; i < mUrls.size(); i++) {
			final int index = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.default_img);
			ImageLoader.getInstance().displayImage(mUrls.get(i), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openPager(index);
				}
			});
			addView(image);
		}
		requestLayout();
	}

	private void openPager(int index) {
		ArrayList<String> big = new ArrayList<String>();
		for (String url : mUrls) {
			// Every "/s/" in an address is changed, not only the first one.
			big.add(url.replace("/s/", "/b/"));
		}
		Intent intent = new Intent();
		intent.setClassName(getContext(), "com.norvonix.yahei.activity.ImagePagerActivity");
		intent.putExtra("images", big);
		intent.putExtra("index", index);
		intent.putExtra("need_download", mNeedDownload);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(getContext() instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	private int columns() {
		// Exactly four pictures give a 2x2 grid; any other count uses three columns.
		return getChildCount() == 4 ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		if (count == 0) {
			setMeasuredDimension(width, 0);
			return;
		}
		int cols = columns();
		// The cell is always a third of the inner width minus two gaps, even with two columns, so
		// a 2x2 grid leaves the third column empty. For example, width 300, no padding and gap 8
		// give (300 - 16) / 3 = 94.
		int cell = (width - getPaddingLeft() - getPaddingRight() - mGap * 2) / 3;
		// Rounds up: five pictures in three columns need two rows.
		int rows = (count + cols - 1) / cols;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Height is the rows plus the gaps between them: two rows of 94 with gap 8 give 196 plus
		// padding.
		setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + rows * cell + (rows - 1) * mGap);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cell = child.getMeasuredWidth();
			// Cell i goes to column i % cols and row i / cols: with three columns, i = 4 lands in
			// column 1, row 1.
			int left = getPaddingLeft() + (i % cols) * (cell + mGap);
			int top = getPaddingTop() + (i / cols) * (cell + mGap);
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
