/*
 * Dialog built in code: a horizontal row holding a spinner and a padded message, with the title
 * removed. Touches outside never close it, and the cancelable argument alone decides whether the
 * back key can.
 */
package com.norvonix.yahei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small modal spinner with a message ("加载中..." when none is given). cancelable tells whether
 * the back key may close it.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, boolean cancelable) {
		this(context, "加载中...", cancelable);
	}

	public LoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sixteen density-independent pixels in pixels, used for the outer padding and the gap
		// before the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setPadding(pad, pad, pad, pad);
		root.setGravity(android.view.Gravity.CENTER_VERTICAL);
		root.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setText(message);
		root.addView(text);
		setContentView(root);
		setCancelable(cancelable);
		// Set to false whatever cancelable is, so a touch outside never closes the spinner.
		setCanceledOnTouchOutside(false);
	}
}
