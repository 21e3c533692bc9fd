/*
 * Places a phone top-up order for an amount and a phone number, then posts the finance server's
 * reply to the Handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 话费充值下单任务类：params 面值、手机号
 */
public class TopUpPhoneTask extends PublicAsyncTask {

	public TopUpPhoneTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// params[0] is the amount and params[1] the phone number; both are sent as given, with no
		// check here.
		hm.put("amount", params[0]);
		hm.put("phone", params[1]);
		return HttpUtil.getHttpObject("/FinanceServer/Finance/TopUpPhone", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// No reply reports 0; otherwise the reply goes out as 2277.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2277, result, 0, 0);
		}
	}
}
