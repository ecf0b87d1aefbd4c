/*
 * Encodes request parameters as query text or as a loopj RequestParams, and makes lowercase hex
 * MD5 digests. It also parses and formats server time strings, computes ages and gets time from a
 * website's Date header. It finds the local IPv4 address, converts dp to px and back, and shows or
 * hides the soft keyboard. The time helpers share format and parse, which build a new
 * SimpleDateFormat in the default locale each call.
 */
package com.norvonix.yahei.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 通用工具：请求参数拼接、MD5、时间格式化、尺寸换算、软键盘
 */
public class Util {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 拼接GET参数，前n对key/value编码为"?k1=v1&k2=v2"，n为0时返回""
	 */
	public static String buildGetParams(int n, String[] keys, Object[] values) {
		// For n = 2, keys {"a","b"} and values {1, null} the POST text is "a=1&b=", so this
		// returns "?a=1&b=".
		String params = buildPostParams(n, keys, values);
		return params.length() == 0 ? "" : "?" + params;
	}

	/**
	 * 拼接POST参数，前n对key/value编码为"k1=v1&k2=v2"（UTF-8 URL编码，null值为空）
	 */
	public static String buildPostParams(int n, String[] keys, Object[] values) {
		// keys and values must each hold at least n entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append('&');
			}
			// URLEncoder encodes a space as "+" and a null key as an empty name.
			sb.append(URLEncoding(keys[i])).append('=');
			// A null value leaves "key=" with nothing after the equals sign.
			if (values[i] != null) {
				sb.append(URLEncoding(String.valueOf(values[i])));
			}
		}
		return sb.toString();
	}

	/**
	 * 把key/value逐对放入loopj的RequestParams
	 */
	public static RequestParams buildPostParams(String[] keys, Object[] values) {
		RequestParams params = new RequestParams();
		// Runs over keys.length, so values must be at least as long; null values are sent as empty
		// strings.
		for (int i = 0; i < keys.length; i++) {
			params.put(keys[i], values[i] == null ? "" : String.valueOf(values[i]));
		}
		return params;
	}

	public static String URLEncoding(String str) {
		if (str == null) {
			return "";
		}
		try {
			// UTF-8 is always supported, so the fallback of returning the raw text is not reached
			// in practice.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 32位小写十六进制MD5
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps the byte unsigned, and %02x keeps the leading zero: byte
				// 0x0a gives "0a", so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null input throws inside the try, so it also returns null.
			return null;
		}
	}

	public static JSONObject strToJObj(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A new formatter per call because SimpleDateFormat is not thread-safe.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static Date parse(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			// parse reads only as much text as the pattern needs, so "yyyy-MM-dd" also accepts a
			// full date-time string and ignores the time.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getTime() {
		return format(new Date(), DATE_TIME);
	}

	/** 当前日期 "yyyy-MM-dd" */
	public static String getCurrentDate() {
		return format(new Date(), "yyyy-MM-dd");
	}

	/** 当前月份 "yyyy-MM" */
	public static String getCurrentMonth() {
		return format(new Date(), "yyyy-MM");
	}

	/**
	 * 服务器时间的显示：零点的时间只显示日期"yyyy-MM-dd"，否则"yyyy-MM-dd HH:mm"；
	 * 不能解析的原样返回，null返回""
	 */
	public static String getRightDisplayTime(String time) {
		if (time == null) {
			return "";
		}
		Date date = parse(time, DATE_TIME);
		if (date == null) {
			return time;
		}
		String hm = format(date, "HH:mm:ss");
		// A time of 00:00:00 is taken to carry no time of day and shows only the date; 08:30:15
		// shows as "yyyy-MM-dd 08:30", dropping the seconds.
		return "00:00:00".equals(hm) ? format(date, "yyyy-MM-dd") : format(date, "yyyy-MM-dd HH:mm");
	}

	/** 日期部分 "yyyy-MM-dd" */
	public static String formatBirthday(String time) {
		return getYmd(time);
	}

	/** 日期部分 "yyyy-MM-dd"，不能解析的原样返回 */
	public static String getYmd(String time) {
		if (time == null) {
			return "";
		}
		// Accepts both a plain date and a date-time, since text after the date is not parsed.
		Date date = parse(time, "yyyy-MM-dd");
		return date == null ? time : format(date, "yyyy-MM-dd");
	}

	/** 时间部分 "HH:mm:ss"，不能解析的原样返回 */
	public static String getHms(String time) {
		if (time == null) {
			return "";
		}
		Date date = parse(time, DATE_TIME);
		return date == null ? time : format(date, "HH:mm:ss");
	}

	/** 简短时间 "MM-dd HH:mm"，不能解析的原样返回 */
	public static String getSimpleTime(String time) {
		if (time == null) {
			return "";
		}
		Date date = parse(time, DATE_TIME);
		return date == null ? time : format(date, "MM-dd HH:mm");
	}

	/**
	 * 按生日"yyyy-MM-dd"计算周岁，生日为空、不能解析或晚于今天时返回-1
	 */
	public static int calAge(String birthday) {
		Date date = parse(birthday, "yyyy-MM-dd");
		if (date == null) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(date);
		if (born.after(now)) {
			return -1;
		}
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// One year is taken off until the birthday comes round this year: same month, day 15 born
		// and day 14 today gives one year less.
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * 取网站响应头中的时间并按pattern格式化；取不到时用本机时间
	 */
	public static String getWebsiteDatetime(String webUrl, String pattern) {
		long time = 0;
		URLConnection conn = null;
		try {
			conn = new URL(webUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.connect();
			// getDate() is 0 when the reply has no Date header or the connection failed, and the
			// local clock is then used.
			time = conn.getDate();
		} catch (Exception e) {
			LogTrace.trace("getWebsiteDatetime: " + e, 2);
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		// This makes a blocking network call of up to 5 seconds each for connecting and reading,
		// so it cannot run on the Android main thread.
		return format(time == 0 ? new Date() : new Date(time), pattern);
	}

	/** 本机第一个非回环IPv4地址，没有时返回null */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Returns the first match in interface enumeration order, so with several
					// networks the choice depends on the system's order.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogTrace.trace("getLocalIpAddress: " + e, 2);
		}
		return null;
	}

	/** 本应用的包信息 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package always exists, so the checked exception is only rethrown as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
		// 0.5, giving 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 100 px at density 1.5 is 66.67 + 0.5, giving 67.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void showKeyBoard(Context context, View view) {
		// The view is focused first because the input method attaches to the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so any view in the window can close the keyboard.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
