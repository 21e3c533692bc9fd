/*
 * Sends the store sign-in request with no parameters and sorts the reply by its ResultCode before
 * passing it to the handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 店铺签到任务类：246 签到成功，247 被拒绝（obj 带 Message），0 无回复
 */
public class AddStoreSignTask extends PublicAsyncTask {

	public AddStoreSignTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpUtil.getHttpObject("/StoreServer/Store/AddStoreSign", new HashMap<String, Object>(), mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// Only the exact string "1000" counts as success, and a numeric ResultCode is
				// still read as text through getString.
				sendMessage("1000".equals(new JSONObject(result).getString("ResultCode")) ? 246 : 247, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
