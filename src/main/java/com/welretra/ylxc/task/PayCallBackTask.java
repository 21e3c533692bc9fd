/*
 * Reports a payment outcome to the finance server; the reply is dropped because onPostExecute is
 * not overridden.
 */
package com.welretra.ylxc.task;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 支付结果回报任务类：params 支付单号、tn、订单号、状态（1 成功，2 未成功）、金额（分）、支付渠道、时间、备注、渠道结果；无人接收回复
 */
public class PayCallBackTask extends PublicAsyncTask {

	/**
	 * params[i] goes under KEYS[i], so callers must pass all nine values in exactly this order.
	 */
	private static final String[] KEYS = { "payOrdeNo", "tn", "orderNo", "status", "payAmount", "payment", "payTime",
			"remark", "result" };

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		for (int i = 0; i < KEYS.length; i++) {
			hm.put(KEYS[i], params[i]);
		}
		return HttpUtil.getHttp("/FinanceServer/Finance/PayCallBack", hm);
	}
}
