/*
 * Calls /StoreServer/Store/WithdrawCash off the main thread and passes the outcome to the handler:
 * what=135 carrying the reply string, or what=136 with no object when the call failed or returned
 * nothing.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 提现任务类
 */
public class WithdrawCashAsyncTask extends PublicAsyncTask {
	public WithdrawCashAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Unlike getHttp, this variant also receives the task's Context; no parameters are
			// sent, whatever is passed to execute.
			result = HttpUtil.getHttpObject("/StoreServer/Store/WithdrawCash", hm,mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(136, null, 0, 0);
		} else {
			sendMessage(135, result, 0, 0);
		}
	}

}
