/*
 * Sends the store's edited details to the edit endpoint as six string parameters and forwards the
 * raw reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改店铺信息任务类：params 店名、头像、微信号、风格 id、是否显示手机号、其他联系方式；37 有回复，0 无回复
 */
public class EditStoreTask extends PublicAsyncTask {

	public EditStoreTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Parameters are read by position, so all six must be passed in the order the class
		// comment lists, and fewer than six throws.
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("storeName", params[0]);
		hm.put("storeLogo", params[1]);
		hm.put("weixinNum", params[2]);
		hm.put("themeId", params[3]);
		hm.put("isShowPhoneNo", params[4]);
		hm.put("otherContacts", params[5]);
		return HttpUtil.getHttpObject("/StoreServer/Store/EditStore", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// A reply of any content, an error reply included, goes out as 37.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(37, result, 0, 0);
		}
	}
}
