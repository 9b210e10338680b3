package com.baidu.android.pushservice;

/**
 * Stands in for Baidu push's PushConstants: the login type that PushManager.startWork takes.
 */
public class PushConstants {
	/** startWork's key is the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;
}
