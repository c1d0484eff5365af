/*
 * Stores and reads string values in one private preferences file; the tests keep the login token
 * there under the key token.
 */
package com.brivevel.auntapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息（token）
 */
public class SharedPrefsUtil {

	private static final String NAME = "auntapp";

	public static String getValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored before the next screen reads it.
		editor.commit();
	}
}
