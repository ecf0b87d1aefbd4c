package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Teachers' comments on children ("comment": a title and either rating items
 * {"content":[{name, value}]} or plain text; their likes and replies are "reply" records of
 * business_type 10003, deleted through delete_business.do with 10003) and parents' ratings of
 * teachers ("teacher_comment": type is the rating's label), with the headmaster's monthly report.
 */
final class CommentEndpoints {
	static final int BUSINESS_TYPE = 10003;
	static final String FULL = "满意", BASIC = "基本满意", NO = "不满意";

	static void register(SchoolServer s) {
		s.on("phone/comment_student.do", CommentEndpoints::create);
		s.on("phone/get_comment_student.do", r -> ok(AttendanceEndpoints.page(r, comments(r, "student_id"))));
		s.on("phone/get_class_comment.do", r -> ok(AttendanceEndpoints.page(r, comments(r, "class_id"))));
		s.on("parent/phone/get_teachers_by_stuid.do", CommentEndpoints::teachersOfStudent);
		s.on("parent/phone/comment_teacher.do", CommentEndpoints::commentTeacher);
		s.on("master/phone/get_comments_report.do", CommentEndpoints::report);
		s.on("master/phone/get_singleteacher_comment.do", CommentEndpoints::teacherComments);
		s.store.deletable(BUSINESS_TYPE, "comment");
		try {
			s.store.add("comment", new JSONObject().put("class_id", 11).put("student_id", 301).put("teacher_id", 102)
					.put("title", "今天吃饭很棒").put("content", "{\"content\":[{\"name\":6,\"value\":3}]}").put("publish_time", "2026-12-14 16:00:00"));
			s.store.add("teacher_comment", new JSONObject().put("teacher_id", 102).put("parent_id", 201).put("student_id", 301)
					.put("type", FULL).put("content", "李老师很耐心").put("publish_time", YearMonth.now() + "-01 09:00:00"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** title, content, class_id, student_id, teacher_id: a comment on the child. */
	static Object create(Req r) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		if (child == null || r.store.get("account", r.num("teacher_id")) == null) {
			return fail(1, "no such child or teacher");
		}
		if (r.str("content").trim().isEmpty()) {
			return fail(1, "content is required");
		}
		JSONObject comment = r.store.add("comment", new JSONObject().put("class_id", child.optLong("class_id"))
				.put("student_id", r.num("student_id")).put("teacher_id", r.num("teacher_id")).put("title", r.str("title"))
				.put("content", r.str("content")).put("publish_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("business_id", comment.getLong("comment_id")));
	}

	/** The comments whose field matches the request's, with their rating items and replies. */
	static List<JSONObject> comments(Req r, String field) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject comment : r.store.find("comment", field, r.num(field))) {
			JSONObject teacher = r.store.get("account", comment.getLong("teacher_id"));
			JSONObject child = r.store.get("student", comment.getLong("student_id"));
			String content = comment.getString("content");
			JSONArray items = content.startsWith("{") ? new JSONObject(content).optJSONArray("content") : null;
			rows.add(pick(comment, "title", "publish_time", "student_id").put("business_id", comment.getLong("comment_id"))
					.put("content", items == null ? content : comment.getString("title")).put("subitems", items == null ? new JSONArray() : items)
					.put("account_name", teacher == null ? "" : teacher.optString("name"))
					.put("account_url", teacher == null ? "" : r.store.pictureUrl(teacher.optLong("picture_id")))
					.put("student_name", child == null ? "" : child.optString("student_name"))
					.put("pic_url", child == null ? "" : r.store.pictureUrl(child.optLong("picture_id")))
					.put("replies", new JSONArray(ClassSpaceEndpoints.replies(r, comment.getLong("comment_id"), BUSINESS_TYPE))));
		}
		return rows;
	}

	/** The teachers of the child's class. */
	static Object teachersOfStudent(Req r) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		if (child == null) {
			return fail(1, "no such child");
		}
		return ContactEndpoints.staff(r, a -> a.optInt("account_type") == 2 && SchoolServer.has(a.optJSONArray("target_id"), child.optLong("class_id")));
	}

	/** teacher_id, type (the rating), content, parent_id, student_id: a parent's rating of a teacher. */
	static Object commentTeacher(Req r) throws Exception {
		JSONObject teacher = r.store.get("account", r.num("teacher_id"));
		if (teacher == null || teacher.optInt("account_type") != 2 || r.store.get("account", r.num("parent_id")) == null) {
			return fail(1, "no such teacher or parent");
		}
		if (r.str("content").trim().isEmpty() || !List.of(FULL, BASIC, NO).contains(r.str("type"))) {
			return fail(1, "content and a rating are required");
		}
		JSONObject rating = r.store.add("teacher_comment", new JSONObject().put("teacher_id", r.num("teacher_id"))
				.put("parent_id", r.num("parent_id")).put("student_id", r.num("student_id")).put("type", r.str("type"))
				.put("content", r.str("content")).put("publish_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("business_id", rating.getLong("teacher_comment_id")));
	}

	/** school_id, month: per teacher of the school, the month's ratings counted and the percentage (basically) satisfied. */
	static Object report(Req r) throws Exception {
		if (r.store.get("school", r.num("school_id")) == null) {
			return fail(1, "no such school");
		}
		String month = ReportEndpoints.month(r.str("month")).toString();
		JSONArray list = new JSONArray();
		for (JSONObject teacher : r.store.find("account", "school_id", r.num("school_id"))) {
			if (teacher.optInt("account_type") != 2) {
				continue;
			}
			int full = 0, basic = 0, no = 0;
			for (JSONObject rating : ratings(r, teacher.getLong("account_id"), month)) {
				full += rating.getString("type").equals(FULL) ? 1 : 0;
				basic += rating.getString("type").equals(BASIC) ? 1 : 0;
				no += rating.getString("type").equals(NO) ? 1 : 0;
			}
			int all = full + basic + no;
			list.put(new JSONObject().put("account_id", teacher.getLong("account_id")).put("account_name", teacher.optString("name"))
					.put("picture_url", r.store.pictureUrl(teacher.optLong("picture_id"))).put("full_satisfy", String.valueOf(full))
					.put("basic_satisfy", String.valueOf(basic)).put("no_satisfy", String.valueOf(no))
					.put("satisfaction", String.valueOf(all == 0 ? 0 : (full + basic) * 100 / all)));
		}
		return ok(list);
	}

	/** teacher_id, month: that month's ratings of the teacher. */
	static Object teacherComments(Req r) throws Exception {
		JSONObject teacher = r.store.get("account", r.num("teacher_id"));
		if (teacher == null) {
			return fail(1, "no such teacher");
		}
		JSONArray list = new JSONArray();
		for (JSONObject rating : ratings(r, r.num("teacher_id"), ReportEndpoints.month(r.str("month")).toString())) {
			JSONObject parent = r.store.get("account", rating.optLong("parent_id"));
			JSONObject child = r.store.get("student", rating.optLong("student_id"));
			list.put(pick(rating, "type", "content", "publish_time").put("business_id", String.valueOf(rating.getLong("teacher_comment_id")))
					.put("teacher_name", teacher.optString("name")).put("teacher_url", r.store.pictureUrl(teacher.optLong("picture_id")))
					.put("account_name", parent == null ? "" : parent.optString("name"))
					.put("picture_url", parent == null ? "" : r.store.pictureUrl(parent.optLong("picture_id")))
					.put("student_name", child == null ? "" : child.optString("student_name")));
		}
		return ok(list);
	}

	/** The teacher's ratings published in the month ("yyyy-MM"). */
	private static List<JSONObject> ratings(Req r, long teacherId, String month) {
		List<JSONObject> list = r.store.find("teacher_comment", "teacher_id", teacherId);
		list.removeIf(c -> !c.optString("publish_time").startsWith(month));
		return list;
	}
}
