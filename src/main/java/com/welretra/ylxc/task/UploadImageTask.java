package com.welretra.ylxc.task;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.welretra.ylxc.util.HttpUtil;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * 上传图片任务类：上传 path 处的图片文件（以 name 命名），param 图片类别；
 * 17 有回复（obj {"path","msg"}，arg1 为构造时的序号），221 无回复
 */
public class UploadImageTask extends PublicAsyncTask {

	private String mPath;
	private String mName;
	private int mIndex;

	public UploadImageTask(Context context, Handler handler, String path, String name, int index) {
		this.mContext = context;
		this.mHandler = handler;
		this.mPath = path;
		this.mName = name;
		this.mIndex = index;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return upload(mName, HttpUtil.readAll(new FileInputStream(mPath)), params[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(221, null, 0, 0);
		} else {
			sendMessage(17, result, mIndex, 0);
		}
	}

	/** Posts the picture as a Base64 form field; the server answers the path it is stored under. */
	static String upload(String name, byte[] jpeg, String type) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("name", name);
		hm.put("type", type);
		hm.put("image", Base64.encodeToString(jpeg, Base64.NO_WRAP));
		return HttpUtil.getHttp("/StoreServer/Store/UploadImage", hm);
	}
}
