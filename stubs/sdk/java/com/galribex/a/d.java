package com.galribex.a;

import android.util.Log;

/**
 * Stands in for the ad aggregator's logger.
 */
public class d {
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logDebug(String msg) {
		Log.d("AdView", msg);
	}
}
