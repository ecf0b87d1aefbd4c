package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView driven by two separate listeners: pulling the header down calls OnRefreshListener and
 * reaching the footer calls OnLoadMoreListener. onLoadMoreComplete(false) tells that all rows are
 * loaded and turns the footer off.
 */
public class PullToRefreshListView extends XListView implements XListView.IXListViewListener {

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		setXListViewListener(this);
		setPullRefreshEnable(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setXListViewListener(this);
		setPullRefreshEnable(false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
		setPullRefreshEnable(l != null);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
		setPullLoadEnable(l != null);
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	/** have: the load brought rows, so more may follow; otherwise everything is loaded. */
	public void onLoadMoreComplete(boolean have) {
		stopLoadMore();
		setPullLoadEnable(have && mOnLoadMoreListener != null);
	}

	@Override
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
