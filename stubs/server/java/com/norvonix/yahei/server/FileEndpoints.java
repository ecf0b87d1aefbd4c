package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;
import static com.norvonix.yahei.server.SchoolServer.pick;

import com.norvonix.yahei.server.SchoolServer.Part;
import com.norvonix.yahei.server.SchoolServer.Req;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads (stored as "picture" records, served back under picture.url as pictures/b/ID.EXT, and the
 * same under /s/, the small variant the app asks for) and delete_business.do for the business types
 * that areas declare with Store.deletable.
 */
final class FileEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/upload.do", FileEndpoints::upload);
		s.on("phone/multiupload.do", FileEndpoints::multiUpload);
		s.on("pictures/", FileEndpoints::picture);
		s.on("phone/delete_business.do", FileEndpoints::deleteBusiness);
	}

	/** Stores the file as a picture record and returns it. */
	static JSONObject store(Req r, Part part) throws Exception {
		String name = part.filename();
		String ext = name.matches(".*\\.\\w+$") ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String desc = r.exchange.getRequestHeaders().getFirst("media_desc");
		JSONObject picture = r.store.add("picture", new JSONObject().put("name", name)
				.put("describe", desc == null ? "" : URLDecoder.decode(desc, StandardCharsets.UTF_8)).put("size", part.data().length));
		long id = picture.getLong("picture_id");
		r.store.putFile(id, part.data());
		return picture.put("picture_url", r.server.pictureBase + "pictures/b/" + id + ext);
	}

	/** The part "file" of a multipart POST; replies {picture_id, picture_url}. */
	static Object upload(Req r) throws Exception {
		for (Part part : r.files) {
			if (part.name().equals("file")) {
				return ok(pick(store(r, part), "picture_id", "picture_url"));
			}
		}
		return fail(1, "no file");
	}

	/** Every file part; replies a list of {picture_id, picture_url}. */
	static Object multiUpload(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (Part part : r.files) {
			list.put(pick(store(r, part), "picture_id", "picture_url"));
		}
		return list.length() == 0 ? fail(1, "no file") : ok(list);
	}

	/** pictures/b/ID.EXT or pictures/s/ID.EXT: the stored file's bytes. */
	static Object picture(Req r) {
		String[] parts = r.path.split("/");
		String id = parts[parts.length - 1].replaceFirst("\\..*", "");
		return parts.length == 3 && id.matches("\\d+") ? r.store.file(Long.parseLong(id)) : null;
	}

	static Object deleteBusiness(Req r) throws Exception {
		String table = r.store.deletableTable((int) r.num("business_type"));
		if (table == null) {
			return fail(1, "unknown business type");
		}
		return r.store.remove(table, r.num("business_id")) ? ok(null) : fail(1, "no such business");
	}
}
