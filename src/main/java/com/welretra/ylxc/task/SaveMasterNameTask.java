/*
 * Saves the store owner's name on the server and posts message 536 whether or not a reply came, so
 * the caller must treat a null obj as no reply.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 保存店主姓名任务类：param 姓名；536 带回复（无回复时 obj 为 null，调用方按超时处理）
 */
public class SaveMasterNameTask extends PublicAsyncTask {

	public SaveMasterNameTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("masterName", params[0]);
		return HttpUtil.getHttpObject("/StoreServer/Store/SaveMasterName", hm, mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// There is no null check here: both outcomes share code 536, unlike the tasks that send 0.
		sendMessage(536, result, 0, 0);
	}
}
