package com.easemob;

/**
 * Stand-in for the EaseMob chat SDK's error codes, those the local service reports.
 */
public class EMError {
	public static final int NOT_LOGGED_IN = -1003;
	public static final int INVALID_USER_OR_PASSWORD = -1005;
	public static final int CONNECTION_CONFLICT = -1014;
	public static final int USER_ALREADY_EXISTS = -1015;
	public static final int USER_NOT_FOUND = -1016;
}
