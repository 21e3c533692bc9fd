package com.welretra.ylxc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SharedPreferencesUtil {

	private final SharedPreferences mSp;

	private SharedPreferencesUtil(Context context) {
		mSp = context.getApplicationContext().getSharedPreferences("ylxc", Context.MODE_PRIVATE);
	}

	/** A light wrapper over the application's preferences file "ylxc". */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	/** Null when unset. */
	public String getStringValue(String key) {
		return mSp.getString(key, null);
	}

	public void putStringValue(String key, String value) {
		mSp.edit().putString(key, value).apply();
	}

	/** 0 when unset, but "weixinErrCode" reads 1 ("no WeChat result pending") until one is stored. */
	public int getIntegerValue(String key) {
		return mSp.getInt(key, "weixinErrCode".equals(key) ? 1 : 0);
	}

	public void putIntegerValue(String key, int value) {
		mSp.edit().putInt(key, value).apply();
	}

	public boolean getBooleanValue(String key) {
		return mSp.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		mSp.edit().putBoolean(key, value).apply();
	}

	/** Drops every value: the session and what was cached with it. */
	public void clear() {
		mSp.edit().clear().apply();
	}

	public void putLongValue(String key, long value) {
		mSp.edit().putLong(key, value).apply();
	}
}
