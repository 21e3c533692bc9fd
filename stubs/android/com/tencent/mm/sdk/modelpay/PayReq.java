/*
 * Stand-in for the WeChat SDK's pay request (WeChat pay, a billing service that cannot be had here).
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
