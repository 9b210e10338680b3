/*
 * Wraps android.util.Log so that a message is written only when isDebug is true and its level lies
 * between min and max inclusive.
 */
package com.bradetro.zunyi.utils;

import android.util.Log;

public class LogUtils {

	public static final int FLAG_D = 1;
	public static final int FLAG_I = 2;
	public static final int FLAG_W = 3;
	public static final int FLAG_E = 4;
	/**
	 * Verbose has the lowest level value, 0, one below debug.
	 */
	public static final int FLAG_V = 0;

	private static boolean isDebug = true;
	private static int max = FLAG_E;
	/**
	 * With min at FLAG_I and max at FLAG_E, i, w and e are written while v and d are dropped; for
	 * d, the check 2 <= 1 fails.
	 */
	private static int min = FLAG_I;

	public static void v(String tag, String msg) {
		if (isDebug && min <= FLAG_V && max >= FLAG_V) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug && min <= FLAG_D && max >= FLAG_D) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug && min <= FLAG_I && max >= FLAG_I) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug && min <= FLAG_W && max >= FLAG_W) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug && min <= FLAG_E && max >= FLAG_E) {
			Log.e(tag, msg);
		}
	}
}
