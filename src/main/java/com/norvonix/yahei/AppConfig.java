/*
 * Static app-wide settings; initImageLoader fills the screen metrics, and the picture limits copy
 * Constants when the class loads.
 */
package com.norvonix.yahei;

public class AppConfig {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static int max_pic = Constants.PIC_MAX_SIZE;
	public static int max_pic_cook = Constants.PIC_MAX_SIZE_COOK;
	public static String  cookie;
	
	public static boolean notiGrow = false;
}
