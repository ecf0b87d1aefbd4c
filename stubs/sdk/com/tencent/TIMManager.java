package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's TIMManager, which no registry serves: a small in-memory
 * replacement. Login needs an identifier and a user signature and holds the account until logout;
 * every answer comes through the callback on the main thread, as the SDK's do.
 */
public class TIMManager {
	static final int ERR_NOT_LOGGED_IN = 6014;
	static final int ERR_INVALID_SIG = 70001;
	private static final TIMManager instance = new TIMManager();

	private String loginUser;
	private TIMUserStatusListener userStatusListener;
	private TIMOfflinePushListener offlinePushListener;
	private TIMOfflinePushSettings offlinePushSettings = new TIMOfflinePushSettings();
	private final Map<String, List<TIMMessage>> messages = new HashMap<String, List<TIMMessage>>();

	public static TIMManager getInstance() {
		return instance;
	}

	/** Nothing to start: all is kept in memory. */
	public void init(Context context) {
	}

	/** Nothing is stored on the device anyway. */
	public void enableFriendshipStorage(boolean enable) {
	}

	public void enableGroupInfoStorage(boolean enable) {
	}

	public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
		offlinePushSettings = settings;
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		userStatusListener = listener;
	}

	public void setOfflinePushListener(TIMOfflinePushListener listener) {
		offlinePushListener = listener;
	}

	public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
		if (TextUtils.isEmpty(user.getIdentifier()) || TextUtils.isEmpty(userSig)) {
			post(cb, ERR_INVALID_SIG, "identifier or user sig missing");
			return;
		}
		loginUser = user.getIdentifier();
		post(cb, 0, null);
	}

	public void logout(TIMCallBack cb) {
		if (loginUser == null) {
			post(cb, ERR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		loginUser = null;
		post(cb, 0, null);
	}

	/** The identifier logged in, or null. */
	public String getLoginUser() {
		return loginUser;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(peer);
	}

	/** The messages between two accounts, oldest first, one list for both sides. */
	synchronized List<TIMMessage> messages(String a, String b) {
		String key = a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
		List<TIMMessage> list = messages.get(key);
		if (list == null) {
			list = new ArrayList<TIMMessage>();
			messages.put(key, list);
		}
		return list;
	}

	static void post(final TIMCallBack cb, final int code, final String desc) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					cb.onSuccess();
				} else {
					cb.onError(code, desc);
				}
			}
		});
	}

	static <T> void post(final TIMValueCallBack<T> cb, final int code, final String desc, final T value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					cb.onSuccess(value);
				} else {
					cb.onError(code, desc);
				}
			}
		});
	}
}
