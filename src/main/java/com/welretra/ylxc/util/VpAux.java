package com.welretra.ylxc.util;

import android.app.Activity;
import android.view.View;

/**
 * 释放视图背景
 */
public class VpAux {

	/** Drops the background of a View, or of an Activity's window content. */
	public static void destroyView(Object obj) {
		View view = obj instanceof Activity ? ((Activity) obj).getWindow().getDecorView() : (View) obj;
		if (view != null) {
			view.setBackground(null);
		}
	}
}
