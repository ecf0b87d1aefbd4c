/*
 * Header row that inflates R.layout.cooklistview_header and attaches the inflated content to
 * itself as its children.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvonix.yahei.R;

/**
 * Header row of CookListView; its content is R.id.detail_cooklistview_header.
 */
public class CookListViewHeader extends LinearLayout {

	public CookListViewHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cooklistview_header, this, true);
	}
}
