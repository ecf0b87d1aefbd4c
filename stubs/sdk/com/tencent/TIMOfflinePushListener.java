package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMOfflinePushListener: handed each offline push
 * notification.
 */
public interface TIMOfflinePushListener {
	void handleNotification(TIMOfflinePushNotification notification);
}
