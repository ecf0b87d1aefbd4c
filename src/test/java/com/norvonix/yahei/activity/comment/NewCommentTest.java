/*
 * Walks a teacher through writing one comment with rating tags for two children. It checks the
 * stored comments and the refreshed class and child lists, and checks that the single-child list
 * offers exactly one visible new-comment button. The class also holds the static row helpers that
 * the other comment tests import. rowView builds a row past the headers, texts flattens a view's
 * texts, and rows counts data rows.
 */
package com.norvonix.yahei.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListSingleStudentCommentsActivity;
import com.norvonix.yahei.activity.ListStudentCommentsActivity;
import com.norvonix.yahei.activity.NewPointActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** C1 a teacher comments on two children with rating tags; each child's comment list shows it and one 发点评 button. */
@RunWith(RobolectricTestRunner.class)
public class NewCommentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The row's view (position past the list's headers) and the texts it shows. */
	static View rowView(ListView list, int position) {
		// Built from the adapter, not from laid-out children, so rows off screen can be read. A
		// null convertView asks for a new row view on every call, so a click on one call's view
		// does not reach a view from another call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/**
	 * Recursive: a TextView gives its text plus '|', a ViewGroup gives its children's results
	 * joined in order, and any other view gives "". E.g. a row with texts A and B gives "A|B|".
	 */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	/**
	 * Data rows only: e.g. an adapter count of 4 with one header and one footer gives 2.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void teacherCommentsOnChildrenWithRatingTags() throws Exception {
		Session.login(server.store(), 102, 11);
		// Both the cached student list and the class data are cleared, so the counts awaited below
		// come from this test's server.
		UserDataManager.getInstance().getStudentListData().getDataList().clear();
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
		ListStudentCommentsActivity classList = Robolectric.buildActivity(ListStudentCommentsActivity.class).setup().get();
		ListView list = classList.findViewById(R.id.class_comment_list);
		// Class 11 holds one seeded comment before the new one is written.
		Session.await(() -> rows(list) == 1);

		classList.findViewById(R.id.comment_button).performClick();
		Intent opened = shadowOf(classList).getNextStartedActivityForResult().intent;
		NewPointActivity point = Robolectric.buildActivity(NewPointActivity.class, opened).setup().get();
		// The form fills the shared student list; the class is expected to have two children.
		Session.await(() -> UserDataManager.getInstance().getStudentListData().getCount() == 2);
		point.findViewById(R.id.add_student).performClick();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Both children are ticked in the multi-choice dialog before it is confirmed.
		shadowOf(pick).clickOnItem(0);
		shadowOf(pick).clickOnItem(1);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> true);
		((EditText) point.findViewById(R.id.point_title_value)).setText("本周表现很好");
		View form = point.findViewById(android.R.id.content);
		// Rating options are found by their view tags. The assertion below expects the taps on
		// "2", "5" and "6" to be stored as name/value pairs 1→1 and 2→2.
		for (String tag : new String[] { "2", "5", "6" }) {
			form.findViewWithTag(tag).performClick();
		}
		point.findViewById(R.id.submit).performClick();
		// The form finishing and two stored comments with the title together show that one comment
		// was saved per chosen child.
		Session.await(() -> point.isFinishing() && server.store().find("comment", "title", "本周表现很好").size() == 2);

		for (long child : new long[] { 301, 303 }) {
			// Child 301 already has the seeded comment at index 0, so the test reads its new one
			// at index 1. Child 303 has only the new one.
			JSONObject stored = server.store().find("comment", "student_id", child).get(child == 301 ? 1 : 0);
			assertEquals("本周表现很好", stored.getString("title"));
			assertEquals(102, stored.getLong("teacher_id"));
			// Both sides go through JSONObject before comparing, so the stored content string and
			// the expected value are serialised the same way.
			assertEquals(new JSONObject("{\"content\":[{\"name\":1,\"value\":1},{\"name\":2,\"value\":2}]}").toString(),
					new JSONObject(stored.getString("content")).toString());
		}
		// Robolectric does not pass results between activities, so the form's result is handed
		// back to the class list by hand. The list then shows the seeded comment plus the two new
		// ones.
		shadowOf(classList).receiveResult(opened, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
		Session.await(() -> rows(list) == 3);

		StudentItem child = UserDataManager.getInstance().getStudentListData().getItem(1);
		// Child 303, at index 1 of the refreshed list, counts the one new comment in point_number.
		assertEquals(1, child.point_number);
		Intent one = new Intent().putExtra("item", child);
		ListSingleStudentCommentsActivity childList = Robolectric.buildActivity(ListSingleStudentCommentsActivity.class, one).setup().get();
		ListView childRows = childList.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(childRows) > 0);
		assertEquals(1, rows(childRows));
		String row = texts(rowView(childRows, 0));
		assertTrue(row, row.contains("本周表现很好") && row.contains(child.student_name) && row.contains("李老师"));
	}

	@Test
	public void childListShowsOneNewCommentButton() throws Exception {
		Session.login(server.store(), 102, 11);
		StudentItem child = new StudentItem();
		child.student_id = 301;
		child.student_name = "陈小明";
		ListSingleStudentCommentsActivity childList = Robolectric
				.buildActivity(ListSingleStudentCommentsActivity.class, new Intent().putExtra("item", child)).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// Text search finds every view labelled with the button text. Views that are not shown are
		// dropped, so a hidden second button does not count.
		childList.getWindow().getDecorView().findViewsWithText(found, "发点评", View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !view.isShown());
		assertEquals(1, found.size());
		found.get(0).performClick();
		// The one visible button starts NewPointActivity.
		assertEquals(NewPointActivity.class.getName(), shadowOf(childList).getNextStartedActivity().getComponent().getClassName());
	}
}
