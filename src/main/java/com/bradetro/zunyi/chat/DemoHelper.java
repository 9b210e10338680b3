package com.bradetro.zunyi.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bradetro.zunyi.MainActivity;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of chat: login and logout, the current user's name and avatar, the contact
 * list, the new-message notifier, and the account-conflict notice to MainActivity.
 */
public class DemoHelper {
	private static DemoHelper instance = new DemoHelper();

	private Context appContext;
	private EaseNotifier notifier;
	private String username;
	private UserProfileManager userProfileManager = new UserProfileManager();
	private List<Activity> activityList = new ArrayList<Activity>();

	public static DemoHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The listener is added once; it reads appContext, which a later init replaces.
		if (appContext == null) {
			EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
				@Override
				public void onDisconnected(int error) {
					if (error == EMError.CONNECTION_CONFLICT) {
						// MainActivity is singleTask, so a running one gets this in onNewIntent.
						Intent intent = new Intent(appContext, MainActivity.class);
						intent.putExtra(Constant.ACCOUNT_CONFLICT, true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(intent);
					}
				}
			});
		}
		appContext = context;
		notifier = new EaseNotifier(context);
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	/**
	 * Keeps the activities that came to the front, newest first.
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	/**
	 * Logs in to chat; on success the user becomes the current user name. The callback answers on
	 * the calling thread.
	 */
	public void login(final String username, String pwd, final EMCallBack callback) {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				setCurrentUserName(username);
				callback.onSuccess();
			}

			@Override
			public void onError(int code, String message) {
				callback.onError(code, message);
			}
		});
	}

	/**
	 * The local chat service binds no device token, so unbindDeviceToken changes nothing.
	 * callback may be null.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		username = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * The current user's friends by username.
	 */
	public Map<String, EaseUser> getContactList() {
		Map<String, EaseUser> contacts = new HashMap<String, EaseUser>();
		for (String name : EMContactManager.getInstance().getContactUserNames()) {
			contacts.put(name, new EaseUser(name));
		}
		return contacts;
	}

	public void setCurrentUserName(String username) {
		this.username = username;
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/**
	 * The chat avatars, kept by username.
	 */
	public class UserProfileManager {
		private Map<String, byte[]> avatars = new HashMap<String, byte[]>();

		/**
		 * Keeps the avatar of the current user name.
		 */
		public synchronized void uploadUserAvatar(byte[] data) {
			avatars.put(username, data);
		}

		public synchronized byte[] getUserAvatar(String username) {
			return avatars.get(username);
		}
	}
}
