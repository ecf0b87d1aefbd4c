package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Tencent IM SDK's TIMManager, which no registry serves: a small in-memory
 * replacement. Login needs an identifier and a user signature and holds the account until logout;
 * every answer comes through the callback on the main thread, as the SDK's do.
 */
public class TIMManager {
	static final int ERR_NOT_LOGGED_IN = 6014;
	static final int ERR_INVALID_SIG = 70001;
	private static final TIMManager instance = new TIMManager();

	private Context context;
	private String loginUser;
	private TIMUserStatusListener userStatusListener;
	private TIMOfflinePushListener offlinePushListener;
	private TIMOfflinePushSettings offlinePushSettings = new TIMOfflinePushSettings();
	private boolean friendshipStorage = true;
	private boolean groupInfoStorage = true;

	public static TIMManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void enableFriendshipStorage(boolean enable) {
		friendshipStorage = enable;
	}

	public void enableGroupInfoStorage(boolean enable) {
		groupInfoStorage = enable;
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
