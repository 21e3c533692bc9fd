/*
 * Fetches the coupons not yet received, passing an empty map and the context to
 * HttpUtil.getHttpObject, and reports the reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 未领取的优惠券
 */
public class GainUnReceiveCouponsListTask extends PublicAsyncTask {

	public GainUnReceiveCouponsListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject("/CouponServer/Coupon/GainUnReceiveCouponsList", hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null goes out as 0, and any reply goes out unparsed as 410.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(410, result, 0, 0);
		}
	}

}
