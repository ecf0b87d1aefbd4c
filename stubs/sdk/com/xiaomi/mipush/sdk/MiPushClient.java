package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry): registering does
 * nothing, so no Xiaomi push arrives.
 */
public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
	}
}
