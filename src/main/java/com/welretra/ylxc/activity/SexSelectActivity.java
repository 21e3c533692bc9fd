/*
 * Lets the user pick a gender code, "1" for male or "2" for female, starting from the value passed
 * in the "gender" extra. Picking the current value just backs out. Picking a new one starts a
 * SaveGenderTask with a progress dialog, and the Handler receives the result. A successful result
 * returns the new code to the caller with RESULT_OK. mSaveGender allows only one save task at a
 * time.
 */
package com.welretra.ylxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.SaveGenderTask;

/**
 * 选择性别
 * 
 */
public class SexSelectActivity extends BaseActivity {
	// 请求性别的requestCode
	public final static int REQUEST_SEX = 0x01;
	// 男
	private LinearLayout ll_gender_male;
	// 女
	private LinearLayout ll_gender_female;
	//返回键
	private ImageButton lb_back;
	// title
	private TextView tv_top_title;
	/**
	 * These are the check marks, and exactly one is made visible once a known code is received or
	 * chosen.
	 */
	private ImageView iv_gender_male;
	private ImageView iv_gender_female;
	//用户性别
	private String gender = "";
	//得到的新性别
	private String newGender = "";
	// 保存性别，上传用户信息
	private SaveGenderTask mSaveGender;
	
	// 事件处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭进度对话框
			LoadingDialog.dismissProgressDialog();

			// The dialog is dismissed for any message, but only code 538 is handled as the save
			// result.
			switch (msg.what) {
			case 538:
				// 保存性别，上传用户信息
				mSaveGender = null;
				handleSaveGender(msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex_select);
		// 获取Context
		mContext = this;
		initTopView();
		// 初始化memder
		initView();
	}
	

	/**
	 * 初始化member
	 */
	private void initView() {
		ll_gender_male = (LinearLayout) findViewById(R.id.gender_male);
		ll_gender_female = (LinearLayout) findViewById(R.id.gender_female);

		ll_gender_male.setOnClickListener(this);
		ll_gender_female.setOnClickListener(this);
		
		iv_gender_male=(ImageView) findViewById(R.id.iv_gender_male);
		iv_gender_female=(ImageView) findViewById(R.id.iv_gender_female);
		
		//初始化用户性别（ & 勾的判断）
		//获取用户信息的性别
		gender = getIntent().getStringExtra("gender");
		// A missing extra, or a code other than "1" or "2", leaves both marks as the layout
		// defines them.
		if (gender != null) {
			if (gender.equalsIgnoreCase("1")) {
				iv_gender_male.setVisibility(View.VISIBLE);
				iv_gender_female.setVisibility(View.INVISIBLE);
			}else if(gender.equalsIgnoreCase("2")){
				iv_gender_female.setVisibility(View.VISIBLE);
				iv_gender_male.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void initTopView(){
		lb_back = (ImageButton) findViewById(R.id.iv_top_left);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		
		lb_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		
		lb_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED and keeps its old
				// value.
				finish();
			}
		});
		
		tv_top_title.setText(R.string.my_profile_gender);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender_male:
			newGender="1";
			iv_gender_male.setVisibility(View.VISIBLE);
			iv_gender_female.setVisibility(View.INVISIBLE);
			saveGenderInfo(newGender);
			break;
		case R.id.gender_female:
			newGender="2";
			iv_gender_female.setVisibility(View.VISIBLE);
			iv_gender_male.setVisibility(View.INVISIBLE);
			saveGenderInfo(newGender);
			break;
		}
	}
	/**
	 * 保存用户信息
	 * @param sGender 选择的性别
	 */
	protected void saveGenderInfo(String sGender) {
		// sGender is never null here, so a missing original gender counts as changed. For example,
		// if the original is "1", tapping male goes back and tapping female saves "2".
		if (sGender.equals(gender)) {	//未修改过
			//按返回键
			onBackPressed();
		} else {	//修改过信息
			//提交修改的性别
			runSaveGenderTask(sGender);
		}
	}
	
	/**
	 * 修改性别后保存到服务器
	 */
	private void runSaveGenderTask(String sGender){
		// A tap while a save is pending still moves the check mark and newGender but starts no
		// second task.
		if (mSaveGender == null) {
			// 显示进度对话框
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mSaveGender = new SaveGenderTask(mContext, mHandler);
			mSaveGender.execute(sGender);
		}
	}
	
	/**
	 * 保存性别
	 * @param obj 结果
	 */
	private void handleSaveGender(Object obj){
		// The chosen code is returned only when handleHttpResult2 accepts the result, and
		// newGender holds the last tapped value.
		if (handleHttpResult2(obj, false, true)) {
			Intent intent = new Intent();
			intent.putExtra("gender", newGender);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
}
