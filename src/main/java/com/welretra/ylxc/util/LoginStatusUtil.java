/*
 * Asks the user to confirm signing out. On confirmation it wipes all stored preferences and opens
 * the sign-in screen as the only screen in a new task.
 */
package com.welretra.ylxc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.LoginActivity;

/**
 * 登录状态
 */
public class LoginStatusUtil {

	/** After the user confirms: clears the session and returns to the sign-in screen. */
	public static void showLogoutDialog(final Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.logout_confirm)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The preferences are cleared before the sign-in screen starts, so it
						// finds no stored session.
						SharedPreferencesUtil.getInstance(context).clear();
						Intent intent = new Intent(context, LoginActivity.class);
						// NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK
						// removes the existing back stack, so Back cannot return to signed-in
						// screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
						// Only an Activity can be finished here. With any other context the
						// current screens rely on CLEAR_TASK alone.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}
}
