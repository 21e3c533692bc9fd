package com.welretra.ylxc.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretra.ylxc.typeface.TypefaceHelper;

/**
 * 字体设置
 */
public class FontUtil {

	/** Sets the asset font on a TextView, or on every TextView inside a ViewGroup. */
	public static void setFont(View view, Context context, String asset) {
		if (view instanceof TextView) {
			TypefaceHelper.getInstance().setTypeface((TextView) view, asset);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(group.getChildAt(i), context, asset);
			}
		}
	}
}
