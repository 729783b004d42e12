package com.obsavo.android.common.util;

import android.util.Log;

import com.obsavo.android.BuildConfig;

/**
 * 日志，DEBUG 时输出，tag 为类名
 */
public final class MyLog {

	private MyLog() {
	}

	public static void d(Class<?> tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null msg as "null".
			Log.d(tag.getSimpleName(), String.valueOf(msg));
		}
	}

	public static void i(Class<?> tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag.getSimpleName(), String.valueOf(msg));
		}
	}

	public static void e(Class<?> tag, String msg) {
		// Errors are logged in release builds too.
		Log.e(tag.getSimpleName(), String.valueOf(msg));
	}
}
