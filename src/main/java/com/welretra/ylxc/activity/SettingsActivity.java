/*
 * Shows the settings list and wires five arrow rows and a logout button to one click handler,
 * which is a listener through its base class. The rows open the account security, feature intro
 * and update screens, clear the image cache folder, or send the user to an app market page. The
 * logout button hands off to LoginStatusUtil's confirmation dialog. Cache clearing walks the
 * folder recursively and removes only files.
 */
package com.welretra.ylxc.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welretra.ylxc.R;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.LoginStatusUtil;

import java.io.File;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity{
	private static final String TAG = "SettingsActivity";
	//账户安全
	private ArrowItemView arrow_settings_account_safe;
	//功能介绍
	private ArrowItemView arrow_settings_function_intro;
	//版本更新
	private ArrowItemView arrow_settings_update;
	//清除缓存
	private ArrowItemView arrow_settings_clear_cache;
	//去评分
	private ArrowItemView arrow_settings_score;
	//登出按钮
	private Button btn_settings_logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, whose getView lookups search it. initView must
		// run before initEvent, which calls methods on the fields it fills.
		setContentView(R.layout.activity_settings);
		
		mContext = this;
		
		// 初始化
		initTopView();
		initView();
		initEvent();
	}
	
	@Override
	protected void initTopView(){
		super.initTopView();
		setTopViewTitleBack(getString(R.string.myinfo_settings));
	}
	
	// 初始化控件
	private void initView(){
		arrow_settings_account_safe = (ArrowItemView)getView(R.id.arrow_settings_account_safe);
		arrow_settings_function_intro = (ArrowItemView)getView(R.id.arrow_settings_function_intro);
		arrow_settings_update = (ArrowItemView)getView(R.id.arrow_settings_update);
		arrow_settings_clear_cache = (ArrowItemView)getView(R.id.arrow_settings_clear_cache);
		arrow_settings_score = (ArrowItemView)getView(R.id.arrow_settings_score);
		btn_settings_logout = (Button)getView(R.id.btn_settings_logout);
	}
	
	// 初始化控件事件
	private void initEvent(){
		arrow_settings_account_safe.setOnClickListener(this);
		arrow_settings_function_intro.setOnClickListener(this);
		arrow_settings_update.setOnClickListener(this);
		arrow_settings_clear_cache.setOnClickListener(this);
		arrow_settings_score.setOnClickListener(this);
		btn_settings_logout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_settings_account_safe:
			// 账户安全
			turnToActivity(LoginPwdActivity.class, false);
			break;
		case R.id.arrow_settings_function_intro:
			// 功能介绍
			turnToActivity(FunctionIntroActivity.class, false);
			break;
		case R.id.arrow_settings_update:
			// 版本更新
			turnToActivity(UpdateActivity.class, false);
			break;
		case R.id.arrow_settings_clear_cache:
			// 清除缓存
			clearImageFile();
			// The success toast appears whatever the deletion did, because clearImageFile reports
			// nothing back.
			showToast(R.string.set_menu_clear_cache_success);
			break;
		case R.id.arrow_settings_score:
			// 前往评分
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent scoreIntent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// With no store installed, no activity matches the market scheme, so startActivity
				// throws and a toast explains the problem instead of the app crashing.
				startActivity(scoreIntent);
			} catch (ActivityNotFoundException e) {
				// 无应用市场，报错
				Log.e(TAG, e.toString());
				showToast(R.string.settings_score_market_null);
			}			
			break;
		case R.id.btn_settings_logout:
			// 注销
			LoginStatusUtil.showLogoutDialog(mContext);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 清除缓存
	 */
	private void clearImageFile(){
		// Contents.imagepath names the cache root, and a missing path makes deleteFile do nothing.
		File file = new File(Contents.imagepath);
		deleteFile(file);
	}
	 /*删除文件的代码如下：*/
    public  void deleteFile(File file) {  
 
        if (file.exists()) {  //判断文件是否存在
            if (file.isFile()) {  //判断是否是文件
                 file.delete();  //删除文件   
           } else if (file.isDirectory()) {  //否则如果它是一个目录
            	File[] childFile = file.listFiles();  //声明目录下所有的文件 files[];
            	// Returning here stops only this branch, and the other entries in the parent loop
            	// are still processed.
            	if (childFile == null) {  // the directory cannot be listed
            		return;
            	}
	            for (File f : childFile) {  //遍历目录下所有的文件
	                 deleteFile(f);  //把每个文件用这个方法进行迭代
	            	}  
            }  
        }  
    } 
}
