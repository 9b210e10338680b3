/*
 * Broadcast receiver that reads the "from" and "type" string extras of the incoming intent, but
 * only while the chat helper reports a logged-in user.
 */
package com.bradetro.zunyi.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetro.zunyi.chat.DemoHelper;

public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (DemoHelper.getInstance().isLoggedIn()) {
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
		}
	}
}
