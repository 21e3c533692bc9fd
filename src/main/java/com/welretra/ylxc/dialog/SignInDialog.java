/*
 * Shows an untitled dialog from the sign-in layout, and the caller supplies what the OK button
 * does.
 */
package com.welretra.ylxc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welretra.ylxc.R;

/**
 * 签到对话框：签到的说明和确定按钮
 */
public class SignInDialog extends Dialog {

	public SignInDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sign_in);
	}

	/**
	 * Nothing here dismisses the dialog when OK is pressed, so the listener has to.
	 */
	public void setButtonOKListener(View.OnClickListener listener) {
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}
}
