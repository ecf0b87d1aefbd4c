/*
 * builder() must run first. It makes a white vertical layout holding an item column and a gray
 * cancel row, inside a title-less Dialog pinned to the bottom at full width. Items added later go
 * into the column above cancel. Each item is numbered by how many items already exist when it is
 * added.
 */
package com.norvonix.yahei.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action sheet at the bottom of the screen: one row per added item and a cancel row. Tapping an
 * item closes the sheet and calls its listener with the item's 1-based position.
 */
public class DialogIosSheet {

	private final Context context;
	private Dialog dialog;
	private LinearLayout items;

	public enum SheetItemColor {
		/**
		 * The default item colour, used when addSheetItem gets null.
		 */
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/**
		 * which is 1-based: the first added item reports 1.
		 */
		void onClick(int which);
	}

	public DialogIosSheet(Context context) {
		this.context = context;
	}

	public DialogIosSheet builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		root.addView(items);
		// The cancel row only closes the sheet and reports no position.
		TextView cancel = newRow("取消", Color.GRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// Gravity and layout are set on the dialog's window so the sheet sits at the bottom edge
		// and spans the full width.
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView newRow(String text, int color) {
		TextView row = new TextView(context);
		// Fourteen density-independent pixels turned into pixels on every side of each row.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(18);
		row.setTextColor(color);
		row.setText(text);
		return row;
	}

	public DialogIosSheet setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogIosSheet setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public DialogIosSheet addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The position is fixed when the item is added: with two items already present, this one
		// reports 3.
		final int which = items.getChildCount() + 1;
		TextView row = newRow(strItem, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs, so it is already closing when
				// the listener acts.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		items.addView(row);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
