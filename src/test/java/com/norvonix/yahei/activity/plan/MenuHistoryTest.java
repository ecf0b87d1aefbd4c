/*
 * Follows a parent through the menu screens against the ServerRule store: the latest weekly menu,
 * the history list it links to, and an older menu opened from that list. One older menu is added
 * to the store before login. The latest menu and its Monday row are expected from the store's own
 * data. Each screen's server reply is awaited with Session.await before its views are read.
 */
package com.norvonix.yahei.activity.plan;

import static com.norvonix.yahei.activity.plan.PlanHistoryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailCookActivity;
import com.norvonix.yahei.activity.ListCookActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P3 a parent opens the school's latest weekly menu, its day and dish rows, and an older menu from the history. */
@RunWith(RobolectricTestRunner.class)
public class MenuHistoryTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentOpensTheLatestMenuAndAnOlderOne() throws Exception {
		Store store = server.store();
		// The added menu's content is a JSON string nested inside the record, holding a single
		// Wednesday breakfast detail, so the older menu can be told apart by its day and dish.
		store.add("cook", new JSONObject().put("school_id", 1).put("account_id", 101).put("begin_date", "2026-12-07")
				.put("end_date", "2026-12-11").put("publish_time", "2026-12-06 17:00:00")
				.put("content", "{\"content\":[{\"day\":\"星期三\",\"details\":[{\"pic\":\"\",\"desc\":\"早餐\",\"value\":\"小米粥\"}]}]}"));
		PlanHistoryTest.loginParent(store);
		Intent intent = new Intent().putExtra("type", 6).putExtra("role", 4).putExtra("islatest", true);
		DetailCookActivity menu = Robolectric.buildActivity(DetailCookActivity.class, intent).setup().get();
		TextView title = menu.findViewById(R.id.public_head_title);
		// The title changes to the latest-menu label only once the server's reply has been shown,
		// which makes it the wait condition.
		Session.await(() -> "最新食谱".equals(title.getText().toString()));
		assertEquals("2026-12-14--2026-12-18食谱", ((TextView) menu.findViewById(R.id.cook_title)).getText().toString());
		ListView days = menu.findViewById(R.id.cook_header_list);
		assertEquals(1, days.getAdapter().getCount());
		String monday = row(days, 0);
		assertTrue(monday, monday.contains("星期一") && monday.contains("午餐") && monday.contains("米饭、番茄炒蛋、青菜汤"));
		// The floating button stays hidden for a parent.
		assertEquals(View.GONE, menu.findViewById(R.id.detail_cook_fab).getVisibility());

		// On this screen public_head_in opens the history list instead of going back.
		menu.findViewById(R.id.public_head_in).performClick();
		ListCookActivity history = Robolectric.buildActivity(ListCookActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		assertEquals("历史食谱", ((TextView) history.findViewById(R.id.public_head_title)).getText().toString());
		ListView list = history.findViewById(R.id.cook_dynamic_list);
		// Two menus are expected, newest week first.
		Session.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("2026-12-14--2026-12-18食谱"));
		assertTrue(row(list, 1).contains("2026-12-07--2026-12-11食谱"));

		// Passing the row's view, position 1 and id 1 acts like a real tap on the second row,
		// which is the older week.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		DetailCookActivity older = Robolectric.buildActivity(DetailCookActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// Opened from the history, the older menu's screen keeps the history title.
		assertEquals("历史食谱", ((TextView) older.findViewById(R.id.public_head_title)).getText().toString());
		assertEquals("2026-12-07--2026-12-11食谱", ((TextView) older.findViewById(R.id.cook_title)).getText().toString());
		String wednesday = row(older.findViewById(R.id.cook_header_list), 0);
		assertTrue(wednesday, wednesday.contains("星期三") && wednesday.contains("小米粥"));
		// Viewing changed nothing: the store still holds both menus for school 1.
		assertEquals(2, store.find("cook", "school_id", 1).size());
	}
}
