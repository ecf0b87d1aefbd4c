/*
 * Logs in as user 101 and opens the monthly rating report, then the first teacher's detail. It
 * then switches to last month by handing the report a calendar result. A row is compared as the
 * texts of all its TextViews, each followed by '|', in depth-first view order, so a row check
 * reads like "name|percent|count|...".
 */
package com.norvonix.yahei.activity.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailTeacherCommentActivity;
import com.norvonix.yahei.activity.ListTeacherCommentsReportActivity;
import com.norvonix.yahei.testutil.Session;

import java.time.YearMonth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.norvonix.yahei.testutil.ServerRule;

/** C5 the headmaster's monthly report of parents' ratings, another month, and one teacher's ratings. */
@RunWith(RobolectricTestRunner.class)
public class CommentReportTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The texts a list row shows (position past the list's headers). */
	private static String row(ListView list, int position) {
		StringBuilder text = new StringBuilder();
		// A ListView with headers hands out its header-wrapping adapter, whose positions count the
		// headers first, so the position is shifted past them.
		collect(list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list), text);
		return text.toString();
	}

	/**
	 * A TextView, which includes buttons and edit fields, adds its text and '|' and is not
	 * searched further. A ViewGroup passes each child on in order, and any other view adds
	 * nothing. E.g. a row holding texts A and B gives "A|B|".
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void headmasterReadsTheMonthsRatingsAndOneTeachers() throws Exception {
		Session.login(server.store(), 101, 11);
		ListTeacherCommentsReportActivity report = Robolectric.buildActivity(ListTeacherCommentsReportActivity.class).setup().get();
		ListView list = report.findViewById(R.id.teacher_xlist);
		Session.await(() -> list.getAdapter().getCount() > 0);
		// Current month: the first teacher is rated 100%, with one count in the first tally and
		// none in the next two.
		assertTrue(row(list, 0), row(list, 0).startsWith("李老师|100%|1次|0次|0次|"));

		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(report).getNextStartedActivity();
		DetailTeacherCommentActivity detail = Robolectric.buildActivity(DetailTeacherCommentActivity.class, opened).setup().get();
		ListView ratings = detail.findViewById(R.id.mail_list1);
		// The wait needs at least one row beyond the list's headers and footers.
		Session.await(() -> ratings.getAdapter().getCount() > ratings.getHeaderViewsCount() + ratings.getFooterViewsCount());
		assertTrue(row(ratings, 0), row(ratings, 0).contains("李老师很耐心"));

		report.findViewById(R.id.public_head_in).performClick();
		Intent calendar = shadowOf(report).getNextStartedActivityForResult().intent;
		// The month number alone: e.g. in March this is "2", and in January it is "12". It is
		// returned under "key", and the title becomes that number followed by the month-comment
		// suffix.
		String lastMonth = String.valueOf(YearMonth.now().minusMonths(1).getMonthValue());
		shadowOf(report).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("key", lastMonth));
		Session.await(() -> list.getAdapter().getCount() > 0);
		assertEquals(lastMonth + "月老师点评", ((TextView) report.findViewById(R.id.public_head_title)).getText().toString());
		// The same teacher appears for the other month with 0% and every count at zero.
		assertTrue(row(list, 0), row(list, 0).startsWith("李老师|0%|0次|0次|0次|"));
	}
}
