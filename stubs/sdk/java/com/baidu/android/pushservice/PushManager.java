package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for Baidu push's PushManager: keeps the device's tags here and reports each change to
 * the app's PushMessageReceiver (ACTION_RECEIVE, METHOD_SET_TAGS / METHOD_DEL_TAGS).
 */
public class PushManager {
	private static final Set<String> tags = new LinkedHashSet<String>();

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

	private static void report(Context context, String method, List<String> list) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(list));
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_FAIL_TAGS, new ArrayList<String>());
		context.sendBroadcast(intent);
	}
}
