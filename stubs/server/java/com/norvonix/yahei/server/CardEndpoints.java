package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;

import com.norvonix.yahei.server.SchoolServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attendance cards ("card": card_no, card_type, card_name, card_state 1 on / 2 off, student_id, 0 while
 * unbound, portrait_id) and the swipes a staff phone records at the gate, kept as check-ins ("inout"
 * type 1). The school's stock of cards is seeded here, two of them bound to the seeded children.
 */
final class CardEndpoints {
	static void register(SchoolServer s) {
		s.on("phone/get_stu_cardlist.do", CardEndpoints::list);
		s.on("phone/bind_cardno.do", CardEndpoints::bind);
		s.on("phone/mod_card.do", CardEndpoints::modify);
		s.on("phone/set_cardstate.do", CardEndpoints::setState);
		s.on("hardware/get_stucards_byschoolid.do", CardEndpoints::schoolCards);
		s.on("hardware/upload_attendence.do", CardEndpoints::upload);
		try {
			String[][] cards = {{"10000001", "301", "小明的卡"}, {"10000002", "302", "小红的卡"}, {"10000003", "0", ""}, {"10000004", "0", ""}};
			for (String[] card : cards) {
				s.store.add("card", new JSONObject().put("card_no", card[0]).put("card_type", 1).put("student_id", Long.parseLong(card[1]))
						.put("card_name", card[2]).put("card_state", 1).put("portrait_id", 0));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject card(Req r, String cardNo) {
		return r.store.find("card", "card_no", cardNo).stream().findFirst().orElse(null);
	}

	/** The cards bound to student_id. */
	static Object list(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject card : r.store.find("card", "student_id", r.num("student_id"))) {
			list.put(new JSONObject().put("business_id", card.getLong("card_id")).put("card_number", card.getString("card_no"))
					.put("card_name", card.optString("card_name")).put("card_state", card.getInt("card_state"))
					.put("portrait_id", card.optLong("portrait_id")).put("picture_url", r.store.pictureUrl(card.optLong("portrait_id"))));
		}
		return ok(list);
	}

	/** Binds card_number to student_id. Codes: -1 no such card, 1 already bound (or no such child). */
	static Object bind(Req r) throws Exception {
		JSONObject card = card(r, r.str("card_number").trim());
		if (card == null) {
			return fail(-1, "no such card");
		}
		synchronized (r.store) {
			if (card.optLong("student_id") != 0 || r.store.get("student", r.num("student_id")) == null) {
				return fail(1, "card already bound");
			}
			card.put("student_id", r.num("student_id")).put("card_name", r.str("card_name")).put("card_state", 1)
					.put("portrait_id", r.num("portrait_id"));
		}
		return ok(null);
	}

	/** A bound card's (business_id) name and portrait. */
	static Object modify(Req r) throws Exception {
		JSONObject card = r.store.get("card", r.num("business_id"));
		if (card == null || card.optLong("student_id") == 0 || r.str("card_name").trim().isEmpty()) {
			return fail(1, "no such card or no name");
		}
		synchronized (r.store) {
			card.put("card_name", r.str("card_name")).put("portrait_id", r.num("portrait_id"));
		}
		return ok(null);
	}

	/** Switches student_id's card card_number on (1) or off (2). */
	static Object setState(Req r) throws Exception {
		JSONObject card = card(r, r.str("card_number"));
		long state = r.num("card_state");
		if (card == null || card.optLong("student_id") != r.num("student_id") || state < 1 || state > 2) {
			return fail(1, "no such card of the child, or a bad state");
		}
		synchronized (r.store) {
			card.put("card_state", state);
		}
		return ok(null);
	}

	/** The children of school_id, each with its cards [{card_no, card_type, state}]. */
	static Object schoolCards(Req r) throws Exception {
		if (r.store.get("school", r.num("school_id")) == null) {
			return fail(1, "no such school");
		}
		JSONArray list = new JSONArray();
		for (JSONObject child : r.store.find("student", "school_id", r.num("school_id"))) {
			JSONArray cards = new JSONArray();
			for (JSONObject card : r.store.find("card", "student_id", child.getLong("student_id"))) {
				cards.put(new JSONObject().put("card_no", card.getString("card_no")).put("card_type", card.optInt("card_type"))
						.put("state", card.getInt("card_state")));
			}
			JSONObject item = AccountEndpoints.student(r.store, child);
			list.put(SchoolServer.pick(item, "student_id", "student_name", "sex", "picture_url", "class_name").put("cards", cards));
		}
		return ok(list);
	}

	/**
	 * school_id and records [{device_attendenceid, card_no, ownerid, attendance_time, ...}]: each swipe of
	 * a card bound to a child of the school becomes the child's check-in and puts the child at school
	 * (state 1). The target is the highest device_attendenceid received, which the phone keeps as uploaded.
	 */
	static Object upload(Req r) throws Exception {
		JSONArray records;
		try {
			records = new JSONArray(r.str("records"));
		} catch (Exception e) {
			return fail(1, "records are not a list");
		}
		if (r.store.get("school", r.num("school_id")) == null) {
			return fail(1, "no such school");
		}
		long max = 0;
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			JSONObject card = card(r, record.optString("card_no"));
			JSONObject child = card == null ? null : r.store.get("student", card.optLong("student_id"));
			if (child != null && child.optLong("school_id") == r.num("school_id")) {
				synchronized (r.store) {
					child.put("state", 1);
				}
				r.store.add("inout", new JSONObject().put("student_id", child.getLong("student_id")).put("type", 1)
						.put("teacher_id", 0).put("sign_time", record.optString("attendance_time")).put("parent_name", "")
						.put("card_no", card.getString("card_no")));
			}
			max = Math.max(max, record.optLong("device_attendenceid"));
		}
		return ok(max);
	}
}
