package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshListView that measures itself tall enough for every row, so it can sit inside a
 * ScrollView that does the scrolling.
 */
public class NoScrollPullRefreshListView extends PullToRefreshListView {

	public NoScrollPullRefreshListView(Context context) {
		super(context);
	}

	public NoScrollPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
