package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the EaseMob chat SDK's chat manager: a local chat service kept in this process's
 * memory, with no remote service. It holds the accounts, the user logged in on this device, every
 * user's conversations, and the listeners.
 */
public class EMChatManager {
	/**
	 * The accounts the service starts with: the backend stand-in's seeded users
	 * (stubs/server/data/state/users.json), with the password the app logs in with (its MD5).
	 */
	private static final String[][] SEEDED_ACCOUNTS = {
			{"zhangsan", "e10adc3949ba59abbe56e057f20f883e"},
			{"lisi", "c33367701511b4f6020ec61ded352059"},
			{"wangwu", "96e79218965eb72c92a549dd5a330112"},
	};
	private static EMChatManager instance = new EMChatManager();

	private Map<String, String> accounts = new HashMap<String, String>();

	private EMChatManager() {
		for (String[] account : SEEDED_ACCOUNTS) {
			accounts.put(account[0], account[1]);
		}
	}
	private String currentUser;
	// owner → other user → conversation
	private Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String pwd) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(EMError.USER_ALREADY_EXISTS, "用户已存在");
		}
		accounts.put(username, pwd);
	}

	synchronized boolean hasAccount(String username) {
		return accounts.containsKey(username);
	}

	/**
	 * Answers on the calling thread.
	 */
	public void login(String username, String pwd, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			ok = pwd != null && pwd.equals(accounts.get(username));
			if (ok) {
				currentUser = username;
			}
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(EMError.INVALID_USER_OR_PASSWORD, "用户名或密码错误");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/**
	 * The user logged in on this device, or null.
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	private EMConversation conversation(String owner, String username) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation conversation = map.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			map.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * The current user's conversation with username, made when there is none.
	 */
	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	/**
	 * The current user's conversations by the other user's name.
	 */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> map = conversations.get(currentUser);
		return map == null ? new HashMap<String, EMConversation>() : new HashMap<String, EMConversation>(map);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Puts the message in the sender's conversation with the receiver and, unread, in the
	 * receiver's conversation with the sender. When the receiver is logged in on this device,
	 * the listeners of EventNewMessage get it on the main thread. The sender need not be the
	 * current user, so a test can send as another user. The callback (may be null) answers on
	 * the calling thread.
	 */
	public void sendMessage(final EMMessage message, EMCallBack callback) {
		int error = 0;
		boolean toCurrentUser = false;
		synchronized (this) {
			if (message.getFrom() == null) {
				error = EMError.NOT_LOGGED_IN;
			} else if (!accounts.containsKey(message.getTo())) {
				error = EMError.USER_NOT_FOUND;
			} else {
				conversation(message.getFrom(), message.getTo()).addMessage(message, false);
				conversation(message.getTo(), message.getFrom()).addMessage(message, true);
				toCurrentUser = message.getTo().equals(currentUser);
			}
		}
		if (toCurrentUser) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
				}
			});
		}
		if (callback != null) {
			if (error == 0) {
				callback.onSuccess();
			} else {
				callback.onError(error, error == EMError.NOT_LOGGED_IN ? "未登录" : "用户不存在");
			}
		}
	}

	private void notifyEvent(EMNotifierEvent event) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
				if (entry.getValue().contains(event.getEvent())) {
					listeners.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}

	/**
	 * Registering a listener again replaces its events.
	 */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * Stand-in only: a fresh service for the next test. Drops the conversations, friends, friend
	 * requests, event listeners and the login; accounts and connection listeners stay.
	 */
	public void clear() {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
			eventListeners.clear();
		}
		EMContactManager.getInstance().clear();
	}

	/**
	 * Stand-in only: plays the service telling this device that the current account has logged
	 * in on another device. The connection listeners get CONNECTION_CONFLICT on the calling
	 * thread.
	 */
	public void reportConflict() {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : listeners) {
			listener.onDisconnected(EMError.CONNECTION_CONFLICT);
		}
	}
}
