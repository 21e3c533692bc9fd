/*
 * Sends a payment channel's raw result to the order server and posts the server's reply to the
 * Handler as 237, or 0 when none arrives.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 支付结果上报任务类：params 支付渠道（weixin、unionpay）、渠道给的结果；237 有回复，0 无回复
 */
public class ReportPayResultTask extends PublicAsyncTask {

	public ReportPayResultTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// params[0] names the channel and params[1] is that channel's result, passed on unchanged.
		hm.put("channel", params[0]);
		hm.put("result", params[1]);
		return HttpUtil.getHttpObject("/OrderServer/Order/ReportPayResult", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(237, result, 0, 0);
		}
	}
}
