/*
 * Holds the fields of a payment request and turns them into a JSON string with createJson, using
 * the field names as keys.
 */
package com.norvonix.yahei.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReqBean {
	
	
	private String terminate_id;//设备唯一标示
	private int terminate_type;//	设备类型
	private String products;//商品信息
	/**
	 * A boxed Long, so it can stay null, unlike terminate_type, which always has a value.
	 */
	private Long buyer_id;//购买人id
	private String channel;//支付方式
	private String extra;//	额外参数
	private String token;//用户登录凭证
	private Long student_id;
	
	public String getTerminate_id() {
		return terminate_id;
	}
	public void setTerminate_id(String terminate_id) {
		this.terminate_id = terminate_id;
	}
	public int getTerminate_type() {
		return terminate_type;
	}
	public void setTerminate_type(int terminate_type) {
		this.terminate_type = terminate_type;
	}

	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public Long getBuyer_id() {
		return buyer_id;
	}
	public void setBuyer_id(Long buyer_id) {
		this.buyer_id = buyer_id;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	public Long getStudent_id() {
		return student_id;
	}
	public void setStudent_id(Long student_id) {
		this.student_id = student_id;
	}

	
	/**
	 * A null String or Long field makes JSONObject.put drop that key, so unset values are absent
	 * rather than written as null; terminate_type is always present and is 0 if never set.
	 */
	public String createJson(){
		JSONObject jsonObject = new JSONObject() ;
		try {
			jsonObject.put("terminate_id", this.terminate_id);
			jsonObject.put("terminate_type", this.terminate_type);
			jsonObject.put("products", this.products);
			jsonObject.put("buyer_id", this.buyer_id);
			jsonObject.put("channel", this.channel);
			jsonObject.put("extra", this.extra);
			jsonObject.put("token", this.token);
			jsonObject.put("student_id", this.student_id);
		} catch (JSONException e) {
		}
		// If a put throws JSONException it is swallowed, and the keys added before it are still
		// returned.
		return jsonObject.toString();
	}

}
