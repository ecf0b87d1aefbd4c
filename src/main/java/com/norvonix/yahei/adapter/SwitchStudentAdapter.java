/*
 * Backs a child picker, showing each StudentItem's student_name in an item_switch row. It reads
 * the caller's list directly, so a null list fails on getCount.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.StudentItem;

import java.util.List;

/**
 * One row per child the user can switch to, showing the child's name.
 */
public class SwitchStudentAdapter extends BaseAdapter {
	private Context context;
	private List<StudentItem> students;

	public SwitchStudentAdapter(Context context, List<StudentItem> students) {
		this.context = context;
		this.students = students;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps its layout and only has its name text replaced.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_switch, parent, false);
		}
		((TextView) view.findViewById(R.id.switch_item_name)).setText(students.get(position).student_name);
		return view;
	}
}
