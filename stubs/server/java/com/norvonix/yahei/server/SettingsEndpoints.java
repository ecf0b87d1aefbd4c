package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;

import com.norvonix.yahei.server.SchoolServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account settings: a child's guardians (parent accounts whose target_id holds the child; the child's
 * first_account_id may add, edit and remove others; a new one's password is the last 6 digits of its
 * phone, which the app asks to change), passwords (by the old one, or after an SMS code), a teacher's
 * points from the parents' ratings, and feedback ("feedback").
 */
final class SettingsEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_parents_by_studentid.do", SettingsEndpoints::guardians);
		s.on("parent/phone/add_yahei_parent.do", r -> saveGuardian(r, true));
		s.on("parent/phone/modify_parent.do", r -> saveGuardian(r, false));
		s.on("parent/phone/delete_parent.do", SettingsEndpoints::deleteGuardian);
		s.on("phone/change_password.do", SettingsEndpoints::changePassword);
		s.on("phone/getvalidate_code.do", SettingsEndpoints::sendCode);
		s.on("phone/validate_pwdcode.do", SettingsEndpoints::checkCode);
		s.on("phone/modifypwd_bycode.do", SettingsEndpoints::passwordByCode);
		s.on("phone/teachers/points", SettingsEndpoints::points);
		s.on("phone/feedback_suggest.do", SettingsEndpoints::feedback);
	}

	static JSONObject account(Req r, String accountNo) {
		return r.store.find("account", "account_no", accountNo).stream().findFirst().orElse(null);
	}

	/** The guardians of student_id, the first one marked is_first. */
	static Object guardians(Req r) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		if (child == null) {
			return fail(1, "no such child");
		}
		JSONArray list = new JSONArray();
		for (JSONObject parent : r.store.find("account", "account_type", 3)) {
			if (SchoolServer.has(parent.optJSONArray("target_id"), child.getLong("student_id"))) {
				list.put(SchoolServer.pick(parent, "account_id", "account_no", "relation", "parent_inout", "picture_id")
						.put("student_id", child.getLong("student_id")).put("account_name", parent.optString("name"))
						.put("picture_url", r.store.pictureUrl(parent.optLong("picture_id")))
						.put("is_first", parent.getLong("account_id") == child.optLong("first_account_id")));
			}
		}
		return ok(list);
	}

	/**
	 * first_account_id, student_id and parents {"parents": [{account_name, account_no, relation, parent_inout,
	 * picture_id, account_id when editing}]}. Codes: 1 bad input, 2 not the child's first guardian or no
	 * such guardian, 3 the phone belongs to another account.
	 */
	static Object saveGuardian(Req r, boolean add) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		JSONObject item;
		try {
			item = new JSONObject(r.str("parents")).getJSONArray("parents").getJSONObject(0);
		} catch (Exception e) {
			return fail(1, "no guardian given");
		}
		String phone = item.optString("account_no");
		if (child == null || item.optString("account_name").trim().isEmpty() || !phone.matches("\\d{11}")) {
			return fail(1, "a child, a name and an 11-digit phone are required");
		}
		JSONObject guardian = add ? new JSONObject() : r.store.get("account", item.optLong("account_id"));
		long firstId = child.optLong("first_account_id");
		boolean self = guardian != null && guardian.optLong("account_id") == r.num("first_account_id");
		if (r.num("first_account_id") != firstId && !self || guardian == null
				|| !add && !SchoolServer.has(guardian.optJSONArray("target_id"), child.getLong("student_id"))) {
			return fail(2, "only the first guardian may change the child's guardians");
		}
		synchronized (r.store) {
			JSONObject owner = account(r, phone);
			if (owner != null && owner != guardian) {
				return fail(3, "the phone belongs to another account");
			}
			guardian.put("name", item.getString("account_name")).put("account_no", phone).put("relation", item.optString("relation"))
					.put("parent_inout", item.optInt("parent_inout") == 1);
			if (item.optLong("picture_id") != 0) {
				guardian.put("picture_id", item.optLong("picture_id"));
			}
			if (add) {
				r.store.add("account", guardian.put("account_type", 3).put("school_id", child.optLong("school_id"))
						.put("target_id", new JSONArray().put(child.getLong("student_id")))
						.put("password", Store.md5(phone.substring(phone.length() - 6))));
			}
		}
		return ok(new JSONObject().put("account_id", guardian.getLong("account_id")));
	}

	/** Takes student_id from the guardian account_id (not the first one); an account left with no child goes. */
	static Object deleteGuardian(Req r) throws Exception {
		JSONObject child = r.store.get("student", r.num("student_id"));
		JSONObject guardian = r.store.get("account", r.num("account_id"));
		if (child == null || guardian == null || child.optLong("first_account_id") == guardian.getLong("account_id")) {
			return fail(1, "no such guardian, or the first guardian");
		}
		synchronized (r.store) {
			JSONArray ids = guardian.optJSONArray("target_id");
			for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) {
				if (ids.optLong(i) == child.getLong("student_id")) {
					ids.remove(i);
				}
			}
			if (ids == null || ids.length() == 0) {
				r.store.remove("account", guardian.getLong("account_id"));
			}
		}
		return ok(null);
	}

	/** account_id, old_password and new_password (MD5). Code 1: the old password is wrong. */
	static Object changePassword(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		if (account == null || !account.getString("password").equalsIgnoreCase(r.str("old_password")) || r.str("new_password").isEmpty()) {
			return fail(1, "wrong password");
		}
		account.put("password", r.str("new_password"));
		return ok(null);
	}

	static Object sendCode(Req r) throws Exception {
		if (account(r, r.str("account_no")) == null) {
			return fail(4, "no such account");
		}
		r.store.sendSmsCode(r.str("account_no"));
		return ok(null);
	}

	/** The code last sent to account_no lets the account set a new password once. */
	static Object checkCode(Req r) throws Exception {
		JSONObject account = account(r, r.str("account_no"));
		if (account == null || !r.store.checkSmsCode(r.str("account_no"), r.str("validate_code"))) {
			return fail(1, "wrong code");
		}
		account.put("code_ok", true);
		return ok(null);
	}

	/** account_no and new_password (MD5), once a code has been checked. */
	static Object passwordByCode(Req r) throws Exception {
		JSONObject account = account(r, r.str("account_no"));
		if (account == null || account.remove("code_ok") == null || r.str("new_password").isEmpty()) {
			return fail(1, "no code checked");
		}
		account.put("password", r.str("new_password"));
		return ok(null);
	}

	/** The parents' ratings of teacher account_id, each a point: 2 满意, 1 基本满意, 0 不满意. */
	static Object points(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject rating : r.store.find("teacher_comment", "teacher_id", r.num("account_id"))) {
			String type = rating.optString("type");
			list.put(new JSONObject().put("point", type.equals(CommentEndpoints.FULL) ? 2 : type.equals(CommentEndpoints.BASIC) ? 1 : 0));
		}
		return ok(list);
	}

	static Object feedback(Req r) throws Exception {
		if (r.str("content").trim().isEmpty() || r.store.get("account", r.num("account_id")) == null) {
			return fail(1, "content and an account are required");
		}
		r.store.add("feedback", new JSONObject().put("account_id", r.num("account_id")).put("content", r.str("content"))
				.put("publish_time", AttendanceEndpoints.now()));
		return ok(null);
	}
}
