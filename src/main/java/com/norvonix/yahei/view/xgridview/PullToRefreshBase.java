/*
 * Lays out a header label, the view T from createRefreshableView and a footer label in one
 * vertical column. onInterceptTouchEvent watches drags and takes over the gesture once it passes
 * the touch slop in a direction where T reports itself ready. onTouchEvent then updates the label
 * and, on a release past mPullDistance, sets mRefreshing and calls the matching listener method.
 * While mRefreshing is set, touches pass through to T until onRefreshComplete clears it and hides
 * both labels.
 */
package com.norvonix.yahei.view.xgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view T. Dragging down while T is at its top, or up while T is at its end, past
 * a set distance calls OnRefreshListener2 once; the label stays shown until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListener2<T> mOnRefreshListener;
	private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
	private CharSequence mLastUpdatedLabel = "";
	private final int mTouchSlop;
	private final int mPullDistance;
	private float mDownY;
	/** 1 pulling down, -1 pulling up, 0 none. */
	private int mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels. The labels use a quarter of it as vertical padding, so it is computed
		// before they are made.
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = newLabel(context);
		mFooter = newLabel(context);
		// Called from this constructor, before subclass fields are set, so an implementation must
		// work without them.
		mRefreshableView = createRefreshableView(context, attrs);
		// super.addView bypasses the override below, which would otherwise put the labels inside
		// T.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives T all the space the labels leave.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, mPullDistance / 4, 0, mPullDistance / 4);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mProxy;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = 0;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No pull is tracked while a refresh runs or when there is no listener, so T keeps the
		// whole gesture.
		if (mRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// A drag must exceed the touch slop before it counts. When T is ready at both
				// ends, a downward drag is checked first.
				if (dy > mTouchSlop && isReadyForPullStart()) {
					mPulling = 1;
				} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
					mPulling = -1;
				}
				// Once a direction is set, intercepting sends the rest of the gesture to
				// onTouchEvent.
				return mPulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == 0 || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		// Multiplying by the direction makes an upward pull positive. With mPullDistance 120px, a
		// pull up from y 500 to 360 gives -140 * -1 = 140, which counts as far.
		boolean far = (ev.getY() - mDownY) * mPulling >= mPullDistance;
		TextView label = mPulling > 0 ? mHeader : mFooter;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				label.setVisibility(View.VISIBLE);
				label.setText(far ? "松开刷新" : (mPulling > 0 ? "下拉刷新" : "上拉加载更多"));
				return true;
			case MotionEvent.ACTION_UP:
				if (far) {
					mRefreshing = true;
					// The last-updated text is added on a second line only when one was set.
					label.setText(mLastUpdatedLabel.length() == 0 ? "正在加载..." : "正在加载...\n" + mLastUpdatedLabel);
					if (mPulling > 0) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				} else {
					// A release short of the distance, or a cancel, hides the labels and clears
					// the pull.
					onRefreshComplete();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				return true;
		}
		return true;
	}

	/** Text shown under the loading label. */
	public class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			// Null becomes empty, so the length check in onTouchEvent needs no null test.
			mLastUpdatedLabel = label == null ? "" : label;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
