package com.baidu.apollon.lightapp.datamodel;

/**
 * Stand-in for the Baidu light-app SDK's LightAppLocationModel: a position answer (result 0:
 * found) with its coordinates.
 */
public class LightAppLocationModel {
	public int result;
	public Coords coords;

	public static class Coords {
		public double latitude;
		public double longitude;
	}
}
