/*
 * Reads a boolean from the app's default shared preferences, returning defValue when the key is
 * absent.
 */
package com.torrevik.tools.toogle;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取应用的设置项
 */
public class SettingUtils {

	public static boolean get(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
