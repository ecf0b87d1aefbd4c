/*
 * Supplies a GridView built from the wrapper's XML attributes as the pullable view. It decides
 * from the first and last visible children whether the grid sits at either end, and passes the
 * adapter and click listener straight to the grid.
 */
package com.norvonix.yahei.view.xgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView, taking the grid attributes given in XML, that can be pulled at both ends.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		// The attrs also carry the wrapper's id; clearing it leaves only the wrapper with that id.
		grid.setId(View.NO_ID);
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		// An empty grid counts as ready. Otherwise row 0 must be shown, with its top not above the
		// top padding.
		return grid.getChildCount() == 0
				|| (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		int count = grid.getChildCount();
		// The last item must be shown, with its bottom not below the bottom padding.
		return count == 0 || (grid.getLastVisiblePosition() == grid.getCount() - 1
				&& grid.getChildAt(count - 1).getBottom() <= grid.getHeight() - grid.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
