/*
 * Base for the HTTP tasks: subclasses that report results set mHandler and call sendMessage from
 * onPostExecute.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * 异步任务基类：结果以消息发给 mHandler
 */
public abstract class PublicAsyncTask extends AsyncTask<String, Void, String> {

	protected Context mContext;
	protected Handler mHandler;

	protected void sendMessage(int what, Object obj, int arg1, int arg2) {
		// obtainMessage takes arg1 and arg2 before obj, the reverse of this method's order.
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}
}
