/*
 * Dialog with no title whose only content is a ListView of the given strings, one
 * simple_list_item_1 row each; touching outside closes it.
 */
package com.norvonix.yahei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog listing the given entries; a tap goes to the caller's item listener.
 */
public class CustomListDialog extends Dialog {

	public CustomListDialog(Context context, AdapterView.OnItemClickListener listener, String[] items) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// A tap only reaches the listener and does not close the dialog, so the caller has to
		// dismiss it when needed.
		list.setOnItemClickListener(listener);
		setContentView(list);
		setCanceledOnTouchOutside(true);
	}
}
