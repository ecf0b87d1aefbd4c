package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norvonix.yahei.R;

/**
 * Class space list: the class entries (homework, teaching plan, class space, student files,
 * online video, with their new-item dots) sit in a header above the student rows.
 */
public class MainClassListView extends XListView {

	public MainClassListView(Context context) {
		super(context);
		init(context);
	}

	public MainClassListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.header_main_class, this, false), null, false);
	}
}
