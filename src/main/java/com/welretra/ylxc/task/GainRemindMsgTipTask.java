/*
 * Fetches the scrolling store updates through HttpUtil.getHttp with no parameters and no context,
 * and reports the reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 今日推荐的滚动播报：各店铺的最新动态
 */
public class GainRemindMsgTipTask extends PublicAsyncTask {

	public GainRemindMsgTipTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/Store/GainRemindMsgTip", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null goes out as 0, and any reply goes out unparsed as 296.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(296, result, 0, 0);
		}
	}

}
