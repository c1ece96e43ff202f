/*
 * Thin wrappers over android.util.Log: i takes the caller's tag, and e always uses "security".
 */
package com.zenlanor.security.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "security";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
