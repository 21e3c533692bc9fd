/*
 * Shows the store master's profile (logo, name, phone, gender, level) and lets the user change the
 * logo, name and gender. onCreate starts GainStoreMasterInfoTask, and its result comes back to
 * mHandler as message 534, which fills the rows. A logo change runs in this order: the picker
 * (request 8), then the crop (request 4), then a JPEG saved under Contents.imagepath, then
 * UploadImageTask (message 17), then SaveStoreLogoTask with the returned URL (message 533), and
 * finally the header, stored "myshop" JSON and menu are updated. Each task field is non-null only
 * while its task is live: the run methods skip when it is set, and the stop methods cancel it and
 * clear it.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.image.select.MultiImageSelectorActivity;
import com.welretra.ylxc.task.GainStoreMasterInfoTask;
import com.welretra.ylxc.task.SaveStoreLogoTask;
import com.welretra.ylxc.task.UploadImageTask;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.PictureUtil;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.util.UILApplication;
import com.welretra.ylxc.util.WeiApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

	private static final String TAG = "ProfileActivity";

	private ArrowItemView arrow_profile_header;
	private ArrowItemView arrow_profile_name;
	private ArrowItemView arrow_profile_phone;
	private ArrowItemView arrow_profile_sex;
	private ArrowItemView arrow_profile_level;

	private UploadImageTask uploadImageTask;
	private SaveStoreLogoTask mSaveStoreLogoTask;
	private GainStoreMasterInfoTask gainStoreMasterInfoTask;

	/**
	 * Absolute logo URL built by handleUploadImg; it is kept until the save result arrives so
	 * handleSaveStoreLogo can show and store the same value.
	 */
	private String mShopLogoUrl;
	/**
	 * Index into R.array.genderType, taken from the server's "gender" or from SexSelectActivity's
	 * result, and sent back to that screen as a string.
	 */
	private int iGender;
	/**
	 * Server "isIdentity" value, passed on to MasterNameEditActivity.
	 */
	private int mIsIdentity;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;

				case 17:
					stopUploadImgTask();
					handleUploadImg(msg.obj);
					break;
				case 533:
					stopSaveStoreLogoTask();
					handleSaveStoreLogo(msg.obj);
					break;
				case 534:
					stopGainStoreMasterInfoTask();
					handleGainStoreMasterInfo(msg.obj);
					break;

				case 95:
					refreshGetMyProfileV4(msg.obj);
					break;
				case 155:
					stopAllTask();
					break;

				case 221:
					stopUploadImgTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			} catch (Exception e) {
				showToast(R.string.common_network_timeout);
			} finally {
				stopGainStoreMasterInfoTask();
			}
		}
	};

	private void runGainStoreMasterInfoTask() {
		// The non-null field marks a fetch in progress, so a second call neither shows another
		// dialog nor starts a second task.
		if (gainStoreMasterInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext);

			gainStoreMasterInfoTask = new GainStoreMasterInfoTask(mContext,
					mHandler);
			gainStoreMasterInfoTask.execute();
		}
	}

	private void stopGainStoreMasterInfoTask() {
		if (gainStoreMasterInfoTask != null) {
			gainStoreMasterInfoTask.cancel(true);
			gainStoreMasterInfoTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		mContext = this;

		initTopView();
		initView();
		initData();
	}

	protected void handleGainStoreMasterInfo(Object obj) {
		// Rows are set in order with getString, which throws on a missing key; rows set before
		// that key keep their new text and later ones, including mIsIdentity, keep their old
		// values.
		if (handleHttpResult2(obj, true, true)) {
			try {
				JSONObject jo = new JSONObject(obj.toString())
						.getJSONObject("Data");

				setShopLogo(jo.getString("storeLogo"));
				arrow_profile_name.setRightText(jo.getString("masterName"));
				arrow_profile_phone.setRightText(jo.getString("userName"));

				String sex = getGender(jo);

				arrow_profile_sex.setRightText(sex);
				arrow_profile_level.setRightText(jo.getString("levelName"));
				mIsIdentity = jo.getInt("isIdentity");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The header image, the stored "myshop" logo and the menu are updated only after the server confirms the save.
	 */
	protected void handleSaveStoreLogo(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			setShopLogo(mShopLogoUrl);
			try {
				SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
				// Read-modify-write of the cached "myshop" JSON: only storeLogo is replaced and
				// the other keys are kept.
				helper.putStringValue("myshop", new JSONObject(helper.getStringValue("myshop")).put("storeLogo", mShopLogoUrl).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MenuLeft.getInstance().refreshShopInfo();
		}
	}

	protected void stopAllTask() {
		stopGainStoreMasterInfoTask();
		stopUploadImgTask();
	}

	/**
	 * 刷新个人中心
	 */
	protected void refreshGetMyProfileV4(Object obj) {
		if(handleHttpResult2(obj, true, false)) {
			try {
				JSONObject json = new JSONObject(obj.toString()).getJSONObject("Data");

				String sex = getGender(json);
				arrow_profile_sex.setRightText(sex);
				
				SharedPreferencesUtil.getInstance(getApplicationContext()).putStringValue(
						"profile", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取性别
	 */
	private String getGender(JSONObject json) throws JSONException {
		// The raw number is stored in iGender before it is used as an array index, e.g. gender 1
		// gives the second genderType entry.
		iGender = json.getInt("gender");
		String[] sexArray = mContext.getResources().getStringArray(
				R.array.genderType);
		return sexArray[iGender];
	}

	private void initData() {
		runGainStoreMasterInfoTask();

	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.profile_title));
	}

	private void initView() {
		arrow_profile_header = (ArrowItemView) getView(R.id.arrow_profile_header);
		arrow_profile_name = (ArrowItemView) getView(R.id.arrow_profile_name);
		arrow_profile_phone = (ArrowItemView) getView(R.id.arrow_profile_phone);
		arrow_profile_sex = (ArrowItemView) getView(R.id.arrow_profile_sex);
		arrow_profile_level = (ArrowItemView) getView(R.id.arrow_profile_level);
		
		// Agency accounts do not see the level row at all.
		if(WeiApplication.getInstance().isAgency()){
			arrow_profile_level.setVisibility(View.GONE);
		}

		arrow_profile_header.setOnClickListener(this);
		arrow_profile_name.setOnClickListener(this);
		arrow_profile_sex.setOnClickListener(this);
		arrow_profile_level.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.arrow_profile_header:// 头像
			onSelectPhoto();
			break;
		case R.id.arrow_profile_name:// 名称
			onModifyName();
			break;
		case R.id.arrow_profile_sex:// 性别
			onSelectSex();
			break;
		case R.id.arrow_profile_level:// 等级
			showToast("arrow_profile_level");
			break;

		default:
			break;
		}
	}

	private void onModifyName() {
		Intent intent = new Intent(mContext, MasterNameEditActivity.class);
		intent.putExtra("masterName", arrow_profile_name.getRightText());
		intent.putExtra("isIdentity", mIsIdentity);
		// Request code 5 routes the edited name to updateMasterName.
		startActivityForResult(intent, 5);
	}

	public void onSelectPhoto(){
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 3);
		intent.putExtra("select_count_mode", 0);
		// Request code 8 brings the picked paths back to onActivityResult, which passes them to
		// cropImage.
		startActivityForResult(intent, 8);
	}

	public void onSelectSex() {
		Intent intent = new Intent(this, SexSelectActivity.class);
		String sGender = iGender + "";
		intent.putExtra("gender", sGender);
		startActivityForResult(intent, SexSelectActivity.REQUEST_SEX);
	}

	//裁剪图片的方法  
	private void cropImage(String selectPath) {
		Intent intent = new Intent();  
		intent.setAction("com.android.camera.action.CROP");  
		Uri uri = Uri.fromFile(new File(selectPath));//获取原图的Uri  
		// From KitKat on, the path is first resolved through PictureUtil.getPath and a file URI is
		// rebuilt from it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			String path = PictureUtil.getPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		}else{
			intent.setDataAndType(uri, "image/*");
		}
		
		intent.putExtra("crop", "true");
		// A 1:1 crop scaled to 150x150, returned inline as a Bitmap in the "data" extra
		// (return-data), which case 4 reads.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return here, so the cases below only run with an OK result.
		if (resultCode != RESULT_OK) {
			Log.i(TAG, "onActivityResult resultCode= " + resultCode
					+ ", requestCode :" + requestCode);
			return;
		}

		switch (requestCode) {
		case SexSelectActivity.REQUEST_SEX:
			String newGender = data.getStringExtra("gender");
			// parseInt throws on a missing or non-numeric extra; a valid number is then used
			// directly as the array index.
			iGender = Integer.parseInt(newGender);
			String[] sexArray = mContext.getResources().getStringArray(R.array.genderType);
			String sex = sexArray[iGender];
			arrow_profile_sex.setRightText(sex);
			showToast("修改性别成功");
			break;
		case 4:
			try {
				Log.i(TAG, "Enter Success!");
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");

					try {
						// The file name is the current epoch time in milliseconds plus ".jpg", so
						// each crop writes a new file.
						String loadfilepath = Contents.imagepath
								+ Calendar.getInstance().getTime().getTime() + ".jpg";
						FileOutputStream out = new FileOutputStream(loadfilepath);
						try {
							photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
						} finally {
							// Closing in finally releases the stream even if compress throws, and
							// the upload only starts after the file is fully written.
							out.close();
						}
						uploadImage(loadfilepath);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				Log.e("fish", e.toString());
			}
			break;
		case 5:// 设置昵称
			updateMasterName(data);
			break;
		case 8:
			ArrayList<String> items = data.getStringArrayListExtra("select_result");

			StringBuilder sb = new StringBuilder();
			// Paths are joined with no separator, so a single selection gives that path unchanged.
			for (String p : items) {
				sb.append(p);
			}
			String path = sb.toString();
			Log.i(TAG, "path = " + path);

			cropImage(path);

			break;
		}
	}

	private void updateMasterName(Intent data) {
		String newMasterName = data.getStringExtra("masterName");
		arrow_profile_name.setMiddleText(newMasterName);
		showToast(R.string.master_name_edit_ok);
	}

	public void uploadImage(String image) {
		// The dialog is dismissed by handleMessage on any reply, or by the catch below if the task
		// cannot be started.
		LoadingDialog.showProgressDialog(this, mHandler);
		try {

			Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			String[] params = new String[] { "10" };
			
			String name = new File(image).getName();
			// The task is given the saved file's path and bare file name, e.g.
			// ".../1700000000000.jpg" gives "1700000000000.jpg".
			uploadImageTask = new UploadImageTask(this, mHandler, image, name, 0);
			uploadImageTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
			LoadingDialog.dismissProgressDialog();
		}

	}

	private void stopUploadImgTask() {
		if (uploadImageTask != null) {
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}
	private void stopSaveStoreLogoTask() {
		if (mSaveStoreLogoTask != null) {
			mSaveStoreLogoTask.cancel(true);
			mSaveStoreLogoTask = null;
		}
	}

	private void handleUploadImg(Object obj) {

		try {
			JSONObject jo = new JSONObject(obj.toString());
			mShopLogoUrl = jo.getString("path");
			if (!mShopLogoUrl.startsWith("http://")) {
				mShopLogoUrl = Contents.url_image + mShopLogoUrl;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// No path came back, so there is no new logo to save.
			showToast(R.string.common_network_timeout);
			return;
		}

		runSaveStoreLogoTask(mShopLogoUrl);

		Log.i("fish", "mShopLogoUrl:" + mShopLogoUrl);

	}

	private void runSaveStoreLogoTask(String shopLogoUrl) {
		// The guard stops a second save from starting while one is still pending.
		if (mSaveStoreLogoTask == null) {

			mSaveStoreLogoTask = new SaveStoreLogoTask(mContext, mHandler);
			mSaveStoreLogoTask.execute(mShopLogoUrl);
		}
	}
	private void setShopLogo(String logoUrl) {
		DisplayImageOptions options = UILApplication.setOptions(30);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads asynchronously into the header row's right-hand image view.
		imageLoader.displayImage(logoUrl, arrow_profile_header.getRightPic(), options);
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the profile fetch if it is still running.
		stopGainStoreMasterInfoTask();
	}
}
