package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EaseMob chat SDK's conversation: one user's messages with another user, and
 * how many of them that user has not read.
 */
public class EMConversation {
	public enum EMConversationType {
		Chat, ChatRoom
	}

	private String username;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	/**
	 * The other user.
	 */
	public String getUserName() {
		return username;
	}

	/**
	 * The local service has one-to-one chats only.
	 */
	public EMConversationType getType() {
		return EMConversationType.Chat;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/**
	 * Null while the conversation has no message.
	 */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}
}
