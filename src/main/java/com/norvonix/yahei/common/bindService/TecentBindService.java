package com.norvonix.yahei.common.bindService;

import android.content.Context;

import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;

/**
 * Binds the account that logged in to Tencent's offline push, so its messages reach this device
 * while the app is in the background; logout, or the account being taken over elsewhere, undoes
 * the binding.
 */
public class TecentBindService {
	private static String boundAccount;

	public static void bindService(String account, Context context) {
		boundAccount = account;
		setOfflinePush(true);
	}

	public static void unbindService(Context context) {
		boundAccount = null;
		setOfflinePush(false);
	}

	private static void setOfflinePush(boolean enabled) {
		TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
		settings.setEnabled(enabled);
		TIMManager.getInstance().configOfflinePushSettings(settings);
	}
}
