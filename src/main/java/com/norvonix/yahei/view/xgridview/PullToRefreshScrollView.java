/*
 * Supplies a plain ScrollView as the pullable view. It treats the view as at the top at scroll 0,
 * and at the end once the scroll reaches the child's height minus the view's own.
 */
package com.norvonix.yahei.view.xgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView, holding the child given in XML, that can be pulled at both ends.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scroll = getRefreshableView();
		// A 1000px child in a 400px view is at the end from scroll 600. With no child, the end
		// check passes.
		return scroll.getChildCount() == 0
				|| scroll.getScrollY() >= scroll.getChildAt(0).getHeight() - scroll.getHeight();
	}
}
