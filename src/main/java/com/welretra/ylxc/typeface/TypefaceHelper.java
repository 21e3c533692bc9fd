package com.welretra.ylxc.typeface;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.welretra.ylxc.util.FontUtil;

/**
 * 字体帮助类
 */
public class TypefaceHelper {

	public static final String FONT_NORMAL = "fonts/xiyuan.ttf";
	private static TypefaceHelper sInstance;
	private final Application mApplication;

	private TypefaceHelper(Application application) {
		mApplication = application;
	}

	/** Called once by the Application. */
	public static void init(Application application) {
		sInstance = new TypefaceHelper(application);
	}

	public static TypefaceHelper getInstance() {
		return sInstance;
	}

	/** Inflates the layout with the asset font on every TextView in it. */
	public View setTypeface(Activity activity, int layoutRes, String font) {
		View view = activity.getLayoutInflater().inflate(layoutRes, null);
		FontUtil.setFont(view, activity, font);
		return view;
	}

	/** Sets the asset font; a font that cannot be loaded leaves the view as it is. */
	public void setTypeface(TextView textView, String font) {
		Typeface typeface = TypefaceCache.getInstance(mApplication).get(font);
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
	}
}
