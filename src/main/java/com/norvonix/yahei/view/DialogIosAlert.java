/*
 * Views are built in code. builder() creates a vertical layout of title, message and button row
 * inside a title-less Dialog. builder() must run before any setter or show, because those use the
 * views and dialog it creates. The title and message stay hidden until they are set, and the
 * buttons share the row width.
 */
package com.norvonix.yahei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centered alert with a title, a message and up to two buttons. Set it up through builder() and
 * the chained setters, then show(). A button runs its listener and closes the dialog.
 */
public class DialogIosAlert {

	private final Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private LinearLayout buttons;

	public DialogIosAlert(Context context) {
		this.context = context;
	}

	public DialogIosAlert builder() {
		// Sixteen density-independent pixels turned into pixels; for example, density 2 gives 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The bottom padding is half the others, because the button row already adds its own
		// height.
		root.setPadding(pad, pad, pad, pad / 2);
		txtTitle = new TextView(context);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(18);
		txtTitle.setVisibility(View.GONE);
		txtMsg = new TextView(context);
		txtMsg.setGravity(Gravity.CENTER);
		txtMsg.setPadding(0, pad / 2, 0, pad / 2);
		txtMsg.setVisibility(View.GONE);
		buttons = new LinearLayout(context);
		root.addView(txtTitle);
		root.addView(txtMsg);
		root.addView(buttons);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		return this;
	}

	public DialogIosAlert setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogIosAlert setMsg(String msg) {
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogIosAlert setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogIosAlert setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** The negative button sits on the left. */
	public DialogIosAlert setNegativeButton(String text, View.OnClickListener listener) {
		// Index 0 puts this button before any positive button that was already added, whichever
		// setter is called first.
		addButton(text, listener, 0);
		return this;
	}

	public DialogIosAlert setPositiveButton(String text, View.OnClickListener listener) {
		// Appended after the existing buttons.
		addButton(text, listener, buttons.getChildCount());
		return this;
	}

	private void addButton(String text, final View.OnClickListener listener, int index) {
		Button button = new Button(context);
		button.setText(text);
		// The caller's listener runs first and the dialog closes afterwards. A null listener
		// simply closes the dialog.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		// Width 0 with weight 1 splits the row evenly; for example, two buttons get half each.
		buttons.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void show() {
		dialog.show();
	}
}
