/*
 * Sends GET and POST requests through one static loopj AsyncHttpClient and hands each reply to a
 * MyJsonResponse. Before every request, prepare copies the current user agent and token from Macro
 * onto the client, so a token set after login is used from the next call on.
 */
package com.norvonix.yahei.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.norvonix.yahei.common.util.Macro;

/**
 * One shared loopj client that sends the user agent and token kept in Macro.
 */
public class MyAsyncHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Sets a 30000 ms timeout for connecting and for reading on every request this client
		// makes.
		client.setTimeout(30000);
	}

	/**
	 * Skips a null or empty user agent or token, so the client keeps whatever value it had before.
	 */
	private static void prepare() {
		if (Macro.userAgent != null && Macro.userAgent.length() > 0)
			client.setUserAgent(Macro.userAgent);
		if (Macro.token != null && Macro.token.length() > 0)
			client.addHeader("token", Macro.token);
	}

	public static void get(Context context, String url, MyJsonResponse response) {
		prepare();
		client.get(context, url, response);
	}

	public static void post(Context context, String url, RequestParams params, MyJsonResponse response) {
		prepare();
		client.post(context, url, params, response);
	}
}
