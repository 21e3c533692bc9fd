package com.welretra.ylxc.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 下载图片并显示
 */
public class DownloadImageFile {

	/** Downloads the picture at url (cached) into imageView; context may be null (callers pass null). */
	public void loadimage(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, UILApplication.setOptions());
	}
}
