/*
 * Checks the server's list, reply, share and delete answers directly with Session.call, without
 * any screen. Posts are built by post() and added to the store, whose add returns the stored
 * record with its post_id. List requests send the five LIST keys, so each value array reads as
 * type, reference, page size, tagid and forward.
 */
package com.norvonix.yahei.activity.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the space lists rest on: which posts a list holds and in what pages, replies, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class SpaceServerTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Session.call pairs these keys with the values by position, so the order here fixes the order
	 * of every value array.
	 */
	static final String[] LIST = {"type", "reference_id", "page_size", "tagid", "forward"};

	static JSONObject post(long type, Object refs, String text) throws Exception {
		// refs may be one value, wrapped into a one-element array, or a JSONArray used as is.
		// Every post is by account 102, with a fixed publish time and no media.
		return new JSONObject().put("type", type).put("refs", refs instanceof JSONArray ? refs : new JSONArray().put(refs)).put("content", text)
				.put("title", text).put("account_id", 102).put("publish_time", "2026-12-17 09:00:00")
				.put("picture_urls", new JSONArray()).put("video_urls", new JSONArray());
	}

	@Test
	public void listsPageNewestFirstAndKeepToTheirClassOrChild() throws Exception {
		Session.login("13800000002", "teach2024");
		long first = server.store().add("post", post(2, 11, "一")).getLong("post_id");
		long second = server.store().add("post", post(2, 11, "二")).getLong("post_id");
		server.store().add("post", post(2, 12, "别班"));
		server.store().add("post", post(3, new JSONArray().put(301).put(302), "两个孩子"));

		// tagid 0 with forward 1 gives the newest page. With a page size of 2 it holds two posts,
		// second on top, and the post under reference 12 is left out.
		JSONArray page = Session.call(Macro.classalbumnUrl, LIST, new Object[] {2, 11, 2, 0, 1}).getJSONArray("target");
		assertEquals(2, page.length());
		assertEquals(second, page.getJSONObject(0).getLong("business_id"));
		assertEquals("李老师", page.getJSONObject(0).getString("account_name"));
		// forward 0 from first returns what is older than it: only the post the store already
		// held.
		JSONArray older = Session.call(Macro.classalbumnUrl, LIST, new Object[] {2, 11, 2, first, 0}).getJSONArray("target");
		assertEquals("今天的户外活动", older.getJSONObject(0).getString("title"));
		assertEquals(1, older.length());
		// forward 1 from second, the newest post, finds nothing.
		assertEquals(0, Session.call(Macro.classalbumnUrl, LIST, new Object[] {2, 11, 10, second, 1}).getJSONArray("target").length());
		// A post with refs [301, 302] is listed for either child, here 302.
		assertEquals(1, Session.call(Macro.classalbumnUrl, LIST, new Object[] {3, 302, 10, 0, 1}).getJSONArray("target").length());
		// The growth record goes by student and a date tagid; student 301 gets the two-child post
		// plus the one already in the store.
		JSONArray growth = Session.call(Macro.getGrowupRecord, new String[] {"student_id", "page_size", "tagid", "forward"},
				new Object[] {301, 10, "1970-01-01", 1}).getJSONArray("target");
		assertEquals(2, growth.length());
		// student 9 answers with code 1 instead of a list.
		assertEquals(1, Session.call(Macro.getGrowupRecord, new String[] {"student_id", "page_size", "tagid", "forward"},
				new Object[] {9, 10, "1970-01-01", 1}).getInt("code"));
	}

	@Test
	public void repliesShowOnThePostAndDeleteRemovesIt() throws Exception {
		// Like and comment from 201 to 102 come back inside the listed post in the order sent,
		// with the sender named 陈妈妈. getSingleReply, with reply_maxid set to the first reply's id,
		// returns the comment after it.
		Session.login("13900000001", "parent2024");
		long id = server.store().add("post", post(2, 11, "运动会")).getLong("post_id");
		String[] reply = {"business_type", "business_id", "reply_type", "content", "sender_id", "receiver_id"};
		Session.call(Macro.replyMessageUrl, reply, new Object[] {10006, id, 1, "", 201, 102});
		Session.call(Macro.replyMessageUrl, reply, new Object[] {10006, id, 2, "真棒", 201, 102});
		JSONArray replies = Session.call(Macro.classalbumnUrl, LIST, new Object[] {2, 11, 1, 0, 1}).getJSONArray("target")
				.getJSONObject(0).getJSONArray("replies");
		assertEquals(2, replies.length());
		assertEquals("陈妈妈", replies.getJSONObject(1).getString("sender_name"));
		JSONArray newer = Session.call(Macro.getSingleReply, new String[] {"business_type", "business_id", "reply_maxid"},
				new Object[] {10006, id, replies.getJSONObject(0).getLong("reply_id")}).getJSONArray("target");
		assertEquals("真棒", newer.getJSONObject(0).getString("content"));
		// The share page is fetched as a plain URL and must contain the post's text.
		try (InputStream in = new URL(Macro.shareUrl + id).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("运动会"));
		}

		// Delete takes its parameters in the query string, so the POST carries no keys.
		Session.call(Macro.deleteBusiness + "?business_id=" + id + "&business_type=10006", new String[0], new Object[0]);
		assertEquals(null, server.store().get("post", id));
	}
}
