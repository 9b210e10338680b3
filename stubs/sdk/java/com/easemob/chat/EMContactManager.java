package com.easemob.chat;

import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the EaseMob chat SDK's contact manager, on the local chat service: friend requests
 * and the friends of each user.
 */
public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();

	// user → friends
	private Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	// user → users who asked to be friends
	private Map<String, Set<String>> requests = new HashMap<String, Set<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	private Set<String> set(Map<String, Set<String>> map, String username) {
		Set<String> set = map.get(username);
		if (set == null) {
			set = new HashSet<String>();
			map.put(username, set);
		}
		return set;
	}

	/**
	 * Asks username to be the current user's friend. When username has already asked the current
	 * user, this accepts: the two become friends.
	 */
	public synchronized void addContact(String username, String reason) throws EaseMobException {
		String currentUser = EMChatManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			throw new EaseMobException(EMError.NOT_LOGGED_IN, "未登录");
		}
		if (!EMChatManager.getInstance().hasAccount(username)) {
			throw new EaseMobException(EMError.USER_NOT_FOUND, "用户不存在");
		}
		if (set(requests, currentUser).remove(username)) {
			set(contacts, currentUser).add(username);
			set(contacts, username).add(currentUser);
		} else {
			set(requests, username).add(currentUser);
		}
	}

	/**
	 * The current user's friends.
	 */
	public synchronized List<String> getContactUserNames() {
		return new ArrayList<String>(set(contacts, EMChatManager.getInstance().getCurrentUser()));
	}

	synchronized void clear() {
		contacts.clear();
		requests.clear();
	}

	/**
	 * The local service keeps no blacklist.
	 */
	public List<String> getBlackListUsernames() {
		return new ArrayList<String>();
	}
}
