/*
 * The adapter supplies row views, and fill rebuilds the children around mCurrentItem each time the
 * item, the adapter or its data changes. Touch events turn vertical drag distance into whole-item
 * steps for setCurrentItem. setCurrentItem clamps the index and tells the changed listeners. A tap
 * without a drag reads the index stored in the touched row's tag.
 */
package com.norvonix.yahei.activity.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the current item of a WheelViewAdapter in the middle with its neighbours
 * above and below. Dragging up or down turns the wheel one item per item height; a tap on a
 * neighbour reports it as clicked. Changes, clicks and the start and end of a drag go to the
 * registered listeners.
 */
public class WheelView extends LinearLayout {

	/**
	 * Because VISIBLE_ITEMS / 2 is 1, fill builds the rows for mCurrentItem - 1, mCurrentItem and
	 * mCurrentItem + 1.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickedListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();
	private float mLastY;
	private float mDownY;
	private boolean mScrolling;

	/**
	 * Rebuilds the rows whenever the adapter reports a data change, keeping mCurrentItem as it is.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter is unregistered first so its later changes no longer refill this wheel.
		// Resetting to item 0 does not notify the changed listeners.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentItem = 0;
		fill();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped to the adapter's range. With 10 items, 12 becomes 9 and -3 becomes
		// 0. The listeners hear only of a real change, and only after the rows are rebuilt.
		index = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			fill();
			for (OnWheelChangedListener l : mChangedListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener l) {
		mChangedListeners.add(l);
	}

	public void addClickingListener(OnWheelClickedListener l) {
		mClickedListeners.add(l);
	}

	public void addScrollingListener(OnWheelScrollListener l) {
		mScrollListeners.add(l);
	}

	private void fill() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
			// Positions outside the adapter get the empty item, so the current item stays in the
			// middle row. For item 0, the rows are empty, 0 and 1. A null view is skipped and
			// leaves fewer rows.
			View item = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i, null, this)
					: mAdapter.getEmptyItem(null, this);
			if (item == null) {
				continue;
			}
			item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			// The tag holds the adapter position, which the tap handling reads back; placeholder
			// rows carry an out-of-range position.
			item.setTag(i);
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || getChildCount() == 0) {
			return false;
		}
		// The row height is the view height split evenly over the rows, so 300 px over 3 rows
		// gives 100. The floor of 1 keeps the divisions below from dividing by zero.
		int itemHeight = Math.max(1, getHeight() / getChildCount());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - mLastY;
				if (Math.abs(dy) >= itemHeight) {
					if (!mScrolling) {
						mScrolling = true;
						for (OnWheelScrollListener l : mScrollListeners) {
							l.onScrollingStarted(this);
						}
					}
					// With a row height of 100, a 250 px drag down gives 2 steps. mLastY moves by
					// 200, keeping the 50 px remainder, and the item drops by 2. A drag up of 250
					// px truncates to -2.
					int steps = (int) (dy / itemHeight);
					mLastY += steps * itemHeight;
					setCurrentItem(mCurrentItem - steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mScrolling) {
					mScrolling = false;
					for (OnWheelScrollListener l : mScrollListeners) {
						l.onScrollingFinished(this);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) < itemHeight / 2) {
					int row = Math.min(getChildCount() - 1, (int) (event.getY() / itemHeight));
					Object index = getChildAt(row).getTag();
					if (index instanceof Integer && (Integer) index >= 0 && (Integer) index < mAdapter.getItemsCount()) {
						for (OnWheelClickedListener l : mClickedListeners) {
							l.onItemClicked(this, (Integer) index);
						}
					}
				}
				return true;
		}
		// Other actions fall back to LinearLayout's handling.
		return super.onTouchEvent(event);
	}
}
