/*
 * Supplies the parent's hub tab. It has the same title as the staff tabs, a button list from
 * getStudentButton, and a tag-to-screen map that sends no extras.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;

import com.norvonix.yahei.R;
import com.norvonix.yahei.TongLianMoney.TongLianUserInstructionsActivity;
import com.norvonix.yahei.model.NineButtonModel;

import java.util.List;

/**
 * 主页 宝宝 (parent): the parent's grid of the child's screens.
 */
public class MainStuMeActivity extends MainNineBtnFragment {

	@Override
	protected int getTitle() {
		return R.string.menu_me;
	}

	@Override
	protected List<NineButtonModel> getButtons(Context context) {
		return NineButtonModel.getStudentButton(context);
	}

	@Override
	protected Intent getIntent(Context context, String tag) {
		// Each tag maps only to a target class. Screens that need the child or class must find
		// them on their own, since nothing is passed here.
		Intent intent = new Intent();
		switch (tag) {
			case "card":
				return intent.setClass(context, ListCardActivity.class);
			case "inout":
				return intent.setClass(context, ListSingleStudentInoutActivity.class);
			case "growup":
				return intent.setClass(context, ListGrowupRecordActivity.class);
			case "comments":
				return intent.setClass(context, ListStudentCommentsActivity.class);
			case "instalment":
				return intent.setClass(context, TongLianUserInstructionsActivity.class);
			case "jd":
				return intent.setClass(context, NewJDIntrodutionActivity.class);
			// Any other tag returns null, so its button opens nothing.
			default:
				return null;
		}
	}
}
