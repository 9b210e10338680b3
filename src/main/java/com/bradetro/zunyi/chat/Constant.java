/*
 * String keys for the chat code, added to the inherited EaseConstant set: placeholder usernames
 * for fixed list entries, reasons an account is logged out, broadcast action names for group and
 * contact changes, and a robot message attribute name.
 */
package com.bradetro.zunyi.chat;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}
