package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stands in for Alipay's PayTask, as a billing stand-in: pay always answers cancelled (6001,
 * unpaid). setPaidForTests is for tests only (the app never calls it): while set, pay answers
 * paid (9000).
 */
public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTests(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
