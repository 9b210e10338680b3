package cn.smartmad.ads.android;

import android.content.Context;

/**
 * Stands in for SmartMad's SMAdManager. No ad server is reached here, so the id is not used.
 */
public class SMAdManager {
	public static void setApplicationId(Context context, String appId) {
	}
}
