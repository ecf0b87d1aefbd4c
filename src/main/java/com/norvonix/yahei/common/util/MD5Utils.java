/*
 * Delegates to Util.getMD5Str, so both give the same digest for the same input.
 */
package com.norvonix.yahei.common.util;

/**
 * 密码摘要，与Util.getMD5Str相同（32位小写十六进制MD5）
 */
public class MD5Utils {

	public static String compile(String str) {
		return Util.getMD5Str(str);
	}
}
