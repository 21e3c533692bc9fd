/*
 * Sends a product id to the add-products endpoint off the main thread and reports the reply string
 * to the handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 商品上架到本店（参数：商品 id）
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Any failure, a missing params[0] included, is logged and leaves result null.
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("productid", params[0]);
			result = HttpUtil.getHttpObject("/ProductServer/Product/AddProducts", hm, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null means there was no reply or a failure above, and it goes out as 0, while any reply
		// goes out unparsed as 124.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(124, result, 0, 0);
		}
	}

}
