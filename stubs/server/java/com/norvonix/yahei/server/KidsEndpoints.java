package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.io.InputStream;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The kids' corner: the media library ("paradise": res_type 1 songs, 2 stories, 3 cartoons, 4 English,
 * 5 poems; seeded with small files from server/kids/), play and like counters (business_type 10015 a
 * medium, 10016 a show), the TOP shows, uploading a show (the "babyshow" records of StartEndpoints) and
 * the shared page of a show and delete_business.do for the community posts (10013 the school's, 10014 the parents'; one seeded).
 */
final class KidsEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_paradise_media", KidsEndpoints::media);
		s.on("phone/commit_praise_play_count", KidsEndpoints::count);
		s.on("phone/get_top_show_list", KidsEndpoints::topShows);
		s.on("phone/upload_paradise_show", KidsEndpoints::uploadShow);
		s.on("share/show/", KidsEndpoints::sharePage);
		s.store.deletable(10013, "post");
		s.store.deletable(10014, "post");
		try {
			String[][] names = { { "小星星", "两只老虎", "拔萝卜" }, { "小红帽", "龟兔赛跑", "三只小猪" }, { "小猪佩奇", "海底小纵队", "汪汪队" },
					{ "ABC Song", "Hello", "Colors" }, { "静夜思", "春晓", "咏鹅" } };
			for (int type = 1; type <= 5; type++) {
				String file = type <= 2 ? "song.mp3" : "clip.mp4";
				for (String name : names[type - 1]) {
					s.store.add("paradise", new JSONObject().put("res_type", type).put("media_name", name).put("reference", "亚黑乐园")
							.put("media_url", serve(s, file)).put("picture_url", "").put("play_count", 0).put("praise_count", 0));
				}
			}
			String[][] shows = { { "301", "我会唱小星星", "12" }, { "302", "小红的故事", "30" }, { "303", "一起数到十", "5" } };
			for (String[] show : shows) {
				s.store.add("babyshow", new JSONObject().put("student_id", Long.parseLong(show[0])).put("show_name", show[1])
						.put("media_url", serve(s, "song.mp3")).put("picture_url", "").put("bg_img_url", "")
						.put("play_count", Integer.parseInt(show[2])).put("praise_count", 1).put("publish_time", "2026-12-10 18:00:00"));
			}
			s.store.add("post", new JSONObject().put("type", 6).put("refs", new JSONArray().put(1)).put("title", "区域活动怎么组织")
					.put("content", "大家的区域活动是怎么组织的？欢迎交流。").put("account_id", 102).put("publish_time", "2026-12-14 20:00:00")
					.put("picture_urls", new JSONArray()).put("video_urls", new JSONArray()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the seed file server/kids/NAME as a picture record and returns its address. */
	private static String serve(SchoolServer s, String name) throws Exception {
		try (InputStream in = KidsEndpoints.class.getResourceAsStream("/server/kids/" + name)) {
			JSONObject picture = s.store.add("picture", new JSONObject().put("name", name));
			s.store.putFile(picture.getLong("picture_id"), in.readAllBytes());
			String url = s.pictureBase + "pictures/b/" + picture.getLong("picture_id") + name.substring(name.lastIndexOf('.'));
			picture.put("picture_url", url);
			return url;
		}
	}

	/** A page (tagid, forward, page_size) of the media of res_type, newest first. */
	static Object media(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject m : SchoolPageEndpoints.page(r, "paradise", m -> m.optLong("res_type") == r.num("res_type"))) {
			list.put(pick(m, "media_name", "media_url", "picture_url", "play_count", "praise_count", "reference")
					.put("business_id", m.getLong("paradise_id")));
		}
		return ok(list);
	}

	/** type 1 counts a play, 0 a like, of business_id (business_type 10015 a medium, 10016 a show). */
	static Object count(Req r) throws Exception {
		long bt = r.num("business_type");
		JSONObject row = r.store.get(bt == 10015 ? "paradise" : bt == 10016 ? "babyshow" : "", r.num("business_id"));
		String field = "1".equals(r.str("type")) ? "play_count" : "0".equals(r.str("type")) ? "praise_count" : null;
		if (row == null || field == null) {
			return fail(1, "no such business or type");
		}
		row.put(field, row.optInt(field) + 1);
		return ok(pick(row, "play_count", "praise_count"));
	}

	/** The ten most played shows, as the latest shows list gives them. */
	static Object topShows(Req r) throws Exception {
		List<JSONObject> rows = r.store.all("babyshow");
		rows.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("play_count")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject show : rows.subList(0, Math.min(10, rows.size()))) {
			JSONObject child = r.store.get("student", show.optLong("student_id"));
			list.put(pick(show, "student_id", "show_name", "media_url", "picture_url", "bg_img_url", "play_count", "praise_count",
					"publish_time").put("business_id", show.getLong("babyshow_id"))
					.put("publish_name", child == null ? "" : child.optString("student_name")));
		}
		return ok(list);
	}

	/** A show of the account's child student_id from the uploaded media_id, with the background bg_img_id. */
	static Object uploadShow(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		JSONObject media = r.store.get("picture", r.num("media_id"));
		if (account == null || !SchoolServer.has(account.optJSONArray("target_id"), r.num("student_id"))) {
			return fail(1, "not the account's child");
		}
		if (media == null || r.str("show_name").trim().isEmpty()) {
			return fail(2, "no recording or name");
		}
		JSONObject show = r.store.add("babyshow", new JSONObject().put("student_id", r.num("student_id"))
				.put("show_name", r.str("show_name").trim()).put("media_url", media.optString("picture_url"))
				.put("picture_url", r.store.pictureUrl(r.store.get("student", r.num("student_id")).optLong("picture_id")))
				.put("bg_img_url", r.store.pictureUrl(r.num("bg_img_id"))).put("play_count", 0).put("praise_count", 0)
				.put("publish_time", AttendanceEndpoints.now()));
		return ok(new JSONObject().put("business_id", show.getLong("babyshow_id")));
	}

	/** share/show/ID: a page that plays the show. */
	static Object sharePage(Req r) throws Exception {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject show = id.matches("\\d+") ? r.store.get("babyshow", Long.parseLong(id)) : null;
		return show == null ? null : SchoolPageEndpoints.html(show.optString("show_name"),
				"<audio controls src=\"" + SchoolPageEndpoints.esc(show.optString("media_url")) + "\"></audio>");
	}
}
