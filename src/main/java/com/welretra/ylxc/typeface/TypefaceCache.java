/*
 * Keeps one process-wide cache of typefaces loaded from the app's assets, keyed by asset path.
 * getInstance creates the single instance from the application context on first use, and get loads
 * each font once and then serves it from the map. Both methods are synchronized, so concurrent
 * callers share one instance and a name is not loaded twice at once.
 */
package com.welretra.ylxc.typeface;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * 字体管理器
 */

final class TypefaceCache {
	private final Hashtable<String, Typeface> mCache = new Hashtable<String, Typeface>();
	private final Application mApplication;
	private static TypefaceCache sInstance;

	private TypefaceCache(Application application) {
		this.mApplication = application;
	}

	public synchronized Typeface get(String name) {
		Typeface typeface = mCache.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(mApplication.getAssets(),
						name);
			} catch (Exception e) {
				// A failed load is not cached, so the next call with the same name tries the asset
				// again.
				return null;
			}
			mCache.put(name, typeface);
		}
		return typeface;
	}

	public static synchronized TypefaceCache getInstance(Context c) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (sInstance == null) {
			// might be a static helper class, so we need to get the application
			// instance
			sInstance = new TypefaceCache((Application) c
					.getApplicationContext());
		}
		return sInstance;
	}
}
