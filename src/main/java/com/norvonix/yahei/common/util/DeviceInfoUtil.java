/*
 * Reads the IMEI, the MAC address and the phone number once into an immutable DeviceInfo and keeps
 * it in a static field for other code such as ImeiUtil. initDeviceInfo fills a new object and only
 * then replaces the field, so readers never see a half-filled one. Before it runs, getDeviceInfo
 * returns an object whose fields are all empty strings.
 */
package com.norvonix.yahei.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息（IMEI、MAC、手机号），应用启动时initDeviceInfo读取一次
 */
public class DeviceInfoUtil {

	public static class DeviceInfo {
		private String imei = "";
		private String mac = "";
		private String phone = "";

		public String getImei() {
			return imei;
		}

		public String getMac() {
			return mac;
		}

		public String getPhone() {
			return phone;
		}
	}

	private static DeviceInfo sDeviceInfo = new DeviceInfo();

	public static DeviceInfo getDeviceInfo() {
		return sDeviceInfo;
	}

	/**
	 * 读取设备信息；没有权限或读不到的项为空串，IMEI读不到时用ANDROID_ID
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static void initDeviceInfo(Context context) {
		// Each failure, such as a missing service or permission, is caught separately, so one
		// missing value does not stop the others.
		DeviceInfo info = new DeviceInfo();
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			info.imei = nonNull(tm.getDeviceId());
			info.phone = nonNull(tm.getLine1Number());
		} catch (Exception e) {
			LogTrace.trace("initDeviceInfo telephony: " + e, 2);
		}
		// Also covers a null TelephonyManager, whose exception left imei empty.
		if (info.imei.length() == 0) {
			info.imei = nonNull(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			info.mac = nonNull(wm.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			LogTrace.trace("initDeviceInfo wifi: " + e, 2);
		}
		// Replaces the whole object in one assignment.
		sDeviceInfo = info;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
