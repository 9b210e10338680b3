package com.easemob;

/**
 * Stand-in for the EaseMob chat SDK's result callback of login and send.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
