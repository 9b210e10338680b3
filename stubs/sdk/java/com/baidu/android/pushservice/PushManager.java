package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Stands in for Baidu push's PushManager: startWork binds this device at once, under a channel id
 * made once and kept on the device, and reports the bind to the app's PushMessageReceiver
 * (ACTION_RECEIVE, METHOD_BIND). It keeps the device's tags here and reports each change the same
 * way (METHOD_SET_TAGS / METHOD_DEL_TAGS). It needs no API key.
 */
public class PushManager {
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", null);
		if (channelId == null) {
			channelId = String.valueOf(1000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 9000000000L);
			sp.edit().putString("channel_id", channelId).commit();
		}
		context.sendBroadcast(result(context, PushMessageReceiver.METHOD_BIND).putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId));
	}

	public static void setTags(Context context, List<String> list) {
		tags.addAll(list);
		report(context, PushMessageReceiver.METHOD_SET_TAGS, list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
		report(context, PushMessageReceiver.METHOD_DEL_TAGS, list);
	}

	/** The tags set now. */
	public static List<String> getTags() {
		return new ArrayList<String>(tags);
	}

	/** A successful result of the call named by method, for the app's receiver. */
	private static Intent result(Context context, String method) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		return intent;
	}

	private static void report(Context context, String method, List<String> list) {
		Intent intent = result(context, method);
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(list));
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_FAIL_TAGS, new ArrayList<String>());
		context.sendBroadcast(intent);
	}
}
