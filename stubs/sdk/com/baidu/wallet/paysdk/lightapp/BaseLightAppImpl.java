package com.baidu.wallet.paysdk.lightapp;

import com.baidu.apollon.lightapp.LightAppWrapper;

/**
 * Stand-in for the Baidu wallet SDK's BaseLightAppImpl: what the app offers the light apps, here
 * the device's position.
 */
public abstract class BaseLightAppImpl {
	public abstract boolean getCurrentLocation(LightAppWrapper.ILocationCallback callback);
}
