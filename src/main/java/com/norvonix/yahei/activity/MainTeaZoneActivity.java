/*
 * Supplies the shared 园地 tab from the getSchoolButton list. Its three tags open the community, the
 * space list and the baby-care list.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

/**
 * 主页 园地 (headmaster and teacher): the teachers' community and the shared pages.
 */
public class MainTeaZoneActivity extends MainNineBtnFragment {

	@Override
	protected int getTitle() {
		return R.string.menu_teacher;
	}

	@Override
	protected List<NineButtonModel> getButtons(Context context) {
		return NineButtonModel.getSchoolButton(context);
	}

	@Override
	protected Intent getIntent(Context context, String tag) {
		Intent intent = new Intent();
		switch (tag) {
			case "community":
				return intent.setClass(context, TeacherCommunityActivity.class);
			case "teacher_space":
				// ListSpaceActivity gets type 2 here. This tab passes no other extras.
				intent.putExtra("type", 2);
				return intent.setClass(context, ListSpaceActivity.class);
			case "baby_care":
				return intent.setClass(context, ListBabyCareActivity.class);
			// Any other tag returns null, so the tap opens nothing.
			default:
				return null;
		}
	}
}
