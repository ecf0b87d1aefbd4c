/*
 * Checks the TOP show ranking for a parent logged in with student 302. Opening another child's
 * show and liking it must raise its stored praise count by one. Long-pressing the own child's show
 * and confirming the dialog must then remove it from both the server and the adapter. The adapter
 * is taken straight from the list, with no header wrapper, and the three seeded rows are awaited
 * first.
 */
package com.norvonix.yahei.activity.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailBabyShowActivity;
import com.norvonix.yahei.activity.ListTopShowActivity;
import com.norvonix.yahei.adapter.LatestShowAdapter;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** K3 the TOP show ranking: playing and liking a show, deleting the own child's show. */
@RunWith(RobolectricTestRunner.class)
public class TopShowTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentLikesAShowAndDeletesTheOwnChildsShow() throws Exception {
		Session.login(server.store(), 201, 302);
		ListTopShowActivity top = Robolectric.buildActivity(ListTopShowActivity.class).setup().get();
		ListView list = top.findViewById(R.id.top_show_list);
		LatestShowAdapter adapter = (LatestShowAdapter) list.getAdapter();
		Session.await(() -> adapter.getCount() == 3);
		BabyShowItem other = adapter.getItem(1);

		// Position 1 and adapter index 1 are the same row here, since the adapter is not wrapped.
		list.performItemClick(adapter.getView(1, null, list), 1, 0);
		Intent started = shadowOf(top).getNextStartedActivity();
		assertEquals(DetailBabyShowActivity.class.getName(), started.getComponent().getClassName());
		DetailBabyShowActivity detail = Robolectric.buildActivity(DetailBabyShowActivity.class, started).setup().get();
		detail.findViewById(R.id.show_like_btn).performClick();
		// The expected count comes from the item's praiseNum before the click; 4, for example,
		// must become 5.
		Session.await(() -> server.store().get("babyshow", other.businessId).optInt("praise_count") == other.praiseNum + 1);
		assertEquals(other.praiseNum + 1, server.store().get("babyshow", other.businessId).optInt("praise_count"));

		BabyShowItem own = adapter.getItem(0);
		// Row 0 must belong to the logged-in student, 302, before it is deleted.
		assertEquals(302, own.studentId);
		// The listener is called directly with a null view, and then the dialog it shows is
		// confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is asynchronous; the adapter shrinks from three rows to two once the server has
		// dropped the show.
		Session.await(() -> adapter.getCount() == 2);
		assertNull(server.store().get("babyshow", own.businessId));
		assertEquals(2, adapter.getCount());
	}
}
