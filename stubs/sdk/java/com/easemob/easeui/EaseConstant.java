package com.easemob.easeui;

/**
 * Stand-in for EaseUI's constants: the chat screen's extras. Not final: the app's Constant
 * extends it.
 */
public class EaseConstant {
	public static final String EXTRA_CHAT_TYPE = "chatType";
	public static final String EXTRA_USER_ID = "userId";
	public static final int CHATTYPE_SINGLE = 1;
}
