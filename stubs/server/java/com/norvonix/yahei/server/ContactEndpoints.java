package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.has;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contacts: the school's staff, a class's teachers and one staff member's details (headmaster only).
 * A staff member's IM id is the account number, as login gives it.
 */
final class ContactEndpoints {
	static void register(SchoolServer s) {
		s.on("teacher/phone/getteachers.do", r -> staff(r, a -> a.optLong("school_id") == r.num("school_id")));
		s.on("phone/get_teachers_byclassId.do",
				r -> staff(r, a -> a.optInt("account_type") == 2 && has(a.optJSONArray("target_id"), r.num("class_id"))));
		s.on("master/phone/get_single_teacher.do", ContactEndpoints::teacher);
	}

	/** The staff accounts that match, as the teacher list reads them (class_id is their first class). */
	static Object staff(Req r, Predicate<JSONObject> which) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject account : r.store.all("account")) {
			if (account.optInt("account_type") != 3 && which.test(account)) {
				JSONArray classes = AccountEndpoints.targets(r.store, account);
				list.put(pick(account, "account_id", "account_no", "picture_id", "position").put("account_name", account.optString("name"))
						.put("class_id", classes.optLong(0)).put("im_id", account.optString("account_no"))
						.put("picture_url", r.store.pictureUrl(account.optLong("picture_id"))));
			}
		}
		return ok(list);
	}

	/** A staff member's details, for the headmaster; sex 1 is male. */
	static Object teacher(Req r) throws Exception {
		JSONObject me = r.account();
		if (me == null || me.optInt("account_type") != 1) {
			return fail(5, "headmaster only");
		}
		JSONObject account = AttendanceEndpoints.staff(r, r.num("teacher_id"));
		if (account == null || account.optLong("school_id") != me.optLong("school_id")) {
			return fail(1, "no such teacher");
		}
		return ok(pick(account, "account_id", "account_no", "picture_id", "position", "employ_date", "birth", "salary", "address", "note")
				.put("account_name", account.optString("name")).put("sex", "男".equals(account.optString("sex")) ? 1 : 2)
				.put("picture_url", r.store.pictureUrl(account.optLong("picture_id"))));
	}
}
