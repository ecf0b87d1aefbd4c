package com.norvonix.yahei.common.http;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norvonix.yahei.Constants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * A JSON reply whose "code" is the success code goes to onMySuccess. Any other reply, and a failed
 * request, goes to onMyFailure, as {"code": -1} when it carries no JSON object.
 */
public class MyJsonResponse extends JsonHttpResponseHandler {

	public void onMySuccess(JSONObject response) {
	}

	public void onMyFailure(JSONObject response) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("code", -1) == Constants.JSON_CODE_SUCCESS) {
			onMySuccess(response);
		} else {
			onMyFailure(response);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		onMyFailure(errorResponse != null ? errorResponse : failure());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onMyFailure(failure());
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onMyFailure(failure());
	}

	private static JSONObject failure() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", -1);
		} catch (Exception e) {
		}
		return obj;
	}
}
