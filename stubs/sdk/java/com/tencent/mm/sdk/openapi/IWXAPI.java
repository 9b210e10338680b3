package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stands in for WeChat's IWXAPI (made by WXAPIFactory).
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
