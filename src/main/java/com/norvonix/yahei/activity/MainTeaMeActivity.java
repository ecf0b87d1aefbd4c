/*
 * Supplies the teacher's hub tab. It uses the getTeacherButton list and maps each button tag to a
 * class screen, adding an extra for the score and works screens.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

/**
 * 主页 我的 (teacher): the teacher's grid of class screens.
 */
public class MainTeaMeActivity extends MainNineBtnFragment {

	@Override
	protected int getTitle() {
		return R.string.menu_me;
	}

	@Override
	protected List<NineButtonModel> getButtons(Context context) {
		return NineButtonModel.getTeacherButton(context);
	}

	@Override
	protected Intent getIntent(Context context, String tag) {
		Intent intent = new Intent();
		switch (tag) {
			case "absence":
				return intent.setClass(context, ListAbsenceActivity.class);
			case "inout":
				return intent.setClass(context, ListInActivity.class);
			case "comments":
				return intent.setClass(context, ListStudentCommentsActivity.class);
			case "score":
				// The score list gets role 2, while the headmaster tab's mailbox sends role 1
				// under the same extra name.
				intent.putExtra("role", 2);
				return intent.setClass(context, ListScoreActivity.class);
			case "babyworks":
				// Back from the works list returns to this tab.
				intent.putExtra("isBackTeacherMe", true);
				return intent.setClass(context, ListBabyWorksActivity.class);
			case "contacts":
				return intent.setClass(context, ListTeacherMeConnectActivity.class);
			case "schoolout":
				return intent.setClass(context, ListSchoolOutActivity.class);
			case "outpoint":
				return intent.setClass(context, OutNewPointActivity.class);
			// Photo selection and photo taking open separate screens from two separate tags.
			case "photo_select":
				return intent.setClass(context, DetailPhotoSelectActivity.class);
			case "photo_take":
				return intent.setClass(context, DetailTakePhotoActivity.class);
			// An unlisted tag returns null, and the base fragment then ignores the tap.
			default:
				return null;
		}
	}
}
