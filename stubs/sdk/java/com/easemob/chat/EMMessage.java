package com.easemob.chat;

/**
 * Stand-in for the EaseMob chat SDK's message: a text message from one user to another, stamped
 * with the time it was made.
 */
public class EMMessage {
	private String from;
	private String to;
	private String text;
	private long msgTime;

	public EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		msgTime = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * The other party as seen by the current user: the receiver of a message the current user
	 * sent, otherwise the sender.
	 */
	public String getUserName() {
		return from.equals(EMChatManager.getInstance().getCurrentUser()) ? to : from;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
