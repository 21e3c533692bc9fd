/*
 * Requests /ProductServer/Product/WishingProduct on a background thread and reports to the
 * handler: what=264 with the raw reply text, or what=0 with no object when no reply came back.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 许愿商品任务类
 * 
 */
public class WishingProductTask extends PublicAsyncTask {

	public WishingProductTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The request map stays empty and params are ignored; any exception from the call
			// leaves result null, which onPostExecute turns into code 0.
			result = HttpUtil.getHttp("/ProductServer/Product/WishingProduct", hm);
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
			try {
				sendMessage(264, result, 0, 0);
			} catch (Exception e) {
				// If handing over the reply throws, the handler gets the failure code 0 instead.
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
