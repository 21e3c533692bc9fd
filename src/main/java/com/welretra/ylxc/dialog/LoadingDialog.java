/*
 * Keeps one static progress dialog for the whole app. Showing a new one first dismisses the old
 * one, and dismissing clears the reference so that isShowing turns false.
 */
package com.welretra.ylxc.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.welretra.ylxc.R;

/**
 * 加载对话框（全局一个）
 */
public class LoadingDialog {

	private static ProgressDialog sDialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, null);
	}

	/** When the user cancels the dialog, the handler gets what=155 so its caller stops its tasks. */
	public static void showProgressDialog(Context context, final Handler handler) {
		// Because the dialog is replaced and not stacked, a second show call never leaves an
		// earlier dialog on screen.
		dismissProgressDialog();
		sDialog = new ProgressDialog(context);
		sDialog.setMessage(context.getString(R.string.common_loading));
		// Back can still cancel the dialog, which fires the handler message, but touches outside
		// it cannot.
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.sendEmptyMessage(155);
				}
			}
		});
		sDialog.show();
	}

	public static void dismissProgressDialog() {
		if (sDialog != null) {
			// If dismiss fails, the error is logged and the reference is still cleared.
			try {
				sDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sDialog = null;
		}
	}

	public static boolean isShowing() {
		return sDialog != null && sDialog.isShowing();
	}
}
