/*
 * Shows the given text in a short toast in the given context.
 */
package com.welretra.ylxc.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
