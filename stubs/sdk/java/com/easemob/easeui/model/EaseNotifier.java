package com.easemob.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

/**
 * Stand-in for EaseUI's notifier: posts a notification for a new chat message. What the
 * provider returns (null or 0 for "none") replaces the defaults: the app's label and icon, "sender:
 * text", a count of unread messages, and the app's launch intent.
 */
public class EaseNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";

	private Context appContext;
	private EaseNotificationInfoProvider notificationInfoProvider;

	public EaseNotifier(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	/**
	 * Only posts a notification; unlike EaseUI's notifier, this stub plays no sound and does not
	 * vibrate for a new message.
	 */
	public void onNewMsg(EMMessage message) {
		int fromUsersNum = 0;
		int messageNum = 0;
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getUnreadMsgCount() > 0) {
				fromUsersNum++;
				messageNum += conversation.getUnreadMsgCount();
			}
		}
		String title = null;
		int smallIcon = 0;
		String ticker = null;
		String text = null;
		Intent intent = null;
		if (notificationInfoProvider != null) {
			title = notificationInfoProvider.getTitle(message);
			smallIcon = notificationInfoProvider.getSmallIcon(message);
			ticker = notificationInfoProvider.getDisplayedText(message);
			text = notificationInfoProvider.getLatestText(message, fromUsersNum, messageNum);
			intent = notificationInfoProvider.getLaunchIntent(message);
		}
		if (title == null) {
			title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		}
		if (smallIcon == 0) {
			smallIcon = appContext.getApplicationInfo().icon;
		}
		if (ticker == null) {
			ticker = message.getFrom() + ": " + message.getText();
		}
		if (text == null) {
			text = fromUsersNum + "个联系人发来" + messageNum + "条消息";
		}
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(smallIcon)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(text)
				.setWhen(message.getMsgTime())
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	public interface EaseNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}
}
