package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: the school tab's ads ("advertise", seeded here with a small picture each), the register
 * page, the SMS code that binds a new device to an account (Store.sendSmsCode writes it to the log) and
 * the children's shows (records of "babyshow": student_id, show_name, media_url, picture_url,
 * bg_img_url, play_count, praise_count, publish_time): the kids' zone's latest, a child's own by day,
 * and deleting one's own child's show.
 */
final class StartEndpoints {
	/** A 1x1 PNG, the ads' picture. */
	private static final byte[] PIXEL = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	static void register(SchoolServer s) {
		s.on("phone/get_yahei_adcontent.do", StartEndpoints::ads);
		s.on("mobile/prevenroll.html", r -> SchoolPageEndpoints.html("注册", "<p>请填写孩子和家长的信息，学校审核后为您开通账号。</p>"));
		s.on("phone/getnewvalidate_code.do", StartEndpoints::sendCode);
		s.on("phone/validate_newpwdcode.do", StartEndpoints::bindDevice);
		s.on("phone/get_latest_show_list", StartEndpoints::latestShows);
		s.on("phone/get_personal_show_list", StartEndpoints::personalShows);
		s.on("phone/del_show", StartEndpoints::deleteShow);
		try {
			String[] titles = {"秋季招生开始啦", "亲子运动会报名"};
			for (String title : titles) {
				JSONObject picture = s.store.add("picture", new JSONObject().put("name", "ad.png"));
				s.store.putFile(picture.getLong("picture_id"), PIXEL);
				picture.put("picture_url", s.pictureBase + "pictures/b/" + picture.getLong("picture_id") + ".png");
				s.store.add("advertise", new JSONObject().put("school_id", 1).put("title", title)
						.put("pic", picture.getString("picture_url")).put("link", s.pictureBase + "phone/school/info/1"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The school's ads: [{pic, title, link}]. */
	static Object ads(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject ad : r.store.find("advertise", "school_id", r.num("school_id"))) {
			list.put(SchoolServer.pick(ad, "pic", "title", "link"));
		}
		return ok(list);
	}

	/** Sends a code for the account; with student_id, the reply names the child's first guardian. */
	static Object sendCode(Req r) throws Exception {
		JSONObject account = r.store.find("account", "account_no", r.str("account_no")).stream().findFirst().orElse(null);
		if (account == null) {
			return fail(4, "no such account");
		}
		String first = account.getString("account_no");
		JSONObject student = r.store.get("student", r.num("student_id"));
		JSONObject guardian = student == null ? null : r.store.get("account", student.optLong("first_account_id"));
		if (guardian != null) {
			first = guardian.getString("account_no");
		}
		r.store.sendSmsCode(account.getString("account_no"));
		return ok(new JSONObject().put("first_account_no", first));
	}

	/** With the code last sent to the account, adds device_code to the account's bound devices. */
	static Object bindDevice(Req r) throws Exception {
		JSONObject account = r.store.find("account", "account_no", r.str("account_no")).stream().findFirst().orElse(null);
		if (account == null || !r.store.checkSmsCode(r.str("account_no"), r.str("validate_code"))) {
			return fail(1, "wrong code");
		}
		if (!account.has("devices")) {
			account.put("devices", new JSONArray());
		}
		account.getJSONArray("devices").put(r.str("device_code"));
		account.put("code_ok", true); // the code also lets FirstEditPswActivity set a new password
		return ok(null);
	}

	/** The latest shows of every child, a page newest first, each with its business_id and publish_name. */
	static Object latestShows(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject show : SchoolPageEndpoints.page(r, "babyshow", s -> true)) {
			JSONObject child = r.store.get("student", show.optLong("student_id"));
			list.put(SchoolServer.pick(show, "student_id", "show_name", "media_url", "picture_url", "bg_img_url", "play_count",
					"praise_count", "publish_time").put("business_id", show.getLong("babyshow_id"))
					.put("publish_name", child == null ? "" : child.optString("student_name")));
		}
		return ok(list);
	}

	/** The child's shows grouped by day, newest first: [{publish_time "YYYY-MM-DD 00:00:00", shows}]. */
	static Object personalShows(Req r) throws Exception {
		JSONArray days = new JSONArray();
		JSONObject day = null;
		for (JSONObject show : SchoolPageEndpoints.page(r, "babyshow", s -> s.optLong("student_id") == r.num("student_id"))) {
			String date = show.optString("publish_time").split(" ")[0] + " 00:00:00";
			if (day == null || !day.getString("publish_time").equals(date)) {
				day = new JSONObject().put("publish_time", date).put("shows", new JSONArray());
				days.put(day);
			}
			day.getJSONArray("shows").put(SchoolServer.pick(show, "show_name", "play_count", "praise_count", "media_url",
					"bg_img_url").put("business_id", show.getLong("babyshow_id")));
		}
		return ok(days);
	}

	/** Deletes show_id when it is a show of a child of the request's account. */
	static Object deleteShow(Req r) throws Exception {
		JSONObject show = r.store.get("babyshow", r.num("show_id"));
		JSONObject account = r.account();
		if (show == null || account == null || !SchoolServer.has(account.optJSONArray("target_id"), show.optLong("student_id"))) {
			return fail(1, "no such show");
		}
		r.store.remove("babyshow", r.num("show_id"));
		return ok(null);
	}
}
