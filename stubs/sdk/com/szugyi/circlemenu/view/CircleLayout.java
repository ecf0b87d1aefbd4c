/*
 * Children stay fixed on the circle, the first at the top and the rest evenly spaced clockwise;
 * unlike the library's CircleLayout, which turns its items when they are dragged or flung, this
 * one never rotates.
 */
package com.szugyi.circlemenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the circle menu library's CircleLayout (com.szugyi.circlemenu, not served by any
 * registry): a small working replacement that lays its children out evenly on a circle, the
 * first at the top, and tells the OnItemClickListener which child was tapped.
 */
public class CircleLayout extends ViewGroup {
	private OnItemClickListener onItemClickListener;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int largest = 0;
		for (int i = 0; i < count; i++) {
			View c = getChildAt(i);
			largest = Math.max(largest, Math.max(c.getMeasuredWidth(), c.getMeasuredHeight()));
		}
		int radius = Math.max(0, Math.min(cx, cy) - largest / 2);
		for (int i = 0; i < count; i++) {
			View c = getChildAt(i);
			double angle = 2 * Math.PI * i / count - Math.PI / 2;
			int x = cx + (int) (radius * Math.cos(angle)) - c.getMeasuredWidth() / 2;
			int y = cy + (int) (radius * Math.sin(angle)) - c.getMeasuredHeight() / 2;
			c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
		}
	}
}
