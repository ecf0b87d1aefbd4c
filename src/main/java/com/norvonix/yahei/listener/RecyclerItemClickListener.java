/*
 * Turns single taps on a RecyclerView into item clicks: each intercepted touch goes to a gesture
 * detector, and when that detector reports a tap-up over a child, the child and its adapter
 * position go to the listener and the touch is consumed.
 */
package com.norvonix.yahei.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView的单击监听：点击到的子项和其位置交给OnItemClickListener
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	private OnItemClickListener mListener;
	private GestureDetector mGestureDetector;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Returning true only here makes the detector report true for the finger
						// lifting after a tap, but not for downs, scrolls or flings.
						return true;
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		// The search returns null for touches between or outside children, so such taps pass
		// through unclaimed.
		View child = view.findChildViewUnder(e.getX(), e.getY());
		if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
			mListener.onItemClick(child, view.getChildAdapterPosition(child));
			return true;
		}
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
