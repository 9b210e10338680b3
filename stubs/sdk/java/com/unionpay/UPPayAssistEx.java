package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stands in for UnionPay's UPPayAssistEx, as a billing stand-in: startPay answers 0 (plugin
 * ready) and then hands the activity's onActivityResult the extra pay_result = "cancel" (unpaid),
 * on the main thread.
 */
public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		final Intent data = new Intent().putExtra("pay_result", "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}

	/** The plugin is built in here, so startPay never asks for it and there is nothing to install. */
	public static void installUPPayPlugin(Context context) {
	}
}
