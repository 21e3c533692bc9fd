/*
 * Stand-in for the WeChat SDK's factory (WeChat pay, a billing service that cannot be had here):
 * no WeChat app is present, so a request is not sent, nothing is paid and no result is stored.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
