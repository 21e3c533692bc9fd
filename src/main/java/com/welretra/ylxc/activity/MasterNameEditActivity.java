/*
 * Edits the shop owner's name: the field is prefilled from the caller's "masterName", saved
 * through SaveMasterNameTask, and on an accepted reply returned to the caller. mSaveTask allows
 * only one save at a time. The handler clears it on every message.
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
import com.welretra.ylxc.task.SaveMasterNameTask;

/**
 * 修改店主姓名：extra "masterName" 为原姓名；保存到服务器后返回 RESULT_OK 和新的 "masterName"
 */
public class MasterNameEditActivity extends BaseActivity {

	private EditText et_master_name;
	private SaveMasterNameTask mSaveTask;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// 536 is the reply (null when none came: a timeout); 155 the dialog cancelled: either ends the task
			if (mSaveTask != null) {
				mSaveTask.cancel(true);
				mSaveTask = null;
			}
			// A success shows the server's Message, because hideSuccessMsg is false. A refusal
			// toasts and keeps the screen open for another try.
			if (msg.what == 536 && handleHttpResult2(msg.obj, false, true)) {
				// The returned name is the field's text at the moment the reply arrives, not the
				// text that was sent.
				setResult(RESULT_OK, new Intent().putExtra("masterName", et_master_name.getText().toString()));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_name_edit);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.master_name_title));
		et_master_name = (EditText) findViewById(R.id.et_master_name);
		et_master_name.setText(getIntent().getStringExtra("masterName"));
		findViewById(R.id.btn_master_name_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A second tap while saving does nothing until the handler has cleared mSaveTask.
		if (v.getId() == R.id.btn_master_name_save && mSaveTask == null) {
			LoadingDialog.showProgressDialog(this, mHandler);
			mSaveTask = new SaveMasterNameTask(this, mHandler);
			mSaveTask.execute(et_master_name.getText().toString());
		}
	}
}
