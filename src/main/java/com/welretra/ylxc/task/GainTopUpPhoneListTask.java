/*
 * Loads the phone top-up amounts through HttpUtil.getHttp with no parameters and no context, and
 * then reports the reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 话费充值面值列表任务类
 */
public class GainTopUpPhoneListTask extends PublicAsyncTask {

	public GainTopUpPhoneListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// This request has no try block, so an exception here is neither caught nor reported as 0.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		return HttpUtil.getHttp("/FinanceServer/Finance/GainTopUpPhoneList", hm);
	}

	@Override
	protected void onPostExecute(String result) {
		// No reply reports 0; otherwise the reply goes out as 2275.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2275, result, 0, 0);
		}
	}
}
