package com.tencent.mm.sdk.modelpay;

/**
 * Stands in for WeChat pay's PayReq: the signed request fields.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
