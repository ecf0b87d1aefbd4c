package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CoordinateConverter: turns a point of the common (GCJ-02)
 * system into Baidu's (BD-09) by the public coordinate shift.
 */
public class CoordinateConverter {
	public enum CoordType {
		COMMON
	}

	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng source) {
		this.source = source;
		return this;
	}

	public LatLng convert() {
		double x = source.longitude, y = source.latitude;
		double k = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * k);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * k);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
