package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stands in for ShareSDK's entry point. Sharing goes through the system share sheet here
 * (OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
