/*
 * Loads either the sell-side or the buy-side order list, filtered by status, and posts the reply
 * to the Handler as 236, or 0 when nothing comes back.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 订单列表任务类（买家的或卖家的）：param 订单状态；236 有回复，0 无回复
 */
public class OrderListTask extends PublicAsyncTask {

	/**
	 * Fixed at construction: true selects GetSellOrderList and false GetBuyOrderList. Both send
	 * the same key and use the same message code, so the Handler cannot tell them apart by what.
	 */
	private final boolean mSell;

	public OrderListTask(Context context, Handler handler, boolean sell) {
		this.mContext = context;
		this.mHandler = handler;
		this.mSell = sell;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("status", params[0]);
		return HttpUtil.getHttpObject(mSell ? "/OrderServer/Order/GetSellOrderList" : "/OrderServer/Order/GetBuyOrderList", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(236, result, 0, 0);
		}
	}
}
