/*
 * Small helpers for pixel sizes and toasts that read the context's resources.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;

import com.bradetro.zunyi.BaseApplication;

public class UIUtils {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The system's status_bar_height dimension, or 0 when there is none.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void showToast(String msg) {
		ToastUtils.showToast(BaseApplication.getApplication(), msg);
	}
}
