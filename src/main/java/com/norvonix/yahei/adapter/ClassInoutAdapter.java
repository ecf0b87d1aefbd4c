/*
 * Shows students in rows of up to three. The caller supplies one inner list per row, and the
 * adapter holds the outer list by reference. Each slot shows the student's photo as its
 * background, or a default drawable when there is none, and the student's name below it. Tapping a
 * slot's image swaps its foreground between a selected and an unselected checkbox drawable, and
 * the slot's contentDescription, "enable" or "disable", records which one is shown. Every bind
 * resets the description of each filled slot to "disable" and clears the names and backgrounds of
 * all three slots before refilling them.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.StudentItem;

import java.util.List;

public class ClassInoutAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	/**
	 * The outer list has one entry per row; each inner list holds that row's students, and only
	 * the first three are shown.
	 */
	List<List<StudentItem>> studentist;
	int color = -1;

	public ClassInoutAdapter(Context context, List<List<StudentItem>> tabStudents) {
		this.context = context;
		this.studentist = tabStudents;
	}

	public void setTxtColor(int color) {

		this.color = color;
	}

	@Override
	public int getCount() {
		return studentist.size();
	}

	@Override
	public Object getItem(int position) {
		return studentist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast is unchecked; it depends on the constructor having been given lists of
		// StudentItem.
		List<StudentItem> studentItems = (List<StudentItem>) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_inout, null);
			holder = new ViewHolder();
			holder.head1 = (ImageView) convertView.findViewById(R.id.Image001);
			holder.head2 = (ImageView) convertView.findViewById(R.id.Image002);
			holder.head3 = (ImageView) convertView.findViewById(R.id.Image003);
			holder.name1 = (TextView) convertView.findViewById(R.id.text001);
			holder.name2 = (TextView) convertView.findViewById(R.id.text002);
			holder.name3 = (TextView) convertView.findViewById(R.id.text003);

			// Listeners toggle the images of this row, not of whichever row was bound last
			final ViewHolder rowHolder = holder;

			// The three listeners are created only when a row is inflated, so recycled rows keep
			// the listeners bound to their own holder.
			holder.head1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The contentDescription serves as the slot's checked state: "disable" means
					// unchecked, and any other value is treated as checked. A tap swaps both the
					// drawable and the marker.
					if (rowHolder.head1.getContentDescription().equals("disable")) {
						rowHolder.head1.setImageResource(R.drawable.checkbox_select);
						rowHolder.head1.setContentDescription("enable");
					} else {
						rowHolder.head1.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head1.setContentDescription("disable");
					}
				}
			});

			holder.head2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rowHolder.head2.getContentDescription().equals("disable")) {
						rowHolder.head2.setImageResource(R.drawable.checkbox_select);
						rowHolder.head2.setContentDescription("enable");
					} else {
						rowHolder.head2.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head2.setContentDescription("disable");
					}
				}
			});

			holder.head3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rowHolder.head3.getContentDescription().equals("disable")) {
						rowHolder.head3.setImageResource(R.drawable.checkbox_select);
						rowHolder.head3.setContentDescription("enable");
					} else {
						rowHolder.head3.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head3.setContentDescription("disable");
					}
				}
			});
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.layout_class_inout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (studentItems == null) {
			holder.name1.setText("");
			holder.name2.setText("");
			holder.name3.setText("");
		} else {
			// With fewer than three students, the unused slots are shown without a name or photo.
			holder.name1.setText("");
			holder.name2.setText("");
			holder.name3.setText("");
			holder.head1.setBackgroundResource(0);
			holder.head2.setBackgroundResource(0);
			holder.head3.setBackgroundResource(0);
			// The loop visits every student, but the switch handles only indexes 0 to 2, so a list
			// of five shows just the first three.
			for (int i = 0; i < studentItems.size(); i++) {
				StudentItem student = studentItems.get(i);
				BitmapDrawable bd;

				switch (i) {
				case 0:

					Bitmap bitmap = student.bitmap;
					// When a student has no bitmap, the slot falls back to the default_img
					// drawable.
					if (bitmap != null) {

						bd = new BitmapDrawable(bitmap);

						// The photo goes on the background, which leaves the image source free for
						// the check drawable that the tap listener sets.
						holder.head1.setBackgroundDrawable(bd);
					} else {
						holder.head1.setBackgroundResource(R.drawable.default_img);
					}
					// Since each bind resets the marker to "disable", the first tap after a bind
					// always switches the slot to the selected drawable.
					holder.head1.setContentDescription("disable");
					holder.name1.setText(student.student_name);
					break;
				case 1:

					Bitmap bitmap1 = student.bitmap;

					if (bitmap1 != null) {
						bd = new BitmapDrawable(bitmap1);
						holder.head2.setBackgroundDrawable(bd);
					} else {
						holder.head2.setBackgroundResource(R.drawable.default_img);
					}
					holder.head2.setContentDescription("disable");
					holder.name2.setText(student.student_name);
					break;
				case 2:

					Bitmap bitmap2 = student.bitmap;

					if (bitmap2 != null) {
						bd = new BitmapDrawable(bitmap2);
						holder.head3.setBackgroundDrawable(bd);
					} else {
						holder.head3.setBackgroundResource(R.drawable.default_img);
					}
					holder.head3.setContentDescription("disable");
					holder.name3.setText(student.student_name);
					break;
				default:
					break;
				}

			}

		}
		return convertView;
	}

	class ViewHolder {
		ImageView head1;
		ImageView head2;
		ImageView head3;
		TextView name1;
		TextView name2;
		TextView name3;
		RelativeLayout bg;
	}

}
