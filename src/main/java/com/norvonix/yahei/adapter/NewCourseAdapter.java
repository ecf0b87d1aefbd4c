/*
 * Shows a list of NewCourseItem slots, each row with its time range and content, over the caller's
 * list, which it reads directly and does not copy. Tapping a row's delete button calls the
 * CourseDeleteConfirmListener with the row position, the button view and the item's belong value.
 * Changes the caller makes to the list appear after notifyDataSetChanged.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.CourseDeleteConfirmListener;
import com.norvonix.yahei.model.NewCourseItem;

import java.util.List;

/**
 * One day's timetable slots, "begin-end" and the lesson, over the caller's live list. The delete
 * button reports the row position and the slot's day to the listener.
 */
public class NewCourseAdapter extends BaseAdapter {
	private Context context;
	private List<NewCourseItem> items;
	private CourseDeleteConfirmListener listener;

	public NewCourseAdapter(Context context, List<NewCourseItem> items, CourseDeleteConfirmListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_newcourse, parent, false);
		}
		final NewCourseItem item = items.get(position);
		((TextView) view.findViewById(R.id.newcourse_time)).setText(item.beginTime + "-" + item.endTime);
		((TextView) view.findViewById(R.id.newcourse_content)).setText(item.content);
		// The click listener is set again on every bind because rows are recycled; the position
		// and item it captures are those of this bind.
		view.findViewById(R.id.newcourse_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the delete tap is ignored.
				if (listener != null) {
					listener.onConfirmClik(position, v, item.belong);
				}
			}
		});
		return view;
	}
}
