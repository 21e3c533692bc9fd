/*
 * Fetches one order's detail by order number and posts the reply to the Handler as 235, or 0 when
 * nothing comes back.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 订单详情任务类：param 订单号；235 有回复，0 无回复
 */
public class OrderInfoTask extends PublicAsyncTask {

	public OrderInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// Only params[0] is read; extra entries are ignored.
		hm.put("orderNo", params[0]);
		return HttpUtil.getHttpObject("/OrderServer/Order/OrderInfo", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(235, result, 0, 0);
		}
	}
}
