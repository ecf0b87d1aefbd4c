package com.huawei.android.pushagent;

import android.content.Context;

/**
 * Stand-in for the Huawei push SDK's PushManager (not served by any registry): asking for a token
 * does nothing, so no Huawei push arrives.
 */
public class PushManager {
	public static void requestToken(Context context) {
	}
}
