/*
 * Both constructors register the list as its own scroll listener, so calling setOnScrollListener
 * from outside would replace the load-more check.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * School feed list: each time scrolling comes to rest on the last row, OnLoadMoreListener is asked
 * for the next page.
 */
public class MainSchoolListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener mOnLoadMoreListener;

	public MainSchoolListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public MainSchoolListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row visible: with 20 rows, a last visible
		// position of 19 triggers it. An empty list never fires. Stopping at the end again fires
		// again, so the listener has to ignore repeats while a page is still loading.
		if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
