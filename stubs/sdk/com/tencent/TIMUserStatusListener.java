package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMUserStatusListener: told when the login is taken over by
 * another device or its signature runs out.
 */
public interface TIMUserStatusListener {
	void onForceOffline();

	void onUserSigExpired();
}
