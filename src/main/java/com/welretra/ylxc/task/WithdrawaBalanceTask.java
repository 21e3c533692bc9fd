/*
 * Sends the account given as the first execute argument to the finance withdraw-balance path and
 * reports back: what=306 with the reply text, or what=0 when there is no reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

public class WithdrawaBalanceTask extends PublicAsyncTask {
	public WithdrawaBalanceTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Calling execute with no arguments throws here; the catch leaves result null, so the
			// handler gets code 0.
			hm.put("account", params[0]);
			// The path is prefixed with Contents.URL_FINANCE_INDEX, while the other tasks pass
			// only the path.
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX + "/FinanceServer/Finance/WithdrawaBalance", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(306, result, 0, 0);
		}
	}

}
