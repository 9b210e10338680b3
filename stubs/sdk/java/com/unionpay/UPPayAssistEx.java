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
 * on the main thread. setPaidForTests is for tests only (the app never calls it): while set, the
 * result is "success".
 */
public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;
	private static boolean paid;

	public static void setPaidForTests(boolean isPaid) {
		paid = isPaid;
	}

	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		final int resultCode = paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = new Intent().putExtra("pay_result", paid ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, resultCode, data);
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
