package com.easemob;

/**
 * Stand-in for the EaseMob chat SDK's connection listener. The local service reports only the
 * loss of the session to another device (EMError.CONNECTION_CONFLICT).
 */
public interface EMConnectionListener {
	void onDisconnected(int error);
}
