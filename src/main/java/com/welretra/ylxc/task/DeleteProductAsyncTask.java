/*
 * Asks the server to take one product off sale by its id and passes the raw reply to the handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 商品下架任务类：param 商品 id；40 有回复，0 无回复
 */
public class DeleteProductAsyncTask extends PublicAsyncTask {

	public DeleteProductAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("id", params[0]);
		// There is no try block here, so a call without a product id throws instead of reporting
		// 0.
		return HttpUtil.getHttpObject("/ProductServer/Product/DeleteProduct", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// The reply is sent whole and unparsed, so the handler judges whether the call succeeded.
		sendMessage(result == null ? 0 : 40, result, 0, 0);
	}
}
