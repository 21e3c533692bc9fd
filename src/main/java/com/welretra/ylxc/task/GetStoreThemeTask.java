/*
 * Loads the list of store themes and reports the reply to the Handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 店铺风格列表任务类：45 有回复，46 无回复
 */
public class GetStoreThemeTask extends PublicAsyncTask {

	public GetStoreThemeTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// The endpoint takes no parameters, so any params passed to execute are ignored.
		return HttpUtil.getHttp("/StoreServer/Store/GetStoreTheme", new HashMap<String, Object>());
	}

	@Override
	protected void onPostExecute(String result) {
		// Unlike most tasks here, a missing reply is reported as 46 rather than 0.
		if (result == null) {
			sendMessage(46, null, 0, 0);
		} else {
			sendMessage(45, result, 0, 0);
		}
	}
}
