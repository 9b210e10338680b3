/*
 * Handles Baidu push callbacks. On a successful bind, it registers the push channel id for the
 * logged-in user with the server. On notification arrival or tap, it reads the JSON custom
 * content, and its "type" field selects what happens. Arrival sets a preference flag and
 * broadcasts one of two actions so open screens can react. A tap starts the screen for that type
 * and passes it the first element of the "info" array parsed into a bean. The "cid" preference
 * holds the last channel id posted, so the server is called only when the id changes.
 */
package com.bradetro.zunyi.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.bradetro.zunyi.activity.ActionActivity;
import com.bradetro.zunyi.activity.NewsDetailActivity;
import com.bradetro.zunyi.activity.OrderHouseworkActivity;
import com.bradetro.zunyi.bean.Action;
import com.bradetro.zunyi.bean.News;
import com.bradetro.zunyi.bean.Order;
import com.bradetro.zunyi.utils.HttpWorkTask;
import com.bradetro.zunyi.utils.SPUtils;
import com.bradetro.zunyi.utils.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class BaiduPushReceiver extends PushMessageReceiver {
	/**
	 * Broadcast action for news and meeting notifications, sent both on arrival and on tap.
	 */
	public static final String RECEIVE_MESSAGE = "com.bradetro.zunyi.RECEIVE_MESSAGE";
	/**
	 * Broadcast action for housework notifications, sent only on arrival.
	 */
	public static final String RECEIVE_HOUSE = "com.bradetro.zunyi.RECEIVE_HOUSE";

	@Override
	public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
		// Nothing is registered until a username is stored, because the server call pairs the
		// channel with that username; a failed bind (non-zero errorCode) is ignored.
		if (!TextUtils.isEmpty(SPUtils.getUsername())) {
			if (errorCode == 0) {
				String cId=SPUtils.getSP().getString("cid", "");
				if (!cId.equals(channelId)) {
					// The id is cached before the request goes out, so a second bind with the same
					// id while the post is pending does not post twice.
					SPUtils.getSP().edit().putString("cid", channelId).apply();
					
					HttpWorkTask task = new HttpWorkTask();
					task.addBodyParams("username", SPUtils.getUsername());
					task.addBodyParams("channelid", channelId);
					task.sendPost(UrlUtils.UPDATE_PUSHID, new RequestCallBack() {
						
						@Override
						public void onSuccess(ResponseInfo responseInfo) {}
						
						@Override
						public void onFailure(HttpException e, String msg) {
							// sent again at the next bind
							SPUtils.getSP().edit().remove("cid").apply();
						}
					});
				}
			}
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {}

	@Override
	public void onMessage(Context context, String message, String customContentString) {}


	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		if (!TextUtils.isEmpty(customContentString)) {
			// The custom content is a JSON object whose "type" picks the screen; any type other
			// than news, meeting, activity and housework does nothing.
			JSONObject customJson = JSON.parseObject(customContentString);
			String type = customJson.getString("type");
			if ("news".equals(type)) {
				context.sendBroadcast(new Intent().setAction(RECEIVE_MESSAGE));
				News news = null;
				try {
					// Only the first element of "info" is used; if it is missing or does not map
					// to News, the exception is printed and the screen still opens with a null
					// extra.
					news = JSON.parseObject(customJson.getJSONArray("info").get(0).toString(), News.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				// NEW_TASK is needed because the context here belongs to a receiver, not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, NewsDetailActivity.class);
				intent.putExtra("content", news);
				intent.putExtra("isPush", true);
				context.startActivity(intent);
			} else if ("meeting".equals(type) || "activity".equals(type)) {
				Action action = null;
				try {
					action = JSON.parseObject(customJson.getJSONArray("info").get(0).toString(), Action.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Meeting taps also broadcast RECEIVE_MESSAGE, while activity taps open the same
				// screen without a broadcast.
				if ("meeting".equals(type)) {
					context.sendBroadcast(new Intent().setAction(RECEIVE_MESSAGE));
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, ActionActivity.class);
				intent.putExtra("volunteerAction", action);
				intent.putExtra("isPush", true);
				context.startActivity(intent);
			} else if ("housework".equals(type)) {
				Order order = null;
				try {
					order = JSON.parseObject(customJson.getJSONArray("info").get(0).toString(), Order.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, OrderHouseworkActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("isPush", true);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		if (!TextUtils.isEmpty(customContentString)) {
			// The boolean flags written below persist in preferences, so a screen that was not
			// running when the broadcast went out can still read them later.
			JSONObject customJson = JSON.parseObject(customContentString);
			String type = customJson.getString("type");
			if ("news".equals(type)) {
				SPUtils.getSP().edit().putBoolean("RECEIVE_MESSAGE", true).apply();
				context.sendBroadcast(new Intent().setAction(RECEIVE_MESSAGE));
			} else if ("meeting".equals(type) || "activity".equals(type)) {
				// An "activity" notification sets no flag and sends no broadcast on arrival; only
				// "meeting" counts as a new message.
				if ("meeting".equals(type)) {
					SPUtils.getSP().edit().putBoolean("RECEIVE_MESSAGE", true).apply();
					context.sendBroadcast(new Intent().setAction(RECEIVE_MESSAGE));
				}
			} else if ("housework".equals(type)) {
				SPUtils.getSP().edit().putBoolean("RECEIVE_HOUSE", true).apply();
				context.sendBroadcast(new Intent().setAction(RECEIVE_HOUSE));
			}
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
	}

	/**
	 * Returns true when any running process name equals the fixed package string; it compares
	 * against that literal, not context.getPackageName().
	 */
	public static boolean isRunning(Context context) {
		boolean isAppRunning = false;
		String packageName = "com.bradetro.zunyi";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String appVersionName = info.versionName;
			int appVersionCode = info.versionCode;
			String appPackageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : infos) {
			if (process.processName.equals(packageName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

}
