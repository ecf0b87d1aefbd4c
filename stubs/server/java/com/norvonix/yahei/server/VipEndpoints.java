package com.norvonix.yahei.server;

import static com.norvonix.yahei.server.SchoolServer.fail;
import static com.norvonix.yahei.server.SchoolServer.ok;

import com.norvonix.yahei.server.SchoolServer.Req;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VIP orders ("vip_order"), education instalment applications ("jd_apply") and school-fee instalment
 * orders ("tl_order"). A VIP order is kept unpaid: the pay channels are stand-ins that never complete a
 * payment, so nothing here makes a child VIP. A school's instalment settings are its "tuition" (in
 * cents) and "store_id".
 */
final class VipEndpoints {
	/** The key the app encrypts its pay data with (ActivityPayView.DES_KEY); DES uses its first 8 bytes. */
	static final String DES_KEY = "CHANGEME";

	static void register(SchoolServer s) {
		s.on("pay", VipEndpoints::pay);
		s.on("pay/yeepay_wap.html", VipEndpoints::payPage);
		s.on("phone/jd/apply_infos", VipEndpoints::jdApply);
		s.on("phone/jd/apply_page.html", VipEndpoints::jdPage);
		s.on("phone/tl/basic_info", VipEndpoints::tlBasicInfo);
		s.on("phone/tl/apply_infos", VipEndpoints::tlApply);
		s.on("phone/tl/get_order_info", VipEndpoints::tlOrders);
	}

