/*
 * Saves string settings into the private SharedPreferences file "pref".
 */
package com.norvonix.yahei.common.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在SharedPreferences "pref"中
 */
public class Pref {

	private SharedPreferences preferences;

	public Pref(Context context) {
		preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		// commit writes to disk synchronously on the calling thread; its success flag is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
