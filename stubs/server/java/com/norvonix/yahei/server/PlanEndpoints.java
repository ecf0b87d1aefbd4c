package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Teaching plans ("course": a class's week, content {"content":[{day, details:[{desc, value}]}]}),
 * the school's weekly menus ("cook": content {"content":[{day, details:[{pic, desc, value}]}]}) and
 * the staff's replies to a menu ("cook_reply": text and uploaded pictures).
 */
final class PlanEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_course.do", PlanEndpoints::courses);
		s.on("teacher/phone/create_course.do", PlanEndpoints::createCourse);
		s.on("phone/get_cook.do", PlanEndpoints::cooks);
		s.on("phone/cooks/reply", PlanEndpoints::cookReply);
		s.on("phone/cooks/reply/delete", PlanEndpoints::deleteCookReply);
		try {
			s.store.add("course", new JSONObject().put("class_id", 11).put("account_id", 102).put("begin_date", "2026-12-07")
					.put("end_date", "2026-12-11").put("publish_time", "2026-12-06 18:00:00").put("content",
							"{\"content\":[{\"day\":\"星期一\",\"details\":[{\"desc\":\"09:00-10:00\",\"value\":\"认识颜色\"}]}]}"));
			s.store.add("cook", new JSONObject().put("school_id", 1).put("account_id", 101).put("begin_date", "2026-12-14")
					.put("end_date", "2026-12-18").put("publish_time", "2026-12-13 17:00:00").put("content",
							"{\"content\":[{\"day\":\"星期一\",\"details\":[{\"pic\":\"\",\"desc\":\"午餐\",\"value\":\"米饭、番茄炒蛋、青菜汤\"}]}]}"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A page (tagid, forward, page_size) of the plans of class_id, newest first. */
	static Object courses(Req r) throws Exception {
		return ok(AttendanceEndpoints.page(r, rows(r, "course", "class_id")));
	}

	/** A page of the menus of school_id, newest first. */
	static Object cooks(Req r) throws Exception {
		return ok(AttendanceEndpoints.page(r, rows(r, "cook", "school_id")));
	}

	/** class_id, account_id, begin_date, end_date and content: a new plan of the class. */
	static Object createCourse(Req r) throws Exception {
		if (r.store.get("class", r.num("class_id")) == null || r.store.get("account", r.num("account_id")) == null) {
			return fail(1, "no such class or teacher");
		}
		if (r.str("begin_date").isEmpty() || r.str("end_date").isEmpty() || r.str("content").isEmpty()) {
			return fail(1, "dates and content are required");
		}
		JSONObject course = r.store.add("course", new JSONObject().put("class_id", r.num("class_id")).put("account_id", r.num("account_id"))
				.put("begin_date", r.str("begin_date")).put("end_date", r.str("end_date")).put("content", r.str("content"))
				.put("publish_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("business_id", course.getLong("course_id")));
	}

	/** With content or res_ids: a new reply (account_id, cook_id); else the replies of cook_id. */
	static Object cookReply(Req r) throws Exception {
		if (!r.params.containsKey("content") && !r.params.containsKey("res_ids")) {
			JSONArray list = new JSONArray();
			for (JSONObject reply : r.store.find("cook_reply", "cook_id", r.num("cook_id"))) {
				JSONObject author = r.store.get("account", reply.getLong("account_id"));
				List<String> urls = new ArrayList<>();
				for (String id : reply.getString("res_ids").split(",")) {
					if (id.trim().matches("\\d+") && !r.store.pictureUrl(Long.parseLong(id.trim())).isEmpty()) {
						urls.add(r.store.pictureUrl(Long.parseLong(id.trim())));
					}
				}
				list.put(pick(reply, "content", "reply_time").put("reply_id", reply.getLong("cook_reply_id")).put("creator_id", reply.getLong("account_id"))
						.put("creator_name", author == null ? "" : author.optString("name"))
						.put("creator_avatar", author == null ? "" : r.store.pictureUrl(author.optLong("picture_id")))
						.put("res_urls", String.join(",", urls)));
			}
			return ok(list);
		}
		if (r.store.get("cook", r.num("cook_id")) == null || r.store.get("account", r.num("account_id")) == null) {
			return fail(1, "no such menu or author");
		}
		if (r.str("content").trim().isEmpty() && r.str("res_ids").trim().isEmpty()) {
			return fail(1, "nothing to reply");
		}
		JSONObject reply = r.store.add("cook_reply", new JSONObject().put("cook_id", r.num("cook_id")).put("account_id", r.num("account_id"))
				.put("content", r.str("content")).put("res_ids", r.str("res_ids")).put("reply_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("reply_id", reply.getLong("cook_reply_id")));
	}

	/** reply_id: removes the reply. */
	static Object deleteCookReply(Req r) throws Exception {
		return r.store.remove("cook_reply", r.num("reply_id")) ? ok(null) : fail(1, "no such reply");
	}

	/** The records of the table whose field matches the request's, as the lists read them. */
	private static List<JSONObject> rows(Req r, String table, String field) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : r.store.find(table, field, r.num(field))) {
			JSONObject author = r.store.get("account", row.getLong("account_id"));
			rows.add(pick(row, "content", "publish_time", "account_id", "begin_date", "end_date").put("business_id", row.getLong(table + "_id"))
					.put("title", "").put("account_name", author == null ? "" : author.optString("name"))
					.put("account_url", author == null ? "" : r.store.pictureUrl(author.optLong("picture_id"))));
		}
		return rows;
	}
}
