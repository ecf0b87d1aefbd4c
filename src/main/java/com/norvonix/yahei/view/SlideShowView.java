/*
 * Keeps a ViewPager of pictures and a row of dots stacked in one frame. beginPicScrooll copies the
 * items, builds one dot per item and a fresh adapter, then starts mNext, which advances the pager
 * every INTERVAL_MS and reposts itself. The page-change listener keeps the dots in step whether
 * the pager moved by timer or by swipe. Detaching from the window drops the pending mNext.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.model.AdvertiseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of advertisement pictures that turns to the next one every few seconds, with a dot per
 * picture marking the one shown. Tapping a picture with a link opens the link.
 */
public class SlideShowView extends FrameLayout {

	private static final long INTERVAL_MS = 4000;

	private final List<AdvertiseItem> mItems = new ArrayList<AdvertiseItem>();
	private final ViewPager mPager;
	private final LinearLayout mDots;

	/**
	 * Reposts itself every time, so it keeps running until removeCallbacks; with zero or one item
	 * it only waits. The modulo wraps the last page back to the first: with 3 items, page 2 goes
	 * to (2+1)%3 = 0.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mItems.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mItems.size());
			}
			postDelayed(this, INTERVAL_MS);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		// Added after the pager, so the dots draw on top of the pictures, pinned to the bottom
		// centre.
		addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	/** Shows the given pictures from the first one on and starts turning them. */
	public void beginPicScrooll(List<AdvertiseItem> items) {
		mItems.clear();
		// The adapter reads mItems, so later changes to the caller's list are not seen until the
		// next call.
		mItems.addAll(items);
		mDots.removeAllViews();
		// Dot side is 8dp in pixels, 16 at density 2. Each dot gets half that as its side margins
		// and a full size above and below.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mItems.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.dot_new);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			mDots.addView(dot, lp);
		}
		// A new adapter on each call makes the pager rebuild its pages from mItems.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new ImageView that ImageLoader fills from item.pic. The same view
				// is returned as the page key, which is why isViewFromObject compares identity.
				final AdvertiseItem item = mItems.get(position);
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(item.pic, image);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap does nothing when the link is null or empty. NEW_TASK lets the
						// intent start from a context that may not be an activity.
						if (!TextUtils.isEmpty(item.link)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the first dot directly. Removing mNext before reposting keeps a second call from
		// running two timers at once.
		markDot(0);
		removeCallbacks(mNext);
		postDelayed(mNext, INTERVAL_MS);
	}

	private void markDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// The shown page's dot gets full opacity and every other dot 0.4.
			mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
