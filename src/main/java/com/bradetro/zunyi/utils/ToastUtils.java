package com.bradetro.zunyi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bradetro.zunyi.BaseApplication;

/**
 * Shows a short toast on the main thread, whichever thread calls it. A null context falls back to
 * the application.
 */
public class ToastUtils {
	public static void showToast(Context context, final String msg) {
		final Context ctx = context != null ? context : BaseApplication.getApplication();
		if (ctx == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
