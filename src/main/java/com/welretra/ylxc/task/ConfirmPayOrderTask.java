/*
 * Confirms a pay order with the server in the background, sending the order number and the channel
 * code from params in that order.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 确认支付订单任务类：params 支付单号、支付渠道（14 支付宝，97 银联，16 微信）
 */
public class ConfirmPayOrderTask extends PublicAsyncTask {

	public ConfirmPayOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// params[0] goes under the key payOrdeNo and params[1] under payment. There is no try
		// block, so both must be given or the task throws instead of reporting 0.
		hm.put("payOrdeNo", params[0]);
		hm.put("payment", params[1]);
		return HttpUtil.getHttpObject("/FinanceServer/Finance/ConfirmPayOrder", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// No reply reports 0; otherwise the reply goes out as 539.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(539, result, 0, 0);
		}
	}
}
