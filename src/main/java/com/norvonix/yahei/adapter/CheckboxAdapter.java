/*
 * Presents students as a single-choice checklist. The student data is fetched once from the
 * UserDataManager singleton, and each student's checked state is stored on its StudentItem through
 * setSelected, not in the adapter. The selection therefore persists in the shared data.
 * changeCheckState marks one student and clears the rest, then redraws the list, and getView
 * copies each student's state onto a checkbox that cannot be clicked directly.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class CheckboxAdapter extends BaseAdapter {

	private Context mContext;
	private List<Boolean> checkStateList = new ArrayList<Boolean>();
	private StudentListData studentList;

	public CheckboxAdapter(Context mContext) {
		this.mContext = mContext;
		studentList = UserDataManager.getInstance().getStudentListData();
	}

	/**
	 * For example, with 3 students and position 1, items 0 and 2 are cleared and item 1 is set. A
	 * position outside 0..count-1 matches no index, so every student is cleared.
	 */
	public void changeCheckState(int position) {
		for (int i = 0; i < studentList.getCount(); i++) {
			if (position != i) {
				studentList.getItem(i).setSelected(false);
			}
			if (position == i) {
				studentList.getItem(position).setSelected(true);
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return studentList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return studentList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		StudentItem student = studentList.getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.item_checkbox, null);
			holder.ckBox = (SmoothCheckBox) convertView.findViewById(R.id.item_checkbox);
			holder.stuName = (TextView) convertView.findViewById(R.id.tv_item_text);
			// The box cannot toggle itself; its state changes only when changeCheckState updates
			// the model and the row is bound again.
			holder.ckBox.setClickable(false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null student clears both the name and the check mark, so a recycled row shows none of
		// its old values.
		if (student == null) {
			holder.stuName.setText("");
			holder.ckBox.setChecked(false);
		} else {
			holder.stuName.setText(student.student_name);
			holder.ckBox.setChecked(student.isSelected);
		}

		return convertView;
	}

	class ViewHolder {
		SmoothCheckBox ckBox;
		TextView stuName;
	}
}
