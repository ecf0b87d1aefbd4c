/*
 * Queues GET and POST requests on its own TaskQueue and delivers each outcome to a RequestReceiver
 * through a main-thread Handler. A POST body is built on the caller's thread, as a URL-encoded
 * form or, when files are given, as multipart, and a failure there is reported at once without
 * queuing. The queued Request sends the stored user agent, token and cookie headers, reads the
 * body from the error stream for statuses of 400 and above, and skips delivery if it was
 * cancelled.
 */
package com.norvonix.yahei.common.http;

import android.os.Handler;
import android.os.Looper;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.common.threadpool.TaskQueue;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Runs GET and POST requests off the main thread and hands the result to a RequestReceiver on the
 * main thread: the HTTP status with the body, or -1 (network failure), 408 (timeout), 500 (server
 * error, with its body).
 */
public class ConnectionHelper {
	private static final int TIMEOUT = 30000;
	/**
	 * The single instance is created on first obtainInstance call and shared by all callers.
	 */
	private static ConnectionHelper instance = null;

	private TaskQueue queue = new TaskQueue(3);
	/**
	 * The Handler is bound to the main looper so every onResult and onRequestCanceled runs on the
	 * UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface RequestReceiver {
		void onResult(int code, int reqId, Object tag, String body);

		void onRequestCanceled(int reqId, Object tag);
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two helpers with two queues.
	 */
	public synchronized static ConnectionHelper obtainInstance() {
		if (instance == null) {
			instance = new ConnectionHelper();
		}
		return instance;
	}

	public void httpGet(String url, int reqId, RequestReceiver receiver) {
		queue.addTask(new Request(url, reqId, null, receiver));
	}

	public void httpPost(String url, int reqId, List<NameValuePair> pairs, RequestReceiver receiver) {
		httpPost(url, reqId, pairs, null, receiver);
	}

	/**
	 * With files the body is multipart: every pair as a text part and every file under its key.
	 */
	public void httpPost(String url, int reqId, List<NameValuePair> pairs, List<PostFileBody> files,
			RequestReceiver receiver) {
		HttpEntity entity;
		try {
			if (files == null || files.isEmpty()) {
				entity = new UrlEncodedFormEntity(pairs, "UTF-8");
			} else {
				MultipartEntity multipart = new MultipartEntity();
				Charset utf8 = Charset.forName("UTF-8");
				for (NameValuePair pair : pairs) {
					// A null value is sent as an empty text part, because StringBody needs a
					// string.
					multipart.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue(), utf8));
				}
				for (PostFileBody file : files) {
					multipart.addPart(file.key, new FileBody(file.file));
				}
				entity = multipart;
			}
		} catch (Exception e) {
			// A body that cannot be built is reported as -1 with the exception message as the
			// body, and nothing is queued.
			deliver(receiver, -1, reqId, e.getMessage());
			return;
		}
		queue.addTask(new Request(url, reqId, entity, receiver));
	}

	private void deliver(final RequestReceiver receiver, final int code, final int reqId, final String body) {
		// Without a receiver the outcome is dropped.
		if (receiver == null) return;
		mainHandler.post(new Runnable() {
			public void run() {
				// The tag passed to receivers is always null here.
				receiver.onResult(code, reqId, null, body);
			}
		});
	}

	private class Request implements TaskObject {
		private String url;
		private int reqId;
		private HttpEntity entity;
		private RequestReceiver receiver;
		private boolean canceled = false;

		Request(String url, int reqId, HttpEntity entity, RequestReceiver receiver) {
			this.url = url;
			this.reqId = reqId;
			this.entity = entity;
			this.receiver = receiver;
		}

		public void runTask() {
			int code;
			String body = null;
			HttpURLConnection conn = null;
			try {
				LogTrace.trace(url, 1);
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (Macro.userAgent != null && Macro.userAgent.length() > 0)
					conn.setRequestProperty("User-Agent", Macro.userAgent);
				if (Macro.token != null && Macro.token.length() > 0)
					conn.setRequestProperty("token", Macro.token);
				if (AppConfig.cookie != null)
					conn.setRequestProperty("Cookie", AppConfig.cookie);
				if (entity != null) {
					// The whole entity, files included, is buffered in memory so its exact length
					// can be set for fixed-length streaming.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					entity.writeTo(bos);
					byte[] data = bos.toByteArray();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// The entity supplies its own Content-Type, so a multipart body carries its
					// boundary and a form body its encoding.
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
				}
				code = conn.getResponseCode();
				// 4xx and 5xx bodies come on the error stream, which may be absent.
				java.io.InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				body = in == null ? "" : new String(ConnectionTask.readAll(in), "UTF-8");
				LogTrace.trace(body, 1);
				// Every 5xx status is reported as 500, so 503 arrives as 500 with the server's
				// body; 4xx codes pass through unchanged.
				if (code >= 500) code = 500;
			} catch (SocketTimeoutException e) {
				// A connect or read timeout is reported as 408 with a null body.
				code = 408;
			} catch (Exception e) {
				LogTrace.trace("ConnectionHelper " + url + " exception=" + e.getMessage());
				// Any other failure, such as a bad URL or no network, is reported as -1 with a
				// null body.
				code = -1;
			} finally {
				if (conn != null) conn.disconnect();
			}
			// A cancelled request sends no result, even after its network call has finished.
			if (!canceled) deliver(receiver, code, reqId, body);
		}

		/**
		 * Cancelling only sets the flag and tells the receiver; a request already running still
		 * completes its network call.
		 */
		public void onCancelTask() {
			canceled = true;
			if (receiver != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						receiver.onRequestCanceled(reqId, null);
					}
				});
			}
		}
	}
}
