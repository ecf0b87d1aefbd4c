/*
 * Logs through android.util.Log; verbose, debug and info output is gated by isDebug.
 */
package com.norvonix.yahei.common.util;

import android.util.Log;

/**
 * 日志工具类，按tag输出各级别日志
 */
public class L {

	/**
	 * Public and mutable, so any code can turn off the v, d and i output at run time.
	 */
	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Errors are logged even when isDebug is false; String.valueOf turns a null message into
	 * "null".
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
