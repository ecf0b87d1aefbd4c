/*
 * Supplies the headmaster's hub tab. The base fragment shows the menu_me title and the grid from
 * NineButtonModel.getManagerButton, and on each tap passes the button's tag to getIntent.
 * getIntent returns the screen to open for that tag, or null to leave the tap without effect.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

/**
 * 主页 我的 (headmaster): the headmaster's grid of school screens and reports.
 */
public class MainManaMeActivity extends MainNineBtnFragment {

	@Override
	protected int getTitle() {
		return R.string.menu_me;
	}

	@Override
	protected List<NineButtonModel> getButtons(Context context) {
		return NineButtonModel.getManagerButton(context);
	}

	@Override
	protected Intent getIntent(Context context, String tag) {
		// Each call builds a fresh intent, so extras put for one tag never carry over to another.
		// A null tag would make the string switch throw NullPointerException.
		Intent intent = new Intent();
		switch (tag) {
			case "teacher_attendance":
				return intent.setClass(context, ActivityTeacherAttendance.class);
			case "attendance_report":
				return intent.setClass(context, ListAttendenceReportActivity.class);
			case "classroom":
				return intent.setClass(context, ListClassroomActivity.class);
			case "comments_report":
				return intent.setClass(context, ListTeacherCommentsReportActivity.class);
			case "contacts":
				return intent.setClass(context, ListTeacherMeConnectActivity.class);
			case "schoolout":
				return intent.setClass(context, ListSchoolOutActivity.class);
			case "mailbox":
				intent.putExtra("role", 1);
				return intent.setClass(context, ListManagerMailActivity.class);
			case "staff":
				return intent.setClass(context, ListStaffinfoActivity.class);
			case "staff_manage":
				// The school's staff (1014); "manage" shows the 人员统计 button.
				intent.putExtra("role", 1014);
				intent.putExtra("page", "manage");
				return intent.setClass(context, ListConnetctTeacherActivity.class);
			// A tag with no screen here, such as an unknown one, gives null, and the base fragment
			// then starts nothing.
			default:
				return null;
		}
	}
}
