/*
 * Requests a store's product list with six positional filters, parses the reply's ResultCode on
 * the UI thread and reports through the Handler whether the server took the request.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 店铺商品列表任务类：params sort、storeid、page、keyword、categoryid、sequence；
 * 78 有数据，80 被拒绝，0 无回复
 */
public class GetStoreProductListTask extends PublicAsyncTask {

	public GetStoreProductListTask(Handler handler, Context context) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold six entries in the order sort, storeid, page, keyword, categoryid,
		// sequence; fewer entries throw ArrayIndexOutOfBoundsException.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("sort", params[0]);
		hm.put("storeid", params[1]);
		hm.put("page", params[2]);
		hm.put("keyword", params[3]);
		hm.put("categoryid", params[4]);
		hm.put("sequence", params[5]);
		return HttpUtil.getHttp("/StoreServer/Store/GetStoreProductList", hm);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// ResultCode "1000" gives 78 and any other code gives 80, both with the raw reply;
				// text that is not JSON or lacks ResultCode lands in the catch and is reported as
				// 0.
				sendMessage("1000".equals(new JSONObject(result).getString("ResultCode")) ? 78 : 80, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
