/*
 * The application object. On start it records itself for getInstance, creates the image directory,
 * and sets up the image loader and the typeface helper. Its helpers read from the app's
 * preferences and the package manager.
 */
package com.welretra.ylxc.util;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welretra.ylxc.typeface.TypefaceHelper;

import java.io.File;

/**
 * 应用
 */
public class WeiApplication extends Application {

	private static WeiApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		sInstance = this;
		// mkdirs' result is ignored. An existing directory, or one that cannot be made, does not
		// stop startup.
		new File(Contents.imagepath).mkdirs();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		TypefaceHelper.init(this);
	}

	public static WeiApplication getInstance() {
		return sInstance;
	}

	/** An agency account is orgtype 1. */
	public boolean isAgency() {
		// An unset orgtype reads 0, so an account with no stored type counts as no agency.
		return SharedPreferencesUtil.getInstance(this).getIntegerValue("orgtype") == 1;
	}

	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any failure, such as an unknown package name, reports version 0.
			return 0;
		}
	}
}
