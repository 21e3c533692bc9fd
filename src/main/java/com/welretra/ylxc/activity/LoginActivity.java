/*
 * Logs in a store user: the form fields go to LoginTask and an accepted reply's Data values are
 * written to shared preferences before MainActivity opens. The loginTask field prevents a second
 * login request while one is running. MainActivity looks for a stored "storeid", so a reply whose
 * Data lacks it sends the user back here.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.LoginTask;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 登录：服务器回复的会话值存入本地后进入主界面
 */
public class LoginActivity extends BaseActivity {

	private EditText et_username;
	private EditText et_password;
	private LoginTask loginTask;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whether a reply, a timeout or a dialog cancel, ends the attempt and
			// allows the next tap to log in again.
			LoadingDialog.dismissProgressDialog();
			loginTask = null;
			if (msg.what == 0) {
				showToast(R.string.common_network_timeout);
			} else if (msg.what == 1 && handleHttpResult2(msg.obj, true, true)) {
				// Must come before MainActivity starts, because that screen reads "storeid" from
				// preferences in its onCreate.
				saveSession(msg.obj.toString());
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		initTopView();
		setTopViewTitle(getString(R.string.login_title));
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The username is trimmed but the password is not, so a password of only spaces still
		// counts as filled in.
		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			showToast(R.string.login_empty);
		} else if (loginTask == null) {
			LoadingDialog.showProgressDialog(this, mHandler);
			loginTask = new LoginTask(this, mHandler);
			loginTask.execute(username, password);
		}
	}

	/** Stores every session value of the reply's Data: ints and booleans as such, the rest as text. */
	private void saveSession(String result) {
		try {
			JSONObject data = new JSONObject(result).getJSONObject("Data");
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
			// Data keys become preference keys unchanged. For example,
			// {"storeid":"12","level":3,"vip":true} stores storeid as text, level as an int and
			// vip as a boolean.
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = data.get(key);
				if (value instanceof Integer) {
					sp.putIntegerValue(key, (Integer) value);
				} else if (value instanceof Boolean) {
					sp.putBooleanValue(key, (Boolean) value);
				} else {
					// Longs, doubles and nested objects or arrays end up here as their text form.
					sp.putStringValue(key, value.toString());
				}
			}
		} catch (Exception e) {
			// A reply without a Data object stores nothing. The caller still opens MainActivity,
			// which then finds no storeid.
			e.printStackTrace();
		}
	}
}
