package com.videogo.constant;

/**
 * Stand-in for the camera cloud SDK's Config (not served by any registry): its logging switch.
 */
public class Config {
	public static boolean LOGGING = false;
}
