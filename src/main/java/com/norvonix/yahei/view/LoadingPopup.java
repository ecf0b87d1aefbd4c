/*
 * create() must run before showing. It makes a wrap-sized, transparent, non-focusable popup whose
 * content is one centred spinner. showFromCenter then anchors the popup to the activity's decor
 * view at the centre of the screen.
 */
package com.norvonix.yahei.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Spinner shown in a popup over the middle of the activity's window until dismissed.
 */
public class LoadingPopup extends PopupWindow {

	private final Context mContext;

	public LoadingPopup(Context context) {
		super(context);
		mContext = context;
	}

	public LoadingPopup create() {
		LinearLayout content = new LinearLayout(mContext);
		content.setGravity(Gravity.CENTER);
		content.addView(new ProgressBar(mContext));
		setContentView(content);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Without focus the popup does not take key input, so the window underneath keeps it.
		setFocusable(false);
		return this;
	}

	public void showFromCenter() {
		// The stored context is cast to Activity, so a popup created with any other context throws
		// ClassCastException here.
		showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
