package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Part;
import com.norvonix.yahei.server.SchoolServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class space and child albums ("post": type 2 class space of the class reference_id, 3 album of
 * the children listed in reference_id, 6 and 7 the other spaces RecordActivity publishes to), with
 * photos or a video and its cover uploaded in one request, paged lists with their likes and
 * comments (the "reply" records of business_type 10006), growth records, the shared page and
 * delete_business.do for business_type 10006.
 */
final class ClassSpaceEndpoints {
	static final int BUSINESS_TYPE = 10006;

	static void register(SchoolServer s) {
		s.on("phone/classshowmultiupload.do", ClassSpaceEndpoints::create);
		s.on("phone/get_albumns.do", ClassSpaceEndpoints::list);
		s.on("phone/get_growup_record.do", ClassSpaceEndpoints::growupRecord);
		s.on("phone/get_single_reply.do", ClassSpaceEndpoints::singleReply);
		s.on("share/albumn/", ClassSpaceEndpoints::share);
		s.store.deletable(BUSINESS_TYPE, "post");
		try {
			s.store.add("post", new JSONObject().put("type", 2).put("refs", new JSONArray().put(11)).put("title", "今天的户外活动")
					.put("content", "今天的户外活动").put("account_id", 102).put("publish_time", "2026-12-15 10:30:00")
					.put("picture_urls", new JSONArray()).put("video_urls", new JSONArray()));
			s.store.add("post", new JSONObject().put("type", 3).put("refs", new JSONArray().put(301)).put("title", "小明画的画")
					.put("content", "小明画的画").put("account_id", 102).put("publish_time", "2026-12-16 15:00:00")
					.put("picture_urls", new JSONArray()).put("video_urls", new JSONArray()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** content, type, reference_id (ids, comma separated), account_id and the files images[i]. */
	static Object create(Req r) throws Exception {
		JSONObject author = r.store.get("account", r.num("account_id"));
		JSONArray refs = new JSONArray();
		for (String id : r.str("reference_id").split(",")) {
			if (id.trim().matches("\\d+")) {
				refs.put(Long.parseLong(id.trim()));
			}
		}
		if (author == null || refs.length() == 0 || r.num("type") == 0) {
			return fail(1, "no author, type or reference");
		}
		if (r.str("content").trim().isEmpty() && r.files.isEmpty()) {
			return fail(1, "nothing to publish");
		}
		JSONArray pictures = new JSONArray(), videos = new JSONArray();
		for (Part part : r.files) {
			JSONObject file = FileEndpoints.store(r, part);
			boolean video = part.filename().toLowerCase().endsWith(".mp4") || String.valueOf(part.type()).startsWith("video/");
			(video ? videos : pictures).put(file.getString("picture_url"));
		}
		JSONObject post = r.store.add("post", new JSONObject().put("type", r.num("type")).put("refs", refs)
				.put("title", r.str("title")).put("content", r.str("content")).put("account_id", author.getLong("account_id"))
				.put("publish_time", AttendanceEndpoints.now()).put("picture_urls", pictures).put("video_urls", videos));
		return ok(new JSONObject().put("business_id", post.getLong("post_id")));
	}

	/** A page (tagid, forward, page_size) of the posts of type for reference_id. */
	static Object list(Req r) throws Exception {
		return ok(AttendanceEndpoints.page(r, posts(r, r.num("type"), r.num("reference_id"))));
	}

	/** The child's album posts after (forward 1) or before (0) the date tagid, newest first. */
	static Object growupRecord(Req r) throws Exception {
		if (r.store.get("student", r.num("student_id")) == null) {
			return fail(1, "no such child");
		}
		String date = r.str("tagid");
		boolean newer = r.num("forward") == 1;
		List<JSONObject> rows = posts(r, 3, r.num("student_id"));
		rows.removeIf(p -> newer ? p.optString("publish_time").compareTo(date) <= 0 : p.optString("publish_time").compareTo(date) >= 0);
		return ok(AttendanceEndpoints.page(r, rows));
	}

	/** The comments and likes of one post newer than reply_maxid. */
	static Object singleReply(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject reply : replies(r, r.num("business_id"), r.num("business_type") == 0 ? BUSINESS_TYPE : r.num("business_type"))) {
			if (reply.getLong("reply_id") > r.num("reply_maxid")) {
				list.put(reply);
			}
		}
		return ok(list);
	}

	/** share/albumn/ID: a page with the post's text, photos and video. */
	static Object share(Req r) throws Exception {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject post = id.matches("\\d+") ? r.store.get("post", Long.parseLong(id)) : null;
		if (post == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><p>")
				.append(post.optString("content").replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
		for (String kind : new String[] { "picture", "video" }) {
			JSONArray urls = post.getJSONArray(kind + "_urls");
			for (int i = 0; i < urls.length(); i++) {
				html.append(kind.equals("video") ? "<video controls src=\"" : "<img src=\"").append(urls.get(i)).append("\"/>");
			}
		}
		return html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The posts of the type that name the reference, as the lists give them. */
	static List<JSONObject> posts(Req r, long type, long reference) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject post : r.store.find("post", "type", type)) {
			if (SchoolServer.has(post.getJSONArray("refs"), reference)) {
				JSONObject author = r.store.get("account", post.getLong("account_id"));
				rows.add(pick(post, "type", "title", "content", "account_id", "publish_time", "picture_urls", "video_urls")
						.put("business_id", post.getLong("post_id")).put("reference_id", reference)
						.put("account_name", author == null ? "" : author.optString("name"))
						.put("account_url", author == null ? "" : r.store.pictureUrl(author.optLong("picture_id")))
						.put("replies", new JSONArray(replies(r, post.getLong("post_id"), type == 6 ? 10013 : type == 7 ? 10014 : BUSINESS_TYPE))));
			}
		}
		return rows;
	}

	/** The likes and comments on the post, with their senders' and receivers' names and pictures. */
	static List<JSONObject> replies(Req r, long postId) throws Exception {
		return replies(r, postId, BUSINESS_TYPE);
	}

	/** The same for the records of another business_type (10003: comments on children). */
	static List<JSONObject> replies(Req r, long postId, long businessType) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject reply : r.store.find("reply", "business_id", postId)) {
			if (reply.optLong("business_type") != businessType) {
				continue;
			}
			JSONObject item = pick(reply, "reply_id", "reply_type", "content", "reply_time", "business_id", "business_type");
			for (String role : new String[] { "sender", "receiver" }) {
				JSONObject who = r.store.get("account", reply.optLong(role + "_id"));
				item.put(role + "_id", reply.optLong(role + "_id")).put(role + "_name", who == null ? "" : who.optString("name"))
						.put(role + "_picture_url", who == null ? "" : r.store.pictureUrl(who.optLong("picture_id")));
			}
			list.add(item);
		}
		return list;
	}
}
