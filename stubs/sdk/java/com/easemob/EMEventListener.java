package com.easemob;

/**
 * Stand-in for the EaseMob chat SDK's event listener.
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
