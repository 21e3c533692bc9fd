/*
 * Fetches one page of a month's profit details and passes the reply to the Handler, using separate
 * message codes for the first page and later pages so the caller can replace or append.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

/**
 * 一个月的返利明细（参数：页码、月份），第一页回 101，其后各页回 102
 */
public class GetProfitDetailsAsyncTask extends PublicAsyncTask {

	private String mPage;

	public GetProfitDetailsAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Any exception, such as a missing params entry, is only printed; the null result then
		// goes out as message 0.
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Kept in a field because onPostExecute runs later on the UI thread and needs the page
			// to pick the message code.
			mPage = params[0];
			hm.put("page", mPage);
			hm.put("month", params[1]);
			result = HttpUtil.getHttpObject("/FinanceServer/Finance/GetProfitDetails", hm, mContext);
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
			// This is a string comparison: page "1" gives 101, while "2", or even "01", gives 102.
			sendMessage("1".equals(mPage) ? 101 : 102, result, 0, 0);
		}
	}

}
