/*
 * Gives the serial number, the IMEI, the phone number and the OS release. The IMEI and the phone
 * number come from DeviceInfoUtil, so they are empty strings until initDeviceInfo has run.
 */
package com.norvonix.yahei.common.util;

import android.os.Build;

/**
 * 登录时上报的设备标识，数据来自DeviceInfoUtil.initDeviceInfo
 */
public class ImeiUtil {

	/** 设备序列号，取不到时用IMEI */
	@SuppressWarnings("deprecation")
	public static String getSerial() {
		String serial = Build.SERIAL;
		// An empty serial or Build.UNKNOWN falls back to the IMEI, which may itself be ANDROID_ID.
		if (serial == null || serial.length() == 0 || Build.UNKNOWN.equals(serial)) {
			serial = getIMEI();
		}
		return serial;
	}

	public static String getIMEI() {
		return DeviceInfoUtil.getDeviceInfo().getImei();
	}

	public static String getPhone() {
		return DeviceInfoUtil.getDeviceInfo().getPhone();
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
