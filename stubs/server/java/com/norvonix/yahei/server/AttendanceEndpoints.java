package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.has;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attendance and leave. A child's "state" is 0 not arrived, 1 at school, 2 gone home, 3 staying on at
 * school; check-in (type 1) and check-out (type 2) are kept as "inout" records, and leave requests as
 * "absence" records (type 0 sick, 1 personal, 2 other; state 1 once a teacher confirms). Teachers' own
 * attendance is "teacher_attendance" (seeded, as no screen records it; "day" is its offset from today).
 */
final class AttendanceEndpoints {
	static void register(SchoolServer s) {
		s.on("teacher/phone/get_students_byclassid.do", r -> students(r, c -> c.optLong("class_id") == r.num("class_id")));
		s.on("teacher/phone/get_school_leave.do", r -> students(r, stayingOn(r)));
		s.on("teacher/phone/get_parents_byclassid.do", r -> parents(r, c -> c.optLong("class_id") == r.num("class_id")));
		s.on("teacher/phone/get_leftparents_byschoolid.do", r -> parents(r, stayingOn(r)));
		s.on("teacher/phone/signinout.do", AttendanceEndpoints::signInOut);
		s.on("parent/phone/get_student_inout.do", AttendanceEndpoints::studentInout);
		s.on("parent/phone/request_absense.do", r -> requestAbsence(r, r.num("parent_id"), true, r.str("student_id")));
		s.on("phone/teachers/students_absence", r -> requestAbsence(r, r.num("teacher_id"), false, r.str("student_ids")));
		s.on("teacher/phone/get_absense.do", AttendanceEndpoints::absences);
		s.on("parent/phone/get_singleabsense.do", AttendanceEndpoints::absence);
		s.on("teacher/phone/confirm_absense.do", AttendanceEndpoints::confirmAbsence);
		s.on("master/phone/get_classes_report.do", AttendanceEndpoints::classesReport);
		s.on("master/phone/get_teacher_absence.do", AttendanceEndpoints::teacherAttendances);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static Predicate<JSONObject> stayingOn(Req r) {
		return c -> c.optLong("school_id") == r.num("school_id") && c.optInt("state") == 3;
	}

	static JSONObject staff(Req r, long accountId) {
		JSONObject account = r.store.get("account", accountId);
		return account == null || account.optInt("account_type") == 3 ? null : account;
	}

	static String name(Req r, long accountId) {
		JSONObject account = r.store.get("account", accountId);
		return account == null ? "" : account.optString("name");
	}

	/** The children that match, as the class-student list gives them (first_parent_id is the first guardian). */
	static Object students(Req r, Predicate<JSONObject> which) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject child : r.store.all("student")) {
			if (which.test(child)) {
				list.put(AccountEndpoints.student(r.store, child).put("first_parent_id", child.optLong("first_account_id")));
			}
		}
		return ok(list);
	}

	/** The guardians of the children that match: {student_name, parents[]}. */
	static Object parents(Req r, Predicate<JSONObject> which) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject child : r.store.all("student")) {
			if (which.test(child)) {
				JSONArray parents = new JSONArray();
				for (JSONObject parent : r.store.find("account", "account_type", 3)) {
					if (has(parent.optJSONArray("target_id"), child.getLong("student_id"))) {
						parents.put(pick(parent, "account_id", "relation", "picture_id").put("class_id", child.optLong("class_id"))
								.put("account_name", parent.optString("name")).put("account_no", parent.optString("account_no"))
								.put("im_id", parent.optString("account_no")).put("picture_url", r.store.pictureUrl(parent.optLong("picture_id"))));
					}
				}
				list.put(new JSONObject().put("student_name", child.optString("student_name")).put("parents", parents));
			}
		}
		return ok(list);
	}

	/** A teacher checks children in (1), out (2), or marks them as staying on (3); in and out are recorded. */
	static Object signInOut(Req r) throws Exception {
		JSONObject teacher = staff(r, r.num("teacher_id"));
		int type = (int) r.num("type");
		JSONArray students = new JSONObject(r.str("students").isEmpty() ? "{}" : r.str("students")).optJSONArray("students");
		if (teacher == null || type < 1 || type > 3 || students == null || students.length() == 0) {
			return fail(1, "no teacher, type or children");
		}
		List<JSONObject> children = new ArrayList<>();
		for (int i = 0; i < students.length(); i++) {
			JSONObject child = r.store.get("student", students.getJSONObject(i).optLong("student_id"));
			if (child == null) {
				return fail(1, "no such child");
			}
			children.add(child);
		}
		for (int i = 0; i < children.size(); i++) {
			synchronized (r.store) {
				children.get(i).put("state", type);
			}
			if (type != 3) {
				JSONObject sent = students.getJSONObject(i);
				r.store.add("inout", new JSONObject().put("student_id", children.get(i).getLong("student_id")).put("type", type)
						.put("teacher_id", teacher.getLong("account_id")).put("sign_time", now())
						.put("parent_id", sent.optLong("parent_id")).put("parent_name", sent.optString("parent_name")));
			}
		}
		return ok(null);
	}

	/** A page of records, newest first: above tagid when forward is 1, else below it (0: no bound). */
	static JSONArray page(Req r, List<JSONObject> rows) {
		long tag = r.num("tagid");
		boolean newer = r.num("forward") == 1;
		rows.removeIf(row -> tag > 0 && (newer ? row.optLong("business_id") <= tag : row.optLong("business_id") >= tag));
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("business_id")).reversed());
		long size = r.num("page_size") > 0 ? r.num("page_size") : 10;
		return new JSONArray(rows.subList(0, (int) Math.min(size, rows.size())));
	}

	/** A child's check-ins and check-outs, with its leave requests as type 3. */
	static Object studentInout(Req r) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		if (child == null) {
			return fail(1, "no such child");
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject sign : r.store.find("inout", "student_id", r.num("student_id"))) {
			rows.add(new JSONObject().put("business_id", sign.getLong("inout_id")).put("type", sign.getInt("type"))
					.put("sign_time", sign.getString("sign_time")).put("teacher_name", name(r, sign.optLong("teacher_id")))
					.put("Parent_name", sign.optString("parent_name")).put("student_name", child.optString("student_name"))
					.put("picture_url", "").put("description", ""));
		}
		for (JSONObject leave : r.store.find("absence", "student_id", r.num("student_id"))) {
			rows.add(new JSONObject().put("business_id", leave.getLong("absence_id")).put("type", 3)
					.put("sign_time", leave.getString("publish_time")).put("teacher_name", name(r, leave.optLong("teacherid")))
					.put("Parent_name", leave.optString("guardianname")).put("student_name", child.optString("student_name"))
					.put("picture_url", "").put("description", leave.optString("reason")));
		}
		return ok(page(r, rows));
	}

	/**
	 * A leave request for one child (a parent of it) or several (staff, ids separated by commas).
	 * Codes: 1 bad input, 4 the child already has leave overlapping these dates.
	 */
	static Object requestAbsence(Req r, long filerId, boolean parent, String studentIds) throws Exception {
		JSONObject filer = r.store.get("account", filerId);
		String begin = r.str("begin_date");
		String end = r.str("end_date");
		int type = (int) r.num("type");
		try {
			if (filer == null || parent != (filer.optInt("account_type") == 3) || r.str("reason").trim().isEmpty() || type < 0 || type > 2
					|| LocalDate.parse(begin).isAfter(LocalDate.parse(end))) {
				return fail(1, "no filer, reason, type or dates");
			}
		} catch (DateTimeParseException e) {
			return fail(1, "bad date");
		}
		List<JSONObject> children = new ArrayList<>();
		for (String id : studentIds.split(",")) {
			JSONObject child = id.trim().matches("\\d+") ? r.store.get("student", Long.parseLong(id.trim())) : null;
			if (child == null || (parent && !has(filer.optJSONArray("target_id"), child.getLong("student_id")))) {
				return fail(1, "no such child of the filer");
			}
			for (JSONObject leave : r.store.find("absence", "student_id", child.getLong("student_id"))) {
				if (leave.getString("begin_date").compareTo(end) <= 0 && leave.getString("end_date").compareTo(begin) >= 0) {
					return fail(4, "leave exists");
				}
			}
			children.add(child);
		}
		JSONArray ids = new JSONArray();
		for (JSONObject child : children) {
			ids.put(r.store.add("absence", new JSONObject().put("student_id", child.getLong("student_id"))
					.put("class_id", child.optLong("class_id")).put("begin_date", begin).put("end_date", end).put("type", type)
					.put("reason", r.str("reason")).put("parentid", parent ? filerId : 0).put("guardianname", filer.optString("name"))
					.put("state", 0).put("teacherid", 0).put("publish_time", now())).getLong("absence_id"));
		}
		return ok(new JSONObject().put("business_ids", ids));
	}

	static JSONObject absenceItem(Req r, JSONObject leave) throws Exception {
		JSONObject child = r.store.get("student", leave.getLong("student_id"));
		return pick(leave, "teacherid", "class_id", "student_id", "parentid", "publish_time", "begin_date", "end_date", "reason",
				"type", "state", "guardianname").put("business_id", leave.getLong("absence_id"))
				.put("teacher_name", name(r, leave.optLong("teacherid"))).put("student_name", child.optString("student_name"))
				.put("student_url", r.store.pictureUrl(child.optLong("picture_id")));
	}

	/** A page of the class's leave requests. */
	static Object absences(Req r) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject leave : r.store.find("absence", "class_id", r.num("class_id"))) {
			rows.add(absenceItem(r, leave));
		}
		return ok(page(r, rows));
	}

	static Object absence(Req r) throws Exception {
		JSONObject leave = r.store.get("absence", r.num("business_id"));
		return leave == null ? fail(1, "no such leave") : ok(absenceItem(r, leave));
	}

	/** A teacher confirms a leave request. */
	static Object confirmAbsence(Req r) throws Exception {
		JSONObject leave = r.store.get("absence", r.num("business_id"));
		if (leave == null || staff(r, r.num("teacher_id")) == null) {
			return fail(1, "no such leave or teacher");
		}
		synchronized (r.store) {
			leave.put("state", 1).put("teacherid", r.num("teacher_id"));
		}
		return ok(null);
	}

	/** Counts by state: all, not arrived (absence_count), arrived, gone home, still at school (1 or 3). */
	static JSONObject counts(List<JSONObject> children) throws Exception {
		int[] states = new int[4];
		for (JSONObject child : children) {
			states[Math.max(0, Math.min(3, child.optInt("state")))]++;
		}
		return new JSONObject().put("student_number", children.size()).put("absence_count", states[0])
				.put("attend_school", children.size() - states[0]).put("leave_school", states[2])
				.put("current_inschool", states[1] + states[3]);
	}

	/** The school's totals and each class's, with its first teacher. */
	static Object classesReport(Req r) throws Exception {
		if (r.store.get("school", r.num("school_id")) == null) {
			return fail(1, "no such school");
		}
		JSONArray rooms = new JSONArray();
		int sort = 0;
		for (JSONObject item : r.store.find("class", "school_id", r.num("school_id"))) {
			JSONObject teacher = null;
			for (JSONObject account : r.store.find("account", "account_type", 2)) {
				teacher = teacher == null && has(account.optJSONArray("target_id"), item.getLong("class_id")) ? account : teacher;
			}
			rooms.put(counts(r.store.find("student", "class_id", item.getLong("class_id")))
					.put("class_id", item.getLong("class_id")).put("class_name", item.optString("class_name"))
					.put("class_type", item.optString("class_type")).put("sort", ++sort)
					.put("teacher_name", teacher == null ? "" : teacher.optString("name"))
					.put("teacher_url", teacher == null ? "" : r.store.pictureUrl(teacher.optLong("picture_id"))));
		}
		return ok(counts(r.store.find("student", "school_id", r.num("school_id"))).put("class_rooms", rooms));
	}

	/** Every teacher of the school with that day's record (work_state / off_work_state 2: late / left early). */
	static Object teacherAttendances(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject teacher : r.store.find("account", "account_type", 2)) {
			if (teacher.optLong("school_id") != r.num("school_id")) {
				continue;
			}
			JSONObject day = new JSONObject();
			for (JSONObject row : r.store.find("teacher_attendance", "teacher_id", teacher.getLong("account_id"))) {
				day = LocalDate.now().plusDays(row.optInt("day")).toString().equals(r.str("date")) ? row : day;
			}
			list.put(pick(day, "work_time", "work_state", "off_work_time", "off_work_state")
					.put("teacher_id", teacher.getLong("account_id")).put("teacher_name", teacher.optString("name"))
					.put("pic_url", r.store.pictureUrl(teacher.optLong("picture_id"))));
		}
		return ok(list);
	}
}
