package com.videogo.openapi;

import android.app.Application;

/**
 * Stand-in for the camera cloud SDK's EZOpenSDK (not served by any registry): it keeps the app key
 * and access token it is given and connects to no camera cloud.
 */
public class EZOpenSDK {
	private static final EZOpenSDK instance = new EZOpenSDK();
	private String appKey;
	private String accessToken;

	public static boolean initLib(Application application, String appKey, String loadLibraryPath) {
		instance.appKey = appKey;
		return true;
	}

	public static void enableP2P(boolean enable) {
	}

	public static EZOpenSDK getInstance() {
		return instance;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
