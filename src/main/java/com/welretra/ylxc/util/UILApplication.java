package com.welretra.ylxc.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载选项
 */
public class UILApplication {

	public static final int DEGREE_90 = 90;

	public static DisplayImageOptions setOptions() {
		return setOptions(0);
	}

	/** Cached in memory and on disk; corners rounded by cornerRadius pixels when it is above 0. */
	public static DisplayImageOptions setOptions(int cornerRadius) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (cornerRadius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
		}
		return builder.build();
	}

	/** The shop logo's options: the same, rounded by cornerRadius. */
	public static DisplayImageOptions setMyShopCustomOptions(int cornerRadius) {
		return setOptions(cornerRadius);
	}
}
