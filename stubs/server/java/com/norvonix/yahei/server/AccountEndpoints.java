package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.time.LocalDate;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Login, token, rights, version, and the school, class and student info the start asks for. */
final class AccountEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/v1/login.do", AccountEndpoints::login);
		s.on("phone/token/validate", AccountEndpoints::validateToken);
		s.on("phone/get_schoolinfo.do", AccountEndpoints::schoolInfo);
		s.on("phone/get_singleclassinfo.do", AccountEndpoints::classInfo);
		s.on("teacher/phone/get_multiclass.do", AccountEndpoints::accountClasses);
		s.on("phone/get_studentinfo.do", AccountEndpoints::studentInfo);
		s.on("parent/phone/get_focusstudents.do", AccountEndpoints::accountStudents);
		s.on("phone/get_user_right.do", AccountEndpoints::userRight);
		s.on("phone/v2/get_parent_right.do", AccountEndpoints::parentRight);
		s.on("phone/get_yahei_latestversion.do", AccountEndpoints::latestVersion);
	}

	/** The ids in the account's target_id that still exist: classes for staff, children for parents. */
	static JSONArray targets(Store store, JSONObject account) {
		String table = account.optInt("account_type") == 3 ? "student" : "class";
		JSONArray ids = account.optJSONArray("target_id");
		JSONArray found = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (store.get(table, ids.optLong(i)) != null) {
				found.put(ids.optLong(i));
			}
		}
		return found;
	}

	/** Codes: 4 unknown account, 1 wrong password (MD5), 22 unbound device, 2 staff without class, 3 parent without child. */
	static Object login(Req r) throws Exception {
		JSONObject account = r.store.find("account", "account_no", r.str("account_no")).stream().findFirst().orElse(null);
		if (account == null) {
			return fail(4, "no such account");
		}
		if (!account.getString("password").equalsIgnoreCase(r.str("password"))) {
			return fail(1, "wrong password");
		}
		JSONArray devices = account.optJSONArray("devices");
		if (devices != null && devices.length() > 0 && !SchoolServer.has(devices, r.str("device_code"))) {
			return fail(22, "device not bound").put("target", pick(account, "account_id", "account_no", "account_type"));
		}
		JSONArray targets = targets(r.store, account);
		boolean parent = account.optInt("account_type") == 3;
		if (targets.length() == 0) {
			return parent ? fail(3, "no child") : fail(2, "no class");
		}
		JSONObject target = pick(account, "account_id", "account_no", "name", "account_type", "sex", "relation",
				"parent_inout", "school_id", "picture_id");
		String token = r.store.newToken(account.getLong("account_id"));
		// im_id is the account number; the IM signature is the session's token.
		return ok(target.put("target_id", targets).put("token", token).put("is_first", account.optBoolean("is_first"))
				.put("picture_url", r.store.pictureUrl(account.optLong("picture_id")))
				.put("im_id", account.getString("account_no")).put("im_user_sign", token));
	}

	static Object validateToken(Req r) throws Exception {
		JSONObject account = r.account();
		return account != null && account.getLong("account_id") == r.num("account_id") ? ok(null) : fail(1, "token not valid");
	}

	static Object schoolInfo(Req r) throws Exception {
		JSONObject school = r.store.get("school", r.num("school_id"));
		return school == null ? fail(1, "no such school")
				: ok(pick(school, "school_id", "school_name", "school_desc", "school_logo", "picture_urls"));
	}

	static Object classInfo(Req r) throws Exception {
		JSONObject item = r.store.get("class", r.num("class_id"));
		return item == null ? fail(1, "no such class") : ok(pick(item, "class_id", "class_name", "class_type", "class_state", "school_id"));
	}

	/** The classes of a staff account, with their counts of children and teachers. */
	static Object accountClasses(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		if (account == null) {
			return fail(4, "no such account");
		}
		JSONArray list = new JSONArray();
		JSONArray ids = targets(r.store, account);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject item = r.store.get("class", ids.getLong(i));
			int teachers = 0;
			for (JSONObject teacher : r.store.find("account", "account_type", 2)) {
				teachers += SchoolServer.has(teacher.optJSONArray("target_id"), ids.getLong(i)) ? 1 : 0;
			}
			list.put(pick(item, "class_id", "class_name", "class_type", "class_state", "school_id")
					.put("student_number", r.store.find("student", "class_id", ids.getLong(i)).size()).put("teacher_number", teachers));
		}
		return ok(list);
	}

	/** A child with the names of its class, school and first guardian. */
	static JSONObject student(Store store, JSONObject student) throws Exception {
		JSONObject item = pick(student, "student_id", "student_name", "sex", "birthday", "picture_id", "class_id", "school_id",
				"first_account_id", "state");
		JSONObject parent = store.get("account", student.optLong("first_account_id"));
		JSONObject classItem = store.get("class", student.optLong("class_id"));
		JSONObject school = store.get("school", student.optLong("school_id"));
		return item.put("picture_url", store.pictureUrl(student.optLong("picture_id")))
				.put("class_name", classItem == null ? "" : classItem.optString("class_name"))
				.put("school_name", school == null ? "" : school.optString("school_name"))
				.put("first_account_name", parent == null ? "" : parent.optString("name"))
				.put("first_account_no", parent == null ? "" : parent.optString("account_no"));
	}

	static Object studentInfo(Req r) throws Exception {
		JSONObject student = r.store.get("student", r.num("student_id"));
		return student == null ? fail(1, "no such student") : ok(student(r.store, student));
	}

	/** The children of a parent account. */
	static Object accountStudents(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		if (account == null) {
			return fail(4, "no such account");
		}
		JSONArray list = new JSONArray();
		JSONArray ids = targets(r.store, account);
		for (int i = 0; i < ids.length(); i++) {
			list.put(student(r.store, r.store.get("student", ids.getLong(i))));
		}
		return ok(list);
	}

	/** The school's rights as a list of {name, value}. */
	static Object userRight(Req r) throws Exception {
		JSONObject school = r.store.get("school", r.num("school_id"));
		if (school == null || r.store.get("account", r.num("account_id")) == null) {
			return fail(1, "no such school or account");
		}
		JSONObject rights = school.getJSONObject("rights");
		JSONArray list = new JSONArray();
		for (Iterator<String> it = rights.keys(); it.hasNext();) {
			String name = it.next();
			list.put(new JSONObject().put("name", name).put("value", String.valueOf(rights.get(name))));
		}
		return ok(list);
	}

	/** A child's rights: its school's, and VIP while the child's vip_expire_date has not passed. */
	static Object parentRight(Req r) throws Exception {
		JSONObject student = r.store.get("student", r.num("student_id"));
		JSONObject school = student == null ? null : r.store.get("school", student.optLong("school_id"));
		if (school == null) {
			return fail(1, "no such student");
		}
		JSONObject rights = new JSONObject(school.getJSONObject("rights").toString());
		String expire = student.optString("vip_expire_date");
		return ok(rights.put("online_video", !"0".equals(rights.optString("online_video")))
				.put("is_vip", !expire.isEmpty() && expire.compareTo(LocalDate.now().toString()) >= 0)
				.put("vip_expire_date", expire).put("is_term_pay", student.optBoolean("is_term_pay")));
	}

	/** The newest version for the device type. */
	static Object latestVersion(Req r) throws Exception {
		JSONObject latest = null;
		for (JSONObject version : r.store.find("version", "device_type", r.num("device_type"))) {
			if (latest == null || version.getInt("version_num") > latest.getInt("version_num")) {
				latest = version;
			}
		}
		return latest == null ? fail(1, "no version") : ok(pick(latest, "version_num", "version_name", "package_name",
				"publish_time", "must_update", "release_note", "download_list"));
	}
}
