package com.tencent;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the Tencent IM SDK's TIMOfflinePushNotification: a message that arrived while the
 * app was in the background; doNotify shows it in the status bar.
 */
public class TIMOfflinePushNotification {
	private final String title;
	private final String content;

	public TIMOfflinePushNotification(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public void doNotify(Context context, int iconId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(title.hashCode(), new NotificationCompat.Builder(context, "im")
				.setSmallIcon(iconId).setContentTitle(title).setContentText(content)
				.setAutoCancel(true).build());
	}
}
