package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a position fix,
 * a plain android.location.Location.
 */
public class AMapLocation extends Location {
	public AMapLocation(String provider) {
		super(provider);
	}
}
