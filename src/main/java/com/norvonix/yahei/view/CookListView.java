/*
 * A ListView with a fixed header and a footer that drives paged loading. When scrolling comes to
 * rest with the last item visible and the header scrolled away, it calls OnLoadMoreListener once
 * and shows a loading footer. The caller then answers with onLoadMoreComplete, which either
 * refreshes the adapter and re-arms loading, or shows an all-loaded message and leaves loading
 * disarmed. The view registers itself as its own scroll listener and forwards onScroll to whatever
 * listener the caller supplies.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvonix.yahei.R;

public class CookListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * the flag to scroll back,used for invoking life-cycle callback
	 */
	private static final int SCROLLBACK_HEADER = 0;


	/**
	 * computeScroll polls this decelerating scroller each frame while it is animating.
	 */
	private Scroller mScroller;

	private OnScrollListener mScrollListener;


	private OnRefreshListener mOnRefreshListener;

	private OnLoadMoreListener mOnLoadMoreListener;

	private CookListViewHeader mHeaderView;

	private LinearLayout mHeaderViewContent;

	/**
	 * Height of the header's content, captured once after the first layout pass.
	 */
	private int mHeaderViewHeight;

	private ProgressBar footerProgressBar;
	private LinearLayout footerView;
	private TextView footerTextview;
	/**
	 * Kept so onLoadMoreComplete can call notifyDataSetChanged. It is set only through the
	 * setAdapter(BaseAdapter) overload.
	 */
	private BaseAdapter mAdapter = null;

	private int mScrollBack;

	/**
	 * True from the moment onLoadMore fires until onLoadMoreComplete(true). While set, further
	 * load requests are blocked.
	 */
	private boolean mLoading = false;

	public LinearLayout.LayoutParams layoutParamsWW = null;

	public CookListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public CookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public CookListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);

		// init header view
		mHeaderView = new CookListViewHeader(context);
		mHeaderViewContent = (LinearLayout) mHeaderView.findViewById(R.id.detail_cooklistview_header);
		// Added in the constructor, before any adapter, so the header always sits at list position
		// 0.
		addHeaderView(mHeaderView);

		// init header height
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The height is 0 before layout, so it is read in the first global-layout
					// callback. The listener then removes itself so this runs only once.
					mHeaderViewHeight = mHeaderViewContent.getHeight();
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		updateHeaderHeight();

		layoutParamsWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//列表尾部布局
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerTextview = new TextView(context);
		footerTextview.setGravity(Gravity.CENTER_VERTICAL);
		// ARGB colour value. Text size is 15 in the default sp unit, and the height is 30 pixels.
		footerTextview.setTextColor(0xFFE96164);
		footerTextview.setTextSize(15);
		footerTextview.setHeight(30);
		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgressBar.setVisibility(View.GONE);
		footerView.addView(footerProgressBar, layoutParamsWW);
		footerView.addView(footerTextview, layoutParamsWW);
		footerTextview.setText("更多...");
		footerView.setVisibility(View.GONE);
		// isSelectable is false, so the footer is not clickable as a list item. It starts GONE and
		// appears only while loading.
		addFooterView(footerView, null, false);

	}

	public void setPullLoadEnable(boolean enable) {
	}


	public void setRefreshTime(String time) {
	}

	private void invokeOnScrolling() {
		// Only scroll listeners that also implement OnXScrollListener receive this notification.
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	private void updateHeaderHeight() {
			mHeaderView.setVisibility(VISIBLE);
			// setSelection(0) brings the list back to its first position, the header.
			setSelection(0); // scroll to top each time
		}

	@Override
	public void computeScroll() {
		// While the scroller is still animating, another frame is requested and the scroll
		// listener is notified.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
			} else {
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Overridden so a caller cannot displace this view as the real scroll listener. The
		// caller's listener is stored and receives forwarded onScroll calls.
		mScrollListener = l;
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				// A fling hides the footer.
				footerView.setVisibility(View.GONE);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Position 0 is the header, so no load starts while it is visible. With 10 data
				// rows, the count is 12 including header and footer. A load fires when scrolling
				// stops with the last visible index at 11 and the first visible index above 0.
				if (view.getFirstVisiblePosition() != 0) { //第一个条目，header view
					if (view.getLastVisiblePosition() == view.getCount() - 1) {//最后一个条目，加载更多
						// mLoading keeps a second idle event from issuing a duplicate request
						// before the first completes.
						if (mOnLoadMoreListener != null && !mLoading) {
							mLoading = true;
							footerProgressBar.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.VISIBLE);
							footerTextview.setText(" 加载中...");
							mOnLoadMoreListener.onLoadMore();
						}
					}
				}
				break;
		}
	}

	// 接口实现：监听listview滚动
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only onScroll is forwarded. Scroll-state changes are consumed by this view.
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}


	public void onLoadMoreComplete(boolean have) {
		if (have) {
			// When more data arrived, the adapter is refreshed, loading is re-armed and the footer
			// is hidden, reset for the next load. Otherwise mLoading stays true, so no further
			// loads fire, and the visible footer shows a done message without the spinner. The
			// first branch needs the adapter to have come through setAdapter(BaseAdapter).
			mAdapter.notifyDataSetChanged();
			mLoading = false;
			footerProgressBar.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			footerTextview.setText("加载中...");
		} else {   //已加载完全部数据
			footerProgressBar.setVisibility(View.GONE);
			footerTextview.setText("全部加载完成");
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		// Stores the adapter so onLoadMoreComplete can notify it of new data.
		this.mAdapter = adapter;
		super.setAdapter(mAdapter);
	}


}
