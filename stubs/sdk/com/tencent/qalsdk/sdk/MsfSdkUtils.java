package com.tencent.qalsdk.sdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's MsfSdkUtils: tells whether the caller runs in the app's main
 * process (the one named after the package); true when the process can't be found.
 */
public class MsfSdkUtils {
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				if (info.pid == android.os.Process.myPid()) {
					return context.getPackageName().equals(info.processName);
				}
			}
		}
		return true;
	}
}
