/*
 * Backs a class picker, showing each ClassItem's class_name in an item_switch row. It reads the
 * caller's list directly, so a null list fails on getCount.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.ClassItem;

import java.util.List;

/**
 * One row per class the user can switch to, showing the class name.
 */
public class SwitchClassAdapter extends BaseAdapter {
	private Context context;
	private List<ClassItem> classes;

	public SwitchClassAdapter(Context context, List<ClassItem> classes) {
		this.context = context;
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The row layout is item_switch, which SwitchStudentAdapter uses too; only the name field
		// is filled.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);
		}
		((TextView) view.findViewById(R.id.switch_item_name)).setText(classes.get(position).class_name);
		return view;
	}
}
