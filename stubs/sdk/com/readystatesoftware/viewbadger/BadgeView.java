package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the view badger library's BadgeView (com.readystatesoftware.viewbadger, not served
 * by any registry): a small working replacement. The badge is white text on a red rounded
 * background; show() puts the target view in a frame, keeping its place and size, and lays the
 * badge over the target's top right corner,
 * in place of an earlier badge of the same target.
 */
public class BadgeView extends TextView {
	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setPadding(8, 0, 8, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(20);
		setBackground(bg);
		setVisibility(GONE);
	}

	public void show() {
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			FrameLayout frame;
			if (parent.getTag() == BadgeView.class) {
				// a frame of an earlier badge: this badge takes its place
				frame = (FrameLayout) parent;
				for (int i = frame.getChildCount() - 1; i >= 0; i--) {
					if (frame.getChildAt(i) instanceof BadgeView) {
						frame.removeViewAt(i);
					}
				}
			} else {
				int index = parent.indexOfChild(target);
				ViewGroup.LayoutParams lp = target.getLayoutParams();
				parent.removeView(target);
				frame = new FrameLayout(getContext());
				frame.setTag(BadgeView.class);
				parent.addView(frame, index, lp);
				frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
			frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(VISIBLE);
	}
}
