/*
 * Fetches a page of investment records and checks that the reply parses as a JSON object before
 * passing it to the Handler.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资记录（参数：版本号、页码）；回复不是 JSON 时回 2272
 */
public class MyInvestTask extends PublicAsyncTask {

	public MyInvestTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("version", params[0]);
			// The page goes under the key pageindex, not page as in the profit details task.
			hm.put("pageindex", params[1]);
			result = HttpUtil.getHttpObject("/FinanceServer/Finance/MyInvest", hm, mContext);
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
				// Parsed only as a check, and the object is discarded: valid JSON sends the
				// original string as 2271, while a non-JSON reply sends 2272 without its text.
				new JSONObject(result);
				sendMessage(2271, result, 0, 0);
			} catch (JSONException e) {
				sendMessage(2272, null, 0, 0);
			}
		}
	}

}
