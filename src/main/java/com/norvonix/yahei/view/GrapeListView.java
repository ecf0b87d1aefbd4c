package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of one day's timetable slots; it shows all its rows at full height inside the page's
 * ScrollView.
 */
public class GrapeListView extends ListViewForScrollView {

	public GrapeListView(Context context) {
		super(context);
	}

	public GrapeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
