/*
 * Uploads JPEG bytes already in memory through UploadImageTask.upload, naming the image after the
 * last segment of the path. It reports the reply with the caller's index so that several uploads
 * can be told apart.
 */
package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;

import java.io.File;

/**
 * 上传图片任务类：上传已压缩的 jpeg 字节（以 path 的文件名命名），params 序号、图片类别；
 * 17 有回复（obj {"path","msg"}，arg1 为序号），221 无回复
 */
public class UploadImageTask2 extends PublicAsyncTask {

	private String mPath;
	private byte[] mJpeg;
	private int mIndex;

	public UploadImageTask2(Context context, Handler handler, String path, byte[] jpeg) {
		this.mContext = context;
		this.mHandler = handler;
		this.mPath = path;
		this.mJpeg = jpeg;
	}

	@Override
	protected String doInBackground(String... params) {
		// Read here rather than in the constructor because the index arrives with execute; a
		// non-numeric params[0] throws NumberFormatException, and onPostExecute sends the value as
		// arg1.
		mIndex = Integer.parseInt(params[0]);
		// Only the file name is used, so "/sdcard/a/b.jpg" gives "b.jpg"; the file itself is never
		// read.
		return UploadImageTask.upload(new File(mPath).getName(), mJpeg, params[1]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(221, null, 0, 0);
		} else {
			sendMessage(17, result, mIndex, 0);
		}
	}
}
