/*
 * Sends a username and password to the store login endpoint and posts the raw reply to the
 * Handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 登录任务类：params 用户名、密码；1 有回复，0 无回复
 */
public class LoginTask extends PublicAsyncTask {

	public LoginTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("username", params[0]);
		hm.put("password", params[1]);
		return HttpUtil.getHttp("/StoreServer/Store/Login", hm);
	}

	@Override
	protected void onPostExecute(String result) {
		// Message 1 carries the reply whatever it says, so the caller must read the login outcome
		// from the text; only a null reply gives 0.
		sendMessage(result == null ? 0 : 1, result, 0, 0);
	}
}