	/** The child when the account is a parent of it, else null. */
	static JSONObject child(Store store, long accountId, long studentId) {
		JSONObject account = store.get("account", accountId);
		boolean parent = account != null && account.optInt("account_type") == 3;
		return parent && SchoolServer.has(AccountEndpoints.targets(store, account), studentId) ? store.get("student", studentId) : null;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String des(String text, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	/** A small UTF-8 page, for the pages that stand in for the pay and lender sites. */
	static byte[] page(String text) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A VIP order: "data" is the URL-encoded Base64 of the DES of the URL-encoded order JSON (and the form
	 * encoding adds one more layer). Months at the monthly price, from 12 months at the yearly per-month
	 * price; where the child pays by term, every month at the monthly price. The reply, encrypted the same
	 * way, carries what the chosen channel needs to ask for the payment.
	 */
	static Object pay(Req r) throws Exception {
		String plain = URLDecoder.decode(des(URLDecoder.decode(r.str("data"), StandardCharsets.UTF_8), Cipher.DECRYPT_MODE),
				StandardCharsets.UTF_8);
		JSONObject order = new JSONObject(plain);
		JSONObject student = child(r.store, order.optLong("buyer_id"), order.optLong("student_id"));
		if (student == null) {
			return fail(1, "not a parent of the child");
		}
		JSONObject product = order.optJSONArray("products") == null ? null : order.getJSONArray("products").optJSONObject(0);
		int months = product == null ? 0 : product.optInt("product_num");
		if (product == null || product.optInt("product_id") != 1 || months <= 0) {
			return fail(1, "no VIP months ordered");
		}
		String channel = order.optString("channel");
		if (!List.of("alipay", "wx", "yeepay_wap").contains(channel)) {
			return fail(1, "unknown pay channel");
		}
		JSONObject rights = r.store.get("school", student.getLong("school_id")).getJSONObject("rights");
		String rate = months >= 12 && !student.optBoolean("is_term_pay") ? "vip_year_price" : "vip_month_price";
		BigDecimal amount = new BigDecimal(rights.get(rate).toString()).multiply(BigDecimal.valueOf(months));
		JSONObject row = r.store.add("vip_order", new JSONObject().put("buyer_id", order.getLong("buyer_id"))
				.put("student_id", student.getLong("student_id")).put("months", months).put("channel", channel)
				.put("amount", amount.setScale(2).toPlainString()).put("state", "unpaid").put("create_time", now()));
		long id = row.getLong("vip_order_id");
		JSONObject reply = new JSONObject().put("channel", channel);
		if (channel.equals("alipay")) {
			reply.put("order_info", "out_trade_no=" + id + "&subject=VIP&total_fee=" + row.getString("amount"));
		} else if (channel.equals("wx")) {
			reply.put("app_id", "").put("partner_id", "").put("prepare_id", String.valueOf(id)).put("package", "Sign=WXPay")
					.put("nonce_str", Store.md5(String.valueOf(id))).put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("sign", "");
		} else {
			reply.put("data", id).put("merchantaccount", "").put("encryptkey", "")
					.put("url", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/pay/yeepay_wap.html");
		}
		return ok(new JSONObject().put("data", des(URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE)));
	}

	/** Stands in for the web pay site: shows the order, which stays unpaid. */
	static Object payPage(Req r) throws Exception {
		JSONObject order = r.store.get("vip_order", r.num("data"));
		return page(order == null ? "订单不存在" : "订单" + order.getLong("vip_order_id") + "：" + order.getString("amount") + "元，未支付");
	}

	/** GET: the application of the child as stored, else its details; POST: stores the application. */
	static Object jdApply(Req r) throws Exception {
		JSONObject student = child(r.store, r.num("account_id"), r.num("student_id"));
		if (student == null) {
			return fail(1, "not a parent of the child");
		}
		List<JSONObject> stored = r.store.find("jd_apply", "student_id", student.getLong("student_id"));
		if (r.exchange.getRequestMethod().equals("GET")) {
			if (!stored.isEmpty()) {
				return ok(SchoolServer.pick(stored.get(stored.size() - 1), "baby_name", "baby_sex", "baby_birthday", "parent_name",
						"parent_sex", "parent_idcard"));
			}
			JSONObject parent = r.store.get("account", r.num("account_id"));
			return ok(new JSONObject().put("baby_name", student.optString("student_name")).put("baby_sex", student.optInt("sex"))
					.put("baby_birthday", student.optString("birthday")).put("parent_name", parent.optString("name"))
					.put("parent_sex", "男".equals(parent.optString("sex")) ? 1 : 0).put("parent_idcard", ""));
		}
		for (String name : new String[] { "baby_name", "baby_birthday", "parent_name", "parent_idcard" }) {
			if (r.str(name).trim().isEmpty()) {
				return fail(1, name + " is empty");
			}
		}
		JSONObject school = r.store.get("school", student.getLong("school_id"));
		if (!school.has("tuition")) {
			return fail(10021, "no tuition set");
		}
		if (!school.has("store_id")) {
			return fail(10022, "no store set");
		}
		JSONObject row = new JSONObject().put("account_id", r.num("account_id")).put("student_id", student.getLong("student_id"))
				.put("baby_sex", r.num("baby_sex")).put("parent_sex", r.num("parent_sex")).put("amount", school.getLong("tuition"))
				.put("apply_time", now());
		for (String name : new String[] { "baby_name", "baby_birthday", "parent_name", "parent_idcard", "client_ip" }) {
			row.put(name, r.str(name).trim());
		}
		long id = r.store.add("jd_apply", row).getLong("jd_apply_id");
		return ok(new JSONObject().put("data", "apply_id=" + id)
				.put("url", "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/phone/jd/apply_page.html"));
	}

	/** Stands in for the lender's site, which the application is posted to. */
	static Object jdPage(Req r) throws Exception {
		JSONObject apply = r.store.get("jd_apply", r.num("apply_id"));
		return page(apply == null ? "申请不存在" : "教育分期申请" + r.num("apply_id") + "已提交，等待审核");
	}

	/** The school fee (in cents) and the child's name. */
	static Object tlBasicInfo(Req r) throws Exception {
		JSONObject student = child(r.store, r.num("accountId"), r.num("studentId"));
		if (student == null) {
			return fail(1, "not a parent of the child");
		}
		JSONObject school = r.store.get("school", student.getLong("school_id"));
		return school.has("tuition") ? ok(new JSONObject().put("amount", school.getLong("tuition")).put("name", student.optString("student_name")))
				: fail(10021, "no tuition set");
	}

	/** Stores an instalment order of the school fee; the reply is the page to show. */
	static Object tlApply(Req r) throws Exception {
		JSONObject student = child(r.store, r.num("accountId"), r.num("studentId"));
		if (student == null || r.str("name").trim().isEmpty() || r.num("nper") <= 0) {
			return fail(1, "child, name or nper missing");
		}
		JSONObject school = r.store.get("school", student.getLong("school_id"));
		if (!school.has("tuition")) {
			return fail(10021, "no tuition set");
		}
		if (!school.has("store_id")) {
			return fail(10022, "no store set");
		}
		JSONObject row = r.store.add("tl_order", new JSONObject().put("account_id", r.num("accountId"))
				.put("student_id", student.getLong("student_id")).put("name", r.str("name").trim()).put("nper", r.num("nper"))
				.put("amount", school.getLong("tuition")).put("client_ip", r.str("clientIp")).put("createDate", now()));
		return ok(new String(page("小通分期申请" + row.getLong("tl_order_id") + "已提交：" + row.getString("name") + "，"
				+ new BigDecimal(row.getLong("amount")).movePointLeft(2) + "元分" + row.getLong("nper") + "期"), StandardCharsets.UTF_8));
	}

	/** The child's instalment orders. */
	static Object tlOrders(Req r) throws Exception {
		JSONObject student = child(r.store, r.num("accountId"), r.num("studentId"));
		if (student == null) {
			return fail(1, "not a parent of the child");
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : r.store.find("tl_order", "student_id", student.getLong("student_id"))) {
			list.put(SchoolServer.pick(row, "createDate", "amount", "nper"));
		}
		return ok(list);
	}
}
