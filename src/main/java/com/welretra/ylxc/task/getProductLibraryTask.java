/*
 * Loads one page of a store's product library and tells the handler whether it worked and whether
 * it was the first page. doInBackground builds the request from positional arguments, filling
 * defaults for nulls, and records the page index in a field. onPostExecute, on the main thread,
 * reads that field to choose among message codes 74 to 77 and attaches the raw reply to every
 * message.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welretra.ylxc.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class getProductLibraryTask extends AsyncTask<String, Void, String> {

	Context context = null;
	Handler handler = null;
	/**
	 * Set by doInBackground and read by onPostExecute; it stays null if the arguments run out
	 * before index 1, and null is then treated like page 1.
	 */
	String page = null;

	public getProductLibraryTask(Context c, Handler h) {
		this.context = c;
		this.handler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			// Indexes 0 to 4 must exist, with null allowed from index 2 on; fewer arguments throw,
			// the catch returns null, and the handler gets a failure code.
			hm.put("storeid", params[0]);
			hm.put("pageindex", params[1]);
			page = params[1];
			if (params[2] != null) {
				hm.put("jgid", params[2]);
			} else {
				hm.put("jgid", "0");
			}
			if (params[3] != null) {
				hm.put("catalogueid", params[3]);
			} else {
				hm.put("catalogueid", "0");
			}

			if (params[4] != null) {
				hm.put("keywords", params[4]);
			} else {
				hm.put("keywords", "");
			}

			if (params.length > 5) {
				if (params[5] != null) {
					hm.put("sort", params[5]);
				} else {
					hm.put("sort", "0");
				}
			} else {
				hm.put("sort", "0");
			}

			// sequence is added only when exactly seven arguments are given and the seventh is
			// non-null, whereas sort falls back to "0" when missing or null.
			if (params.length == 7) {
				if (params[6] != null) {
					hm.put("sequence", params[6]);
				}
			}
			result = HttpUtil.getHttp("/ProductServer/Product/GetProductLibrary", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = this.handler.obtainMessage();
		// A ResultCode other than "1000" is a failure, like no reply.
		if (result == null) {
			// Page 1 (or unknown) gives 74 on success and 75 on failure; any later page gives 76
			// and 77. For example, page "3" with ResultCode "1000" sends 76, and unparsable JSON
			// on page "1" sends 75.
			if (page != null && !page.equals("1")) {
				msg.what = 77;
			} else {
				msg.what = 75;
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String RstCode = jsonObject.getString("ResultCode");
				if (RstCode.equals("1000")) {
					if (page != null && !page.equals("1")) {
						msg.what = 76;
					} else {
						msg.what = 74;
					}
				} else if (page != null && !page.equals("1")) {
					msg.what = 77;
				} else {
					msg.what = 75;
				}
			} catch (Exception e) {
				if (page != null && !page.equals("1")) {
					msg.what = 77;
				} else {
					msg.what = 75;
				}
			}
		}
		// The reply is attached even on failure, so a handler can still read a non-1000 reply; a
		// delay of 0 just queues the message.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		this.handler.sendMessageDelayed(msg, 0);
	}
}
