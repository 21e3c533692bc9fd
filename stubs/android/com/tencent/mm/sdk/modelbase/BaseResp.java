/*
 * Stand-in for the WeChat SDK's response (WeChat pay, a billing service that cannot be had here).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** 0 paid, -1 failed, -2 cancelled. */
	public int errCode;
}
