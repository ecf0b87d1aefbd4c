/*
 * Adds a header whose height grows as the first row is dragged down, and a footer shown only while
 * load-more is on. mEnablePullRefresh, mEnablePullLoad, mPullRefreshing and mPullLoading decide
 * which gestures act. Releasing with the header at least mHeaderReadyHeight tall calls onRefresh
 * and holds the header at that height. A tap on the footer, or a stop at the list end, calls
 * onLoadMore. The list registers itself as its own scroll listener and forwards to any listener
 * set from outside.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows,
 * either when tapped or when the list is scrolled to its end. The listener is told once per pull
 * or load; stopRefresh and stopLoadMore end the shown state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Pull distance is divided by this, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * 60dp in pixels: the header height that arms a refresh and is kept while refreshing; the
	 * footer uses two thirds of it.
	 */
	private int mHeaderReadyHeight;
	/**
	 * -1 means no y has been recorded for the current gesture.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls the superclass directly, since the overridden setOnScrollListener only stores an
		// outside listener; without this call the end-of-list check would never run.
		super.setOnScrollListener(this);
		mHeaderReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeaderView.addView(mHeaderProgress);
		mHeaderView.addView(mHeaderText);
		// The header starts at height 0, so it takes no room until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderText.setVisibility(View.GONE);
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText = new TextView(context);
		mFooterText.setText("查看更多");
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterText);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer starts hidden until a load-more listener turns it on.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** Shows the load-more footer, or hides it when there is nothing more to load. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer keeps 40dp when mHeaderReadyHeight is 60dp; at 0 it collapses but stays in
		// the list.
		mFooterView.setMinimumHeight(enable ? mHeaderReadyHeight * 2 / 3 : 0);
		if (enable) {
			mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
			mFooterText.setVisibility(View.VISIBLE);
			mFooterText.setText(mPullLoading ? "正在加载..." : "查看更多");
		} else {
			// Turning load-more off also forgets a load in progress, so a later enable shows the
			// idle label.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("查看更多");
	}

	/** Takes the load-more footer off the list; scrolling to the end still asks for more while load-more is on. */
	public void removeFooterView() {
		removeFooterView(mFooterView);
	}

	private void startLoadMore() {
		// Only one load runs at a time, none while a refresh runs, and none while load-more is
		// off.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void startRefresh() {
		// With no listener the pull is undone, instead of showing a refresh that nothing would
		// end.
		if (mListener == null) {
			setHeaderHeight(0);
			return;
		}
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		setHeaderHeight(mHeaderReadyHeight);
		mListener.onRefresh();
	}

	private void setHeaderHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so a long upward drag can't give a negative height. The label is hidden
		// whenever the header is collapsed.
		lp.height = Math.max(0, height);
		mHeaderText.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move without a recorded y starts from its own position, so its delta is 0.
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				int height = mHeaderView.getLayoutParams().height;
				// Resizes the header only when pull-refresh is on, no refresh is running, the
				// first row is showing, and the header is already open or the finger moves down. A
				// 90px downward move adds 90/1.8 = 50px. Consuming the move and selecting row 0
				// keeps the list from scrolling while the header changes.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (height > 0 || deltaY > 0)) {
					setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
					mHeaderText.setText(mHeaderView.getLayoutParams().height >= mHeaderReadyHeight ? "松开刷新数据" : "下拉刷新");
					setSelection(0);
					return true;
				}
				break;
			// Up, cancel and any other action end the gesture. A header opened to at least the
			// ready height starts a refresh; a shorter one collapses.
			default:
				mLastY = -1;
				if (!mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
					if (mEnablePullRefresh && mHeaderView.getLayoutParams().height >= mHeaderReadyHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is stored, not passed on, so this list stays the registered listener and
		// forwards each call.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer when it is
		// attached. The second test needs at least one data row, so an empty list never asks for
		// more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** Told when the header is pulled past its height and released, or when more rows are wanted. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
