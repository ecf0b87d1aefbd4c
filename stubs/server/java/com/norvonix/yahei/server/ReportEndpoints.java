package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.has;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The headmaster's reports, counted from what the server holds: staff statistics, each class's
 * attendance rate in a month (children's check-in days over the days the school checked anyone in)
 * and the interaction per business type by class or by teacher. A class's app usage (a child counts
 * as using when a guardian has logged in; "invitation" records the SMS invitations) and the parents'
 * requests to join a class ("reg", seeded: nothing in the app files them). Letters to the headmaster
 * ("leave_message") and replies ("reply": reply_type 1 like, 2 comment, on any business_id).
 */
final class ReportEndpoints {
	/** The tables the interaction report counts: table, business name, time field. */
	static final String[][] KINDS = { { "notice", "通知", "publish_time" }, { "homework", "作业", "publish_time" },
			{ "absence", "请假", "publish_time" }, { "leave_message", "园长信箱", "publish_time" }, { "reply", "评论", "reply_time" } };

	static void register(SchoolServer s) {
		s.on("master/phone/get_teachers_report.do", ReportEndpoints::teachersReport);
		s.on("master/phone/get_attendence_report.do", ReportEndpoints::attendanceReport);
		s.on("master/phone/get_analyse_sort.do", ReportEndpoints::businessReport);
		s.on("phone/get_class_usage.do", ReportEndpoints::classUsage);
		s.on("phone/invit_parent.do", ReportEndpoints::inviteParent);
		s.on("phone/get_joinlist.do", ReportEndpoints::joinList);
		s.on("weixin/reg_state_change.do", ReportEndpoints::checkJoin);
		s.on("parent/phone/leave_message.do", ReportEndpoints::leaveMessage);
		s.on("master/phone/get_parent_feed.do", r -> feed(r, "school", "school_id"));
		s.on("parent/phone/getleave_message.do", r -> feed(r, "account", "parent_id"));
		s.on("phone/reply_message.do", ReportEndpoints::reply);
		try {
			s.store.add("reg", new JSONObject().put("class_id", 11).put("student_name", "吴小华").put("relation", "妈妈")
					.put("parent_id", 204).put("state", 0).put("create_date", "2026-12-14 08:20:00"));
			s.store.add("reg", new JSONObject().put("class_id", 12).put("student_name", "吴小丽").put("relation", "妈妈")
					.put("parent_id", 204).put("state", 0).put("create_date", "2026-12-15 18:05:00"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The staff (headmasters and teachers) of the school. */
	static List<JSONObject> staff(Req r, long schoolId) {
		List<JSONObject> staff = r.store.find("account", "school_id", schoolId);
		staff.removeIf(a -> a.optInt("account_type") == 3);
		return staff;
	}

	/** type 1: by sex; 2: by class taught ("未带班" for none); 3: by post. {name, value, sort}. */
	static Object teachersReport(Req r) throws Exception {
		List<JSONObject> staff = staff(r, r.num("school_id"));
		List<String> names = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		int type = (int) r.num("type");
		if (type == 2) {
			for (JSONObject item : r.store.find("class", "school_id", r.num("school_id"))) {
				names.add(item.optString("class_name"));
				counts.add((int) staff.stream().filter(a -> has(a.optJSONArray("target_id"), item.optLong("class_id"))).count());
			}
			names.add("未带班");
			counts.add((int) staff.stream().filter(a -> AccountEndpoints.targets(r.store, a).length() == 0).count());
		} else if (type == 1 || type == 3) {
			for (JSONObject account : staff) {
				String name = type == 1 ? account.optString("sex") : account.optInt("account_type") == 1 ? "园长" : "老师";
				if (!names.contains(name)) {
					names.add(name);
					counts.add(0);
				}
				counts.set(names.indexOf(name), counts.get(names.indexOf(name)) + 1);
			}
		} else {
			return fail(1, "unknown type");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < names.size(); i++) {
			list.put(new JSONObject().put("name", names.get(i)).put("value", String.valueOf(counts.get(i))).put("sort", i + 1));
		}
		return ok(list);
	}

	/** "" this month, "yyyy-MM", or a month's number: its latest occurrence up to now. */
	static YearMonth month(String text) {
		YearMonth now = YearMonth.now();
		if (text.matches("\\d{4}-\\d{1,2}")) {
			return YearMonth.of(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5)));
		}
		if (text.matches("\\d{1,2}") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= 12) {
			YearMonth month = now.withMonth(Integer.parseInt(text));
			return month.isAfter(now) ? month.minusYears(1) : month;
		}
		return now;
	}

	/** Each class's attendance rate in percent, as text: {class_type, class_name, attendance_rate}. */
	static Object attendanceReport(Req r) throws Exception {
		if (r.store.get("school", r.num("school_id")) == null) {
			return fail(1, "no such school");
		}
		String month = month(r.str("month")).toString();
		Set<String> days = new HashSet<>();
		Set<String> present = new HashSet<>();
		for (JSONObject sign : r.store.find("inout", "type", 1)) {
			JSONObject child = r.store.get("student", sign.optLong("student_id"));
			String day = sign.optString("sign_time");
			if (child != null && child.optLong("school_id") == r.num("school_id") && day.startsWith(month)) {
				days.add(day.substring(0, 10));
				present.add(child.getLong("student_id") + " " + day.substring(0, 10));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject item : r.store.find("class", "school_id", r.num("school_id"))) {
			List<JSONObject> children = r.store.find("student", "class_id", item.getLong("class_id"));
			long came = present.stream().filter(p -> children.stream().anyMatch(c -> p.startsWith(c.optLong("student_id") + " "))).count();
			double rate = children.isEmpty() || days.isEmpty() ? 0 : came * 100.0 / (children.size() * days.size());
			list.put(pick(item, "class_type", "class_name").put("attendance_rate", String.valueOf(Math.round(rate * 10) / 10.0)));
		}
		return ok(list);
	}

	/** The class a record belongs to: its class_id, its child's class, or a class notice's class. */
	static long classOf(Req r, String table, JSONObject row) {
		JSONObject child = r.store.get("student", row.optLong("student_id"));
		return row.optLong("class_id") > 0 ? row.optLong("class_id") : child != null ? child.optLong("class_id")
				: table.equals("notice") && row.optInt("type") == 2 ? row.optLong("reference_id") : 0;
	}

	/** The staff member or parent who made a record. */
	static long authorOf(JSONObject row) {
		for (String field : new String[] { "account_id", "teacher_id", "teacherid", "sender_id", "parent_id" }) {
			if (row.optLong(field) > 0) {
				return row.optLong(field);
			}
		}
		return 0;
	}

	/**
	 * Per business type, the records of the school in the month, ranked by their total; detail: the
	 * count per class (type 1) or per staff member (type 2), largest first.
	 */
	static Object businessReport(Req r) throws Exception {
		long schoolId = r.num("school_id");
		String month = month(r.str("month")).toString();
		int type = (int) r.num("type");
		if (r.store.get("school", schoolId) == null || type < 1 || type > 2) {
			return fail(1, "no such school or sort");
		}
		List<JSONObject> groups = type == 1 ? r.store.find("class", "school_id", schoolId) : staff(r, schoolId);
		List<JSONObject> items = new ArrayList<>();
		for (int k = 0; k < KINDS.length; k++) {
			String table = KINDS[k][0];
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : r.store.all(table)) {
				JSONObject item = r.store.get("class", classOf(r, table, row));
				JSONObject author = r.store.get("account", authorOf(row));
				long school = row.optLong("school_id") > 0 ? row.optLong("school_id") : item != null ? item.optLong("school_id")
						: author != null ? author.optLong("school_id") : 0;
				if (school == schoolId && row.optString(KINDS[k][2]).startsWith(month)) {
					rows.add(row);
				}
			}
			List<JSONObject> detail = new ArrayList<>();
			for (JSONObject group : groups) {
				long id = type == 1 ? group.getLong("class_id") : group.getLong("account_id");
				long count = rows.stream().filter(row -> (type == 1 ? classOf(r, table, row) : authorOf(row)) == id).count();
				detail.add(new JSONObject().put("name", group.optString(type == 1 ? "class_name" : "name")).put("value", String.valueOf(count)));
			}
			detail.sort(Comparator.comparingLong((JSONObject d) -> Long.parseLong(d.optString("value"))).reversed());
			items.add(new JSONObject().put("business_id", k + 1).put("business_name", KINDS[k][1]).put("total", rows.size())
					.put("detail", new JSONArray(detail)));
		}
		items.sort(Comparator.comparingInt((JSONObject i) -> i.optInt("total")).reversed());
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("number", i + 1);
		}
		return ok(new JSONArray(items));
	}

	/** The parent accounts that look after the child. */
	static List<JSONObject> guardians(Req r, long studentId) {
		List<JSONObject> guardians = r.store.find("account", "account_type", 3);
		guardians.removeIf(a -> !has(a.optJSONArray("target_id"), studentId));
		return guardians;
	}

	/** state per child: 0 used, 1 invited, -1 not used. */
	static Object classUsage(Req r) throws Exception {
		if (r.store.get("class", r.num("class_id")) == null) {
			return fail(1, "no such class");
		}
		JSONArray children = new JSONArray();
		int used = 0;
		for (JSONObject child : r.store.find("student", "class_id", r.num("class_id"))) {
			long id = child.getLong("student_id");
			int state = guardians(r, id).stream().anyMatch(a -> r.store.loggedIn(a.optLong("account_id"))) ? 0
					: r.store.find("invitation", "student_id", id).isEmpty() ? -1 : 1;
			used += state == 0 ? 1 : 0;
			children.put(pick(child, "student_id", "student_name").put("state", state)
					.put("picture_url", r.store.pictureUrl(child.optLong("picture_id"))));
		}
		return ok(new JSONObject().put("used_number", used).put("non_used_number", children.length() - used)
				.put("used_pct", (children.length() == 0 ? 0 : used * 100 / children.length()) + "%").put("student_array", children));
	}

	/** Invites the child's guardians by SMS (written to the log) to use the app. */
	static Object inviteParent(Req r) throws Exception {
		List<JSONObject> guardians = guardians(r, r.num("student_id"));
		if (r.store.get("student", r.num("student_id")) == null || guardians.isEmpty()) {
			return fail(1, "no such child or guardian");
		}
		for (JSONObject guardian : guardians) {
			SchoolServer.log("SMS to " + guardian.optString("account_no") + ": please use " + r.str("app_name"));
		}
		r.store.add("invitation", new JSONObject().put("student_id", r.num("student_id")).put("app_name", r.str("app_name"))
				.put("invite_time", AttendanceEndpoints.now()));
		return ok(null);
	}

	/** The class's join requests, newest first; state 0 pending, 1 approved, 2 refused. */
	static Object joinList(Req r) throws Exception {
		JSONArray list = new JSONArray();
		List<JSONObject> rows = r.store.find("reg", "class_id", r.num("class_id"));
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("reg_id")).reversed());
		for (JSONObject row : rows) {
			list.put(pick(row, "student_name", "relation", "create_date", "state").put("regid", row.getLong("reg_id"))
					.put("parent_name", AttendanceEndpoints.name(r, row.optLong("parent_id"))));
		}
		return ok(list);
	}

	/** Approves (1: the child joins the class, in the parent's care, and the parent gets an SMS) or refuses (2). */
	static Object checkJoin(Req r) throws Exception {
		JSONObject reg = r.store.get("reg", r.num("regid"));
		int state = (int) r.num("state");
		if (reg == null || reg.optInt("state") != 0 || (state != 1 && state != 2)) {
			return fail(1, "no such pending request or state");
		}
		JSONObject parent = r.store.get("account", reg.optLong("parent_id"));
		JSONObject item = r.store.get("class", reg.optLong("class_id"));
		synchronized (r.store) {
			reg.put("state", state);
		}
		if (state == 1 && parent != null && item != null) {
			JSONObject child = r.store.add("student", new JSONObject().put("student_name", reg.optString("student_name"))
					.put("class_id", item.getLong("class_id")).put("school_id", item.optLong("school_id"))
					.put("first_account_id", parent.getLong("account_id")).put("state", 0).put("picture_id", 0));
			synchronized (r.store) {
				parent.put("target_id", (parent.has("target_id") ? parent.getJSONArray("target_id") : new JSONArray()).put(child.getLong("student_id")));
			}
			SchoolServer.log("SMS to " + parent.optString("account_no") + ": " + reg.optString("student_name") + " joined "
					+ item.optString("class_name"));
		}
		return ok(null);
	}

	/** A parent's letter to the headmaster about one of the parent's children. */
	static Object leaveMessage(Req r) throws Exception {
		JSONObject parent = r.store.get("account", r.num("parent_id"));
		if (parent == null || !has(parent.optJSONArray("target_id"), r.num("student_id")) || r.str("content").isEmpty()) {
			return fail(1, "no such parent's child, or no content");
		}
		JSONObject letter = r.store.add("leave_message", new JSONObject().put("parent_id", r.num("parent_id"))
				.put("school_id", r.num("school_id")).put("student_id", r.num("student_id")).put("content", r.str("content"))
				.put("publish_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("business_id", letter.getLong("leave_message_id")));
	}

	/** A page of the letters whose field is the owner's id (a school's or a parent's), with their replies. */
	static Object feed(Req r, String owner, String field) throws Exception {
		if (r.store.get(owner, r.num(field)) == null) {
			return fail(1, "no such " + owner);
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject letter : r.store.find("leave_message", field, r.num(field))) {
			JSONObject parent = r.store.get("account", letter.optLong("parent_id"));
			JSONObject child = r.store.get("student", letter.optLong("student_id"));
			JSONArray replies = new JSONArray();
			for (JSONObject reply : r.store.find("reply", "business_id", letter.getLong("leave_message_id"))) {
				JSONObject item = pick(reply, "reply_id", "reply_type", "content", "reply_time", "business_id", "business_type");
				for (String role : new String[] { "sender", "receiver" }) {
					JSONObject who = r.store.get("account", reply.optLong(role + "_id"));
					item.put(role + "_id", reply.optLong(role + "_id")).put(role + "_name", who == null ? "" : who.optString("name"))
							.put(role + "_picture_url", who == null ? "" : r.store.pictureUrl(who.optLong("picture_id")));
				}
				replies.put(item);
			}
			rows.add(pick(letter, "content", "publish_time").put("business_id", letter.getLong("leave_message_id"))
					.put("account_name", parent == null ? "" : parent.optString("name"))
					.put("picture_url", parent == null ? "" : r.store.pictureUrl(parent.optLong("picture_id")))
					.put("student_name", child == null ? "" : child.optString("student_name")).put("replies", replies));
		}
		return ok(AttendanceEndpoints.page(r, rows));
	}

	/** A like (reply_type 1, once per sender) or a comment (2, with content) on a business record. */
	static Object reply(Req r) throws Exception {
		int type = (int) r.num("reply_type");
		if (r.store.get("account", r.num("sender_id")) == null || (type != 1 && type != 2) || (type == 2 && r.str("content").isEmpty())) {
			return fail(1, "no sender, type or content");
		}
		for (JSONObject like : r.store.find("reply", "business_id", r.num("business_id"))) {
			if (type == 1 && like.optInt("reply_type") == 1 && like.optLong("sender_id") == r.num("sender_id")) {
				return ok(new JSONObject().put("reply_id", like.getLong("reply_id")));
			}
		}
		JSONObject reply = r.store.add("reply", new JSONObject().put("business_type", r.num("business_type"))
				.put("business_id", r.num("business_id")).put("reply_type", type).put("content", r.str("content"))
				.put("sender_id", r.num("sender_id")).put("receiver_id", r.num("receiver_id")).put("reply_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("reply_id", reply.getLong("reply_id")));
	}
}
