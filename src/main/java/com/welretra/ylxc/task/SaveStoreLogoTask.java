/*
 * Saves the store logo address on the server and posts message 533 whether or not a reply came, so
 * the caller must treat a null obj as no reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 保存店铺头像任务类：param 头像地址；533 带回复（无回复时 obj 为 null，调用方按超时处理）
 */
public class SaveStoreLogoTask extends PublicAsyncTask {

	public SaveStoreLogoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("storeLogo", params[0]);
		return HttpUtil.getHttpObject("/StoreServer/Store/SaveStoreLogo", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// There is no null check here: both outcomes share code 533, unlike the tasks that send 0.
		sendMessage(533, result, 0, 0);
	}
}
