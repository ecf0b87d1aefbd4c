/*
 * Holds one process-wide instance, reached through getInstance(); the constructor is private.
 */
package com.norvonix.yahei.common.offline_push;

/**
 * 推送工具，登录后与MessageEvent一同创建；离线推送的通知栏显示由应用的
 * TIMOfflinePushListener完成
 */
public class PushUtil {

	private static PushUtil instance = new PushUtil();

	private PushUtil() {
	}

	public static PushUtil getInstance() {
		return instance;
	}
}
