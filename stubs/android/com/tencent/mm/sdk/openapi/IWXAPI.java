/*
 * Stand-in for the WeChat SDK's API (WeChat pay, a billing service that cannot be had here).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a pay request to WeChat; false when it was not sent. */
	boolean sendReq(PayReq req);

	/** Hands WeChat's response in an intent to the handler; false when the intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
