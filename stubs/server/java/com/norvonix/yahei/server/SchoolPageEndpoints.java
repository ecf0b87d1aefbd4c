package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * School pages: news ("school_news"), staff, children's works ("babyworks", published by staff with
 * uploaded pictures), shared articles ("share": type 2 for teachers, 3 for parents), the school's
 * live cameras ("camera": class_id 0 for the whole school, "config" its open hours) and the web
 * pages that the lists link to. News, articles and cameras are seeded here.
 */
final class SchoolPageEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_schoolnewslist.do", SchoolPageEndpoints::news);
		s.on("phone/get_staffinfolist.do", SchoolPageEndpoints::staff);
		s.on("phone/publish_babyworks", SchoolPageEndpoints::publishWork);
		s.on("phone/get_babyworkslist.do", SchoolPageEndpoints::works);
		s.on("phone/get_yahei_share.do", SchoolPageEndpoints::shares);
		s.on("interface/get_online_list.do", SchoolPageEndpoints::cameras);
		s.on("phone/school/info/", SchoolPageEndpoints::schoolPage);
		s.on("phone/news/view.html", r -> page(r, "school_news", "name"));
		s.on("phone/share/view.html", r -> page(r, "share", "title"));
		s.on("phone/staff/view.html", SchoolPageEndpoints::staffPage);
		s.on("phone/babyworks/view.html", SchoolPageEndpoints::workPage);
		s.on("phone/get_yahei_help.do", r -> html("使用帮助", "<p>" + HELP[(int) Math.max(0, Math.min(3, r.num("app_type")))] + "</p>"));
		s.on("phone/get_yahei_about.do", r -> html("关于", "<p>家园共育，连接幼儿园与家庭。</p>"));
		try {
			seed(s.store);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void seed(Store store) throws Exception {
		String[] news = {"新学期开学通知", "秋季运动会圆满结束", "冬季流感预防指南", "家长开放日活动回顾", "幼儿园获评市级示范园",
				"安全教育周活动", "元旦文艺汇演预告", "食堂新菜单上线", "图书漫游节开幕", "亲子植树活动", "消防演练顺利进行", "寒假放假安排"};
		for (int i = 0; i < news.length; i++) {
			store.add("school_news", new JSONObject().put("school_id", 1).put("name", news[i])
					.put("content", news[i] + "。详情请咨询班级老师。").put("publish_time", String.format("2026-12-%02d 09:00:00", i + 1)));
		}
		for (int i = 1; i <= 12; i++) {
			store.add("share", new JSONObject().put("type", 3).put("title", "育儿小贴士第" + i + "期")
					.put("content", "陪孩子阅读、运动和好好睡觉，第" + i + "期。").put("publish_time", String.format("2026-11-%02d 08:00:00", i)));
		}
		for (int i = 1; i <= 3; i++) {
			store.add("share", new JSONObject().put("type", 2).put("title", "教学心得第" + i + "篇")
					.put("content", "如何组织好区域活动，第" + i + "篇。").put("publish_time", String.format("2026-11-%02d 10:00:00", i)));
		}
		store.add("camera", new JSONObject().put("school_id", 1).put("class_id", 0).put("videoname", "幼儿园大门")
				.put("videolocation", "大门口").put("config", "00:00-23:59").put("hk_accesstoken", "token-gate")
				.put("hk_deviceserial", "D0001").put("channel_no", 1));
		store.add("camera", new JSONObject().put("school_id", 1).put("class_id", 11).put("videoname", "大一班教室")
				.put("videolocation", "大一班").put("config", "09:00-11:30,14:30-16:30").put("hk_accesstoken", "token-class11")
				.put("hk_deviceserial", "D0002").put("channel_no", 1));
	}

	private static final String[] HELP = {"请先登录。", "园长可查看全园的通知、考勤、报表和直播。", "老师可发布通知、作业、点评和幼儿作品。",
			"家长可查看孩子的通知、作业、考勤、成长记录和园所直播。"};

	/** The address the app reached this server by, ending in "/". */
	static String base(Req r) {
		return "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/";
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Newest first, at most page_size (10 when not given): newer than tagid when forward is "true"
	 * or 1, else older than it; tagid 0 sets no bound.
	 */
	static List<JSONObject> page(Req r, String table, Predicate<JSONObject> visible) {
		long tag = r.num("tagid");
		boolean newer = "true".equals(r.str("forward")) || "1".equals(r.str("forward"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : r.store.all(table)) {
			long id = row.optLong(table + "_id");
			if (visible.test(row) && (tag <= 0 || (newer ? id > tag : id < tag))) {
				rows.add(row);
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong(table + "_id")).reversed());
		return rows.subList(0, (int) Math.min(r.num("page_size") > 0 ? r.num("page_size") : 10, rows.size()));
	}

	static Object news(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : page(r, "school_news", n -> n.optLong("school_id") == r.num("school_id"))) {
			long id = row.getLong("school_news_id");
			list.put(pick(row, "name", "publish_time").put("business_id", id).put("cover_url", "")
					.put("link_url", base(r) + "phone/news/view.html?id=" + id));
		}
		return ok(list);
	}

	static Object staff(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject account : r.store.find("account", "school_id", r.num("school_id"))) {
			if (account.optInt("account_type") != 3) {
				list.put(new JSONObject().put("name", account.optString("name"))
						.put("portrait_url", r.store.pictureUrl(account.optLong("picture_id")))
						.put("link_url", base(r) + "phone/staff/view.html?id=" + account.getLong("account_id")));
			}
		}
		return ok(list);
	}

	/** A staff member publishes a child's work: the child of the school, the uploaded pictures and a description. */
	static Object publishWork(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		JSONObject child = r.store.get("student", r.num("student_id"));
		if (account == null || account.optInt("account_type") == 3) {
			return fail(1, "only staff can publish");
		}
		if (child == null || child.optLong("school_id") != r.num("school_id")) {
			return fail(1, "no such student in the school");
		}
		JSONArray pictures = new JSONArray();
		for (String id : r.str("img_ids").split(",")) {
			if (id.trim().matches("\\d+") && r.store.get("picture", Long.parseLong(id.trim())) != null) {
				pictures.put(Long.parseLong(id.trim()));
			}
		}
		if (pictures.length() == 0) {
			return fail(1, "no pictures");
		}
		JSONObject work = r.store.add("babyworks", new JSONObject().put("account_id", account.getLong("account_id"))
				.put("student_id", child.getLong("student_id")).put("school_id", child.optLong("school_id"))
				.put("picture_ids", pictures).put("description", r.str("description")).put("publish_time", now()));
		return ok(new JSONObject().put("business_id", work.getLong("babyworks_id")));
	}

	static Object works(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject work : page(r, "babyworks", w -> w.optLong("school_id") == r.num("school_id"))) {
			JSONObject child = r.store.get("student", work.optLong("student_id"));
			JSONObject cls = r.store.get("class", child.optLong("class_id"));
			long id = work.getLong("babyworks_id");
			list.put(new JSONObject().put("business_id", id).put("name", child.optString("student_name"))
					.put("class_name", cls == null ? "" : cls.optString("class_name")).put("publish_time", work.optString("publish_time"))
					.put("cover_url", r.store.pictureUrl(work.getJSONArray("picture_ids").getLong(0)))
					.put("link_url", base(r) + "phone/babyworks/view.html?id=" + id));
		}
		return ok(list);
	}

	static Object shares(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject share : page(r, "share", a -> a.optLong("type") == r.num("type"))) {
			long id = share.getLong("share_id");
			list.put(pick(share, "title", "type", "content", "publish_time").put("business_id", id).put("pic_url", "")
					.put("content_url", base(r) + "phone/share/view.html?id=" + id));
		}
		return ok(list);
	}

	/** The cameras a user may watch: a headmaster's school (business_id), else a class's and its school-wide ones. */
	static Object cameras(Req r) throws Exception {
		JSONObject account = r.store.get("account", r.num("account_id"));
		if (account == null) {
			return fail(1, "no such account");
		}
		long id = r.num("business_id");
		JSONObject cls = r.store.get("class", id);
		JSONArray list = new JSONArray();
		for (JSONObject camera : r.store.all("camera")) {
			boolean mine = account.optInt("account_type") == 1 ? camera.optLong("school_id") == id
					: cls != null && (camera.optLong("class_id") == id
							|| camera.optLong("class_id") == 0 && camera.optLong("school_id") == cls.optLong("school_id"));
			if (mine) {
				list.put(pick(camera, "videoname", "videolocation", "config", "hk_accesstoken", "hk_deviceserial", "channel_no")
						.put("videoid", String.valueOf(camera.getLong("camera_id"))).put("account_no", "").put("account_pwd", ""));
			}
		}
		return ok(list);
	}

	/** A small HTML page served as text/html. */
	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The record's page (?id=): its title field and content. */
	static Object page(Req r, String table, String titleField) {
		JSONObject row = r.store.get(table, r.num("id"));
		return row == null || !row.has(titleField) ? null
				: html(row.optString(titleField), "<p>" + row.optString("publish_time") + "</p><p>" + esc(row.optString("content")) + "</p>");
	}

	/** phone/school/info/ID: the school's name and description. */
	static Object schoolPage(Req r) {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject school = id.matches("\\d+") ? r.store.get("school", Long.parseLong(id)) : null;
		return school == null ? null : html(school.optString("school_name"), "<p>" + esc(school.optString("school_desc")) + "</p>");
	}

	static Object staffPage(Req r) {
		JSONObject account = r.store.get("account", r.num("id"));
		if (account == null || account.optInt("account_type") == 3) {
			return null;
		}
		StringBuilder classes = new StringBuilder();
		JSONArray ids = account.optJSONArray("target_id");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject cls = r.store.get("class", ids.optLong(i));
			classes.append(cls == null ? "" : " " + esc(cls.optString("class_name")));
		}
		return html(account.optString("name"), "<p>" + (account.optInt("account_type") == 1 ? "园长" : "老师") + "</p><p>任教班级："
				+ classes.toString().trim() + "</p>");
	}

	static Object workPage(Req r) throws Exception {
		JSONObject work = r.store.get("babyworks", r.num("id"));
		if (work == null) {
			return null;
		}
		JSONObject child = r.store.get("student", work.optLong("student_id"));
		StringBuilder body = new StringBuilder("<p>" + esc(work.optString("description")) + "</p>");
		JSONArray ids = work.getJSONArray("picture_ids");
		for (int i = 0; i < ids.length(); i++) {
			body.append("<img src=\"").append(esc(r.store.pictureUrl(ids.getLong(i)))).append("\" width=\"100%\">");
		}
		return html(child == null ? "幼儿作品" : child.optString("student_name") + "的作品", body.toString());
	}
}
