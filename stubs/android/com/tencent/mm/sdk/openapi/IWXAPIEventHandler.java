/*
 * Stand-in for the WeChat SDK's event handler (WeChat pay, a billing service that cannot be had here).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
