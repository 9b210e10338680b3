package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stands in for Alipay's PayTask, as a billing stand-in: pay always answers cancelled (6001,
 * unpaid).
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
