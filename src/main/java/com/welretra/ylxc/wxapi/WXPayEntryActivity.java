package com.welretra.ylxc.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welretra.ylxc.util.SharedPreferencesUtil;

/**
 * The screen WeChat starts after a pay request: stores the result in "weixinErrCode", which the
 * pay screen reports on its next resume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID").handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		SharedPreferencesUtil.getInstance(this).putIntegerValue("weixinErrCode", resp.errCode);
		finish();
	}
}
