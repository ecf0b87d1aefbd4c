package com.baidu.apollon.lightapp;

import com.baidu.apollon.lightapp.datamodel.LightAppLocationModel;
import com.baidu.wallet.paysdk.lightapp.BaseLightAppImpl;

/**
 * Stand-in for the Baidu light-app SDK's LightAppWrapper (not served by any registry). Billing
 * stand-in: it keeps the app's light-app implementation and opens no light app, so nothing is
 * ever paid through it.
 */
public class LightAppWrapper {
	private static final LightAppWrapper instance = new LightAppWrapper();
	private BaseLightAppImpl impl;

	public static LightAppWrapper getInstance() {
		return instance;
	}

	public void initLightApp(BaseLightAppImpl impl) {
		this.impl = impl;
	}

	/** Where a light app asks for the device's position; answers once a fix is known. */
	public interface ILocationCallback {
		void onReceiveLocation(LightAppLocationModel location);
	}
}
