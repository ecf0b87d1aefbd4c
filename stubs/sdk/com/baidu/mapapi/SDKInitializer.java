package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry): the map SDK needs
 * no start-up here, as no map is shown.
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
