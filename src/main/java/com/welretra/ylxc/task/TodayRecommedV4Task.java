/*
 * Fetches today's recommended products without parameters and posts the reply to the Handler as
 * 103, or 0 when none arrives.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 今日推荐商品：已在本店上架的 flage 为 1
 */
public class TodayRecommedV4Task extends PublicAsyncTask {

	public TodayRecommedV4Task(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Exceptions are printed and swallowed, so the task still reaches onPostExecute with a
		// null result and sends 0.
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttpObject("/ProductServer/Product/TodayRecommedV4", hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(103, result, 0, 0);
		}
	}

}
