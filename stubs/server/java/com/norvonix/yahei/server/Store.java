package com.norvonix.yahei.server;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data of the school's server replacement, held in memory and seeded from /server/seed.json.
 * A table "t" holds JSON records keyed by their field "t_id" (school_id, class_id, account_id,
 * student_id, picture_id, ...). An account's password is kept as the MD5 hex of the seed's plain text,
 * as the app sends it.
 */
public class Store {
	private final Map<String, Map<Long, JSONObject>> tables = new HashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<Long, byte[]> files = new HashMap<>();
	private final Map<Integer, String> deletable = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long seq;

	public Store() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray rows = seed.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					if (table.equals("account")) {
						row.put("password", md5(row.getString("password")));
					}
					long id = row.getLong(table + "_id");
					table(table).put(id, row);
					seq = Math.max(seq, id);
				}
			}
		}
	}

	private Map<Long, JSONObject> table(String table) {
		return tables.computeIfAbsent(table, t -> new LinkedHashMap<>());
	}

	public synchronized JSONObject get(String table, long id) {
		return table(table).get(id);
	}

	/** Every record of the table, in the order stored. */
	public synchronized List<JSONObject> all(String table) {
		return new ArrayList<>(table(table).values());
	}

	/** The records whose field equals the value (compared as text). */
	public synchronized List<JSONObject> find(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : table(table).values()) {
			if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Stores the record under a new id, set as its field "table_id". */
	public synchronized JSONObject add(String table, JSONObject row) throws Exception {
		row.put(table + "_id", ++seq);
		table(table).put(seq, row);
		return row;
	}

	public synchronized boolean remove(String table, long id) {
		return table(table).remove(id) != null;
	}

	/** Lets delete_business.do remove records of the table by this business_type. */
	public synchronized void deletable(int businessType, String table) {
		deletable.put(businessType, table);
	}

	public synchronized String deletableTable(int businessType) {
		return deletable.get(businessType);
	}

	/** A fresh token for the account; the account's earlier token stops being valid. */
	public synchronized String newToken(long accountId) {
		tokens.values().remove(accountId);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, accountId);
		return token;
	}

	/** Whether the account holds a token, that is has logged in since the server started. */
	public synchronized boolean loggedIn(long accountId) {
		return tokens.containsValue(accountId);
	}

	/** The account the token belongs to, or null. */
	public synchronized JSONObject tokenAccount(String token) {
		Long id = token == null ? null : tokens.get(token);
		return id == null ? null : get("account", id);
	}

	/** Stands in for the SMS gateway: a new 6-digit code for the account, written to the server's log. */
	public synchronized String sendSmsCode(String accountNo) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(accountNo, code);
		SchoolServer.log("SMS to " + accountNo + ": verification code " + code);
		return code;
	}

	/** True once when the code is the one last sent to the account. */
	public synchronized boolean checkSmsCode(String accountNo, String code) {
		return code != null && code.equals(smsCodes.get(accountNo)) && smsCodes.remove(accountNo) != null;
	}

	public synchronized void putFile(long pictureId, byte[] data) {
		files.put(pictureId, data);
	}

	public synchronized byte[] file(long pictureId) {
		return files.get(pictureId);
	}

	/** The address a stored picture is served under, or "" when there is none. */
	public synchronized String pictureUrl(long pictureId) {
		JSONObject picture = get("picture", pictureId);
		return picture == null ? "" : picture.optString("picture_url");
	}

	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
