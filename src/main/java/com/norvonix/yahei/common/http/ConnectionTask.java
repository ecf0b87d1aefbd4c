/*
 * A TaskObject that runs one GET or POST request, or an image fetch, and reports to a Handler with
 * a Message. request() sends the stored user agent, token and cookie, accepts only status 200, and
 * saves any Set-Cookie value into AppConfig.cookie for later requests. runTask then decodes the
 * bytes as a bitmap or parses them as JSON and sends the reply. A cancelled task sends nothing.
 */
package com.norvonix.yahei.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One queued HTTP request. A JSON request replies 272 (arg1 = identity, obj = the parsed
 * JSONObject) or 259 on a network error or a body that is not JSON. An image request replies 257
 * with the bitmap scaled to the given width, or 260.
 */
public class ConnectionTask implements TaskObject {
	/**
	 * The same 30-second limit applies to connecting and to each read.
	 */
	private static final int TIMEOUT = 30000;

	private Handler handler;
	private String url;
	private boolean isPost;
	private int identity;
	// true: the request and its reply are not traced
	private boolean quiet;
	private boolean isImage;
	private int scale;
	/**
	 * The form body for a POST; it must be set before the task is queued, and a null buffer sends
	 * an empty body.
	 */
	private byte[] dataBuf;
	private boolean canceled = false;

	public ConnectionTask(Handler handler, String url, boolean isPost, int identity, boolean quiet) {
		this.handler = handler;
		this.url = url;
		this.isPost = isPost;
		this.identity = identity;
		this.quiet = quiet;
	}

	/**
	 * Fetches the image at url as a bitmap no wider than scale (0 keeps its size).
	 */
	public ConnectionTask(Handler handler, String url, int scale, boolean quiet) {
		// Image requests are always GET with identity 0.
		this(handler, url, false, 0, quiet);
		this.isImage = true;
		this.scale = scale;
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public void runTask() {
		// A task cancelled before it starts makes no request at all.
		if (canceled) return;
		byte[] body = null;
		try {
			body = request();
		} catch (Exception e) {
			LogTrace.trace("ConnectionTask " + url + " exception=" + e.getMessage());
		}
		// A task cancelled during the request, or one without a handler, sends no reply.
		if (canceled || handler == null) return;
		if (isImage) {
			Bitmap bitmap = body == null ? null : decode(body);
			// The bitmap goes in obj; 260 covers both a failed download and bytes that cannot be
			// decoded.
			handler.sendMessage(handler.obtainMessage(bitmap != null ? 257 : 260, bitmap));
			return;
		}
		JSONObject root = null;
		if (body != null) {
			String str = new String(body, java.nio.charset.StandardCharsets.UTF_8);
			if (!quiet) LogTrace.trace(str, 1);
			// A null result from strToJObj makes the reply 259.
			root = Util.strToJObj(str);
		}
		handler.sendMessage(handler.obtainMessage(root != null ? 272 : 259, identity, 0, root));
	}

	private byte[] request() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Charset", "UTF-8");
			if (Macro.userAgent != null && Macro.userAgent.length() > 0)
				conn.setRequestProperty("User-Agent", Macro.userAgent);
			if (Macro.token != null && Macro.token.length() > 0)
				conn.setRequestProperty("token", Macro.token);
			if (AppConfig.cookie != null)
				conn.setRequestProperty("Cookie", AppConfig.cookie);
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				byte[] data = dataBuf == null ? new byte[0] : dataBuf;
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx and redirects not followed, is thrown
			// as a failure and ends as 259 or 260.
			if (code != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("Connection response status not OK:" + code);
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null)
				AppConfig.cookie = cookie.split(";")[0];
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Package-visible so ConnectionHelper can use it too; the stream is closed even if a read
	 * fails.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Ceiling division checks the width each sample would give. For example, with width 1000
		// and scale 300 the sample goes 1→2 (500 px)→4 (250 px) and stops. Doubling keeps it a
		// power of two, which inSampleSize honours exactly.
		while (scale > 0 && (opts.outWidth + sample - 1) / sample > scale) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Bytes that are not an image decode to null, and runTask turns that into 260.
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * A canceled task sends no reply.
	 */
	public void onCancelTask() {
		// The flag is read before the request and again before replying, so a task cancelled
		// mid-request still finishes its network call but stays silent.
		canceled = true;
	}
}
