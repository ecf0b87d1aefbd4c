package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;

import com.norvonix.yahei.server.SchoolServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * publish_photo.do: an uploaded picture with its caption goes into the albums (ClassSpaceEndpoints'
 * "post" of type 3) of the children tagged in it.
 */
final class PhotoEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/publish_photo.do", PhotoEndpoints::publish);
	}

	/** account_id, picture_id, content and reference_id (the tagged children, comma separated). */
	static Object publish(Req r) throws Exception {
		JSONObject author = r.store.get("account", r.num("account_id"));
		String url = r.store.pictureUrl(r.num("picture_id"));
		JSONArray refs = new JSONArray();
		for (String id : r.str("reference_id").split(",")) {
			if (id.trim().matches("\\d+") && r.store.get("student", Long.parseLong(id.trim())) != null) {
				refs.put(Long.parseLong(id.trim()));
			}
		}
		if (author == null || url.isEmpty() || refs.length() == 0) {
			return fail(1, "no author, picture or child");
		}
		JSONObject post = r.store.add("post", new JSONObject().put("type", 3).put("refs", refs).put("title", r.str("content"))
				.put("content", r.str("content")).put("account_id", author.getLong("account_id"))
				.put("publish_time", AttendanceEndpoints.now()).put("picture_urls", new JSONArray().put(url))
				.put("video_urls", new JSONArray()));
		return ok(new JSONObject().put("business_id", post.getLong("post_id")));
	}
}
