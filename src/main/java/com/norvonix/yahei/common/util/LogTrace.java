/*
 * Logs under one tag at a level chosen by number; trace(msg) uses level 1.
 */
package com.norvonix.yahei.common.util;

import android.util.Log;

/**
 * 跟踪日志，level: 1 调试, 2 信息, 3 错误
 */
public class LogTrace {

	private static final String TAG = "yahei";

	public static void trace(String msg) {
		trace(msg, 1);
	}

	public static void trace(String msg, int level) {
		String text = String.valueOf(msg);
		// 3 or above goes to error, 2 to info, and every other value, 0 and negatives included, to
		// debug.
		if (level >= 3) {
			Log.e(TAG, text);
		} else if (level == 2) {
			Log.i(TAG, text);
		} else {
			Log.d(TAG, text);
		}
	}
}
