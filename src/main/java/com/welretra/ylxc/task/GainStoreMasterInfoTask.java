/*
 * Requests the store owner's info with no parameters in the background and forwards the raw reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 店主信息任务类：534 有回复，0 无回复
 */
public class GainStoreMasterInfoTask extends PublicAsyncTask {

	public GainStoreMasterInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// There is no try block, so an exception from HttpUtil is not turned into a 0 message
		// here.
		return HttpUtil.getHttpObject("/StoreServer/Store/GainStoreMasterInfo", new HashMap<String, Object>(), mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(534, result, 0, 0);
		}
	}
}
