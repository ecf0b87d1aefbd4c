package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.has;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Part;
import com.norvonix.yahei.server.SchoolServer.Req;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notices ("notice": type 1 school, 2 class = reference_id, 3 staff) and parent-child tasks
 * ("homework" of a class): publish with pictures, list by page, read confirmations (student ids in
 * "confirmed"), and delete through delete_business.do (business_type 10001 / 10004).
 */
final class NoticeEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/publish_announce.do", NoticeEndpoints::publishNotice);
		s.on("phone/noticemultiupload.do", NoticeEndpoints::publishNotice);
		s.on("phone/get_announce.do", NoticeEndpoints::notices);
		s.on("phone/publish_homework.do", NoticeEndpoints::publishHomework);
		s.on("phone/homeworkmultiupload.do", NoticeEndpoints::publishHomework);
		s.on("phone/get_homework.do", NoticeEndpoints::homeworks);
		s.on("parent/phone/confirm_classevent.do", NoticeEndpoints::confirm);
		s.on("teacher/phone/get_unconfirm_event.do", NoticeEndpoints::unconfirmed);
		s.store.deletable(10001, "notice");
		s.store.deletable(10004, "homework");
	}

	/** Stores the record with its publisher, time and pictures (uploaded parts, or picture_ids). */
	static Object publish(Req r, String table, JSONObject row, long publisherId) throws Exception {
		JSONObject publisher = r.store.get("account", publisherId);
		if (publisher == null || publisher.optInt("account_type") == 3) {
			return fail(1, "only staff can publish");
		}
		if (r.str("title").trim().isEmpty()) {
			return fail(1, "title is empty");
		}
		JSONArray pictures = new JSONArray();
		for (String id : r.str("picture_ids").split(",")) {
			if (id.trim().matches("\\d+")) {
				pictures.put(Long.parseLong(id.trim()));
			}
		}
		for (Part part : r.files) {
			pictures.put(FileEndpoints.store(r, part).getLong("picture_id"));
		}
		row.put("title", r.str("title")).put("content", r.str("content")).put("account_id", publisherId)
				.put("publish_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
				.put("picture_ids", pictures).put("confirmed", new JSONArray());
		return ok(new JSONObject().put("business_id", r.store.add(table, row).getLong(table + "_id")));
	}

	static Object publishNotice(Req r) throws Exception {
		int type = (int) r.num("type");
		if (type < 1 || type > 3) {
			return fail(1, "unknown notice type");
		}
		return publish(r, "notice", new JSONObject().put("school_id", r.num("school_id")).put("type", type)
				.put("reference_id", r.num("reference_id")).put("send_sms", "true".equals(r.str("send_sms"))), r.num("account_id"));
	}

	static Object publishHomework(Req r) throws Exception {
		if (r.store.get("class", r.num("class_id")) == null) {
			return fail(1, "no such class");
		}
		return publish(r, "homework", new JSONObject().put("class_id", r.num("class_id")), r.num("teacher_id"));
	}

	/** A page of the matching records, newest first: above tagid when forward is 1, else below it (0: no bound). */
	static Object page(Req r, String table, Predicate<JSONObject> visible) throws Exception {
		long tag = r.num("tagid");
		boolean newer = r.num("forward") == 1;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : r.store.all(table)) {
			long id = row.getLong(table + "_id");
			if (visible.test(row) && (tag <= 0 || (newer ? id > tag : id < tag))) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong(table + "_id")).reversed());
		long size = r.num("page_size") > 0 ? r.num("page_size") : 10;
		JSONArray list = new JSONArray();
		for (JSONObject row : rows.subList(0, (int) Math.min(size, rows.size()))) {
			JSONObject publisher = r.store.get("account", row.optLong("account_id"));
			JSONArray urls = new JSONArray();
			JSONArray ids = row.getJSONArray("picture_ids");
			for (int i = 0; i < ids.length(); i++) {
				urls.put(r.store.pictureUrl(ids.getLong(i)));
			}
			list.put(pick(row, "title", "content", "type", "class_id", "account_id", "publish_time")
					.put("business_id", row.getLong(table + "_id")).put("picture_urls", urls)
					.put("account_name", publisher == null ? "" : publisher.optString("name"))
					.put("account_url", publisher == null ? "" : r.store.pictureUrl(publisher.optLong("picture_id"))));
		}
		return ok(list);
	}

	/** Whether the account belongs to the class: staff by their classes, parents by their children's. */
	static boolean inClass(Store store, JSONObject account, long classId) {
		if (account.optInt("account_type") != 3) {
			return has(account.optJSONArray("target_id"), classId);
		}
		JSONArray children = account.optJSONArray("target_id");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = store.get("student", children.optLong(i));
			if (child != null && child.optLong("class_id") == classId) {
				return true;
			}
		}
		return false;
	}

	/** The school's notices the account is meant to see, and those it published. */
	static Object notices(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		if (account == null) {
			return fail(4, "no such account");
		}
		return page(r, "notice", n -> n.optLong("school_id") == r.num("school_id")
				&& (n.optLong("account_id") == account.optLong("account_id") || switch (n.optInt("type")) {
					case 1 -> true;
					case 2 -> inClass(r.store, account, n.optLong("reference_id"));
					default -> account.optInt("account_type") != 3;
				}));
	}

	static Object homeworks(Req r) throws Exception {
		return page(r, "homework", h -> h.optLong("class_id") == r.num("class_id"));
	}

	/** The notice (type 10001) or homework (10004) named by business_id, or null. */
	static JSONObject business(Req r) {
		return r.store.get(r.num("type") == 10004 ? "homework" : "notice", r.num("business_id"));
	}

	/** A parent confirms that the child's family has read it. */
	static Object confirm(Req r) throws Exception {
		JSONObject item = business(r);
		JSONObject parent = r.store.get("account", r.num("confirm_id"));
		if (item == null || parent == null || !has(parent.optJSONArray("target_id"), r.num("student_id"))) {
			return fail(1, "no such business or child");
		}
		synchronized (r.store) {
			if (!has(item.getJSONArray("confirmed"), r.num("student_id"))) {
				item.getJSONArray("confirmed").put(r.num("student_id"));
			}
		}
		return ok(null);
	}

	/** The children it is for (the class's, or the school's) who have not confirmed it: {name, value: student_id}. */
	static Object unconfirmed(Req r) throws Exception {
		JSONObject item = business(r);
		if (item == null) {
			return fail(1, "no such business");
		}
		long classId = r.num("type") == 10004 ? item.optLong("class_id") : item.optInt("type") == 2 ? item.optLong("reference_id") : 0;
		JSONArray list = new JSONArray();
		for (JSONObject child : classId == 0 ? r.store.find("student", "school_id", item.optLong("school_id"))
				: r.store.find("student", "class_id", classId)) {
			if (!has(item.getJSONArray("confirmed"), child.getLong("student_id"))) {
				list.put(new JSONObject().put("name", child.optString("student_name")).put("value", child.getLong("student_id")));
			}
		}
		return ok(list);
	}
}
