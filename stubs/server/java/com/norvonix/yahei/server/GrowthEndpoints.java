package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A child's growth records ("growth": height and weight on a date, deleted through
 * delete_business.do with business_type 10020), the edit of a child's details with its first
 * guardian's name and phone, and the change of a child's (type 2) or an account's picture.
 */
final class GrowthEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_growth.do", GrowthEndpoints::list);
		s.on("phone/upload_growth.do", GrowthEndpoints::upload);
		s.on("phone/modify_stuinfo.do", GrowthEndpoints::modifyStudent);
		s.on("phone/change_picture.do", GrowthEndpoints::changePicture);
		s.store.deletable(10020, "growth");
		try {
			s.store.add("growth", new JSONObject().put("student_id", 301).put("stature", 104.5).put("weight", 17.2)
					.put("operator_id", 102).put("growth_time", "2026-09-01"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The records of student_id by date. */
	static Object list(Req r) throws Exception {
		if (r.store.get("student", r.num("student_id")) == null) {
			return fail(1, "no such child");
		}
		List<JSONObject> rows = r.store.find("growth", "student_id", r.num("student_id"));
		rows.sort(Comparator.comparing((JSONObject g) -> g.optString("growth_time")));
		JSONArray list = new JSONArray();
		for (JSONObject growth : rows) {
			JSONObject operator = r.store.get("account", growth.optLong("operator_id"));
			list.put(pick(growth, "growth_id", "stature", "weight", "growth_time")
					.put("operator_name", operator == null ? "" : operator.optString("name"))
					.put("operator_type", operator == null ? "" : String.valueOf(operator.optInt("account_type"))));
		}
		return ok(list);
	}

	/** student_id, stature (cm), weight (kg), operator_id and growth_time: a new record. */
	static Object upload(Req r) throws Exception {
		if (r.store.get("student", r.num("student_id")) == null || r.store.get("account", r.num("operator_id")) == null) {
			return fail(1, "no such child or operator");
		}
		double stature, weight;
		try {
			stature = Double.parseDouble(r.str("stature"));
			weight = Double.parseDouble(r.str("weight"));
		} catch (NumberFormatException e) {
			return fail(1, "stature and weight must be numbers");
		}
		if (stature <= 0 || weight <= 0 || r.str("growth_time").isEmpty()) {
			return fail(1, "stature, weight and date are required");
		}
		JSONObject growth = r.store.add("growth", new JSONObject().put("student_id", r.num("student_id")).put("stature", stature)
				.put("weight", weight).put("operator_id", r.num("operator_id")).put("growth_time", r.str("growth_time")));
		return ok(new JSONObject().put("growth_id", growth.getLong("growth_id")));
	}

	/** student_id, student_name, sex, birthday, first_account_name, first_account_no. */
	static Object modifyStudent(Req r) throws Exception {
		JSONObject student = r.store.get("student", r.num("student_id"));
		if (student == null) {
			return fail(1, "no such child");
		}
		JSONObject parent = r.store.get("account", student.optLong("first_account_id"));
		if (r.str("student_name").trim().isEmpty() || (parent != null && r.str("first_account_no").trim().isEmpty())) {
			return fail(1, "name and phone are required");
		}
		for (JSONObject other : r.store.find("account", "account_no", r.str("first_account_no"))) {
			if (parent == null || other.getLong("account_id") != parent.getLong("account_id")) {
				return fail(2, "phone number already used");
			}
		}
		student.put("student_name", r.str("student_name").trim()).put("sex", r.num("sex")).put("birthday", r.str("birthday"));
		if (parent != null) {
			parent.put("name", r.str("first_account_name")).put("account_no", r.str("first_account_no"));
		}
		return ok(AccountEndpoints.student(r.store, student));
	}

	/** account_id (a child's id when type is 2) and picture_id: the new picture. */
	static Object changePicture(Req r) throws Exception {
		JSONObject owner = r.store.get(r.num("type") == 2 ? "student" : "account", r.num("account_id"));
		if (owner == null || r.store.get("picture", r.num("picture_id")) == null) {
			return fail(1, "no such owner or picture");
		}
		owner.put("picture_id", r.num("picture_id"));
		return ok(new JSONObject().put("picture_url", r.store.pictureUrl(r.num("picture_id"))));
	}
}
