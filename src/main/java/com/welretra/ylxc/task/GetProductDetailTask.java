/*
 * Fetches one product's detail from the product server on a background thread and posts the raw
 * reply to the caller's Handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 商品详情任务类（GoodsDetailActivity）：param 商品 id；1 有回复，0 无回复
 */
public class GetProductDetailTask extends PublicAsyncTask {

	public GetProductDetailTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("id", params[0]);
		return HttpUtil.getHttp("/ProductServer/Product/GetProductDetail", hm);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply becomes message 0 with a null obj; any other text, even an error body, goes
		// out as message 1 for the caller to parse.
		sendMessage(result == null ? 0 : 1, result, 0, 0);
	}
}
