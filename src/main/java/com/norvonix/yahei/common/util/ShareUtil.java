/*
 * Persists numbers, booleans, strings and serialized objects in the private SharedPreferences file
 * systemconfig, through one lazily created instance bound to BbcApplication.context. Objects are
 * written with Java serialization, converted to text with the package's Base64 class and stored as
 * a string; getObject reverses those steps. Every save commits before returning, and each getter
 * falls back to a fixed default when its key is missing.
 */
package com.norvonix.yahei.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvonix.yahei.BbcApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用于持久化存储对象和String数据信息.
 * 存储在SharedPreferences "systemconfig"中,
 * 对象先序列化再进行Base64编码
 */
public class ShareUtil {

	private static ShareUtil sSingleton = null;

	/**
	 * Synchronized so that two threads cannot both create the instance. BbcApplication.context
	 * must already be set by the first call.
	 */
	public static synchronized ShareUtil getInstance() {
		if (null == sSingleton) {
			sSingleton = new ShareUtil(BbcApplication.context);
		}

		return sSingleton;
	}

	private Context context;
	private ShareUtil(Context context) {
		this.context = context;
	}

	/**
	 * 保存int类型数据
	 * @param key
	 * @param value
	 */
	public void saveInt(String key, Integer value)
	{
		// Mode 0 is Context.MODE_PRIVATE. The Integer is unboxed, so a null value throws
		// NullPointerException.
		SharedPreferences preference = context.getSharedPreferences(
				"systemconfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(key, value);
		// commit writes to storage before returning; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 保存long类型数据
	 * @param key
	 * @param value
	 */
	public void saveLong(String key, Long value)
	{
		SharedPreferences preference = context.getSharedPreferences(
				"systemconfig", 0);
		SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 保存string类型数据
	 * @param name
	 * @param valeu
	 */
	public void saveString(String name, String valeu)
	{
		SharedPreferences preference = context.getSharedPreferences(
				"systemconfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(name, valeu);
		editor.commit();
	}

	/**
	 * 保存boolean类型数据
	 * 
	 * @param key
	 * @param value
	 */
	public void saveBoolean(String key, Boolean value) {
		SharedPreferences preference = context.getSharedPreferences(
				"systemconfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 保存object到配置中
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void saveObject(String key, Object value) throws IOException {
		SharedPreferences preference = context.getSharedPreferences(
				"systemconfig", 0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		oos = new ObjectOutputStream(baos);
		// value must be Serializable. Otherwise writeObject throws, and the IOException propagates
		// before anything is stored.
		oos.writeObject(value);
		String productBase64 = new String(
				Base64.encode(baos.toByteArray()));
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, productBase64);
		editor.commit();
	}

	/**
	 * 获取保存的object对象
	 * 
	 * @param key
	 * @return
	 */
	public Object getObject(String key) {
		Object obj = null;
		String productBase64 = context.getSharedPreferences(
				"systemconfig", 0).getString(key, "");
		// Decoding or deserialization failures, including a stored class that is missing or no
		// longer compatible, are swallowed and make the method return null.
		try {
			byte[] base64 = Base64.decode(productBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis = new ObjectInputStream(bais);
			obj = bis.readObject();
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		}
		return obj;
	}

	/**
	 * 得到存储的string
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		String value="";
		// Returns "" when the key is absent.
		value = context.getSharedPreferences("systemconfig", 0).getString(key, "");
		return value;
	}

	/**
	 *  得到存储的int
	 * @param key
	 * @return
	 */
	public int getInt(String key)
	{
		int value=0;
		SharedPreferences preference = context.getSharedPreferences("systemconfig", 0);
		value=preference.getInt(key, 0);
		return value;
	}

	/**
	 *  得到存储的long
	 * @param key
	 * @return
	 */
	public Long getLong(String key)
	{
		// The default 0 is autoboxed to a Long, so this never returns null.
		return context.getSharedPreferences("systemconfig", 0).getLong(key, 0);
	}

	/**
	 * 得到存储的bool
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key)
	{
		boolean value=false;
		SharedPreferences preference = context.getSharedPreferences("systemconfig", 0);
		value=preference.getBoolean(key, false);
		return value;
	}
	
	/**
	 * 将相应的键值对从配置中删除
	 * @param key
	 */
	public void deleteConfig(String key)
	{
		SharedPreferences preference = context.getSharedPreferences("systemconfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		// Removing a key that is absent leaves the file unchanged.
		editor.remove(key);
		editor.commit();
	}
}
