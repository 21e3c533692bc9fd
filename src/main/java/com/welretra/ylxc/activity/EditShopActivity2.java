/*
 * Lets the owner edit the shop profile kept as "myshop" JSON in shared preferences: name, WeChat
 * id, other contacts, the phone-visibility flag, the theme and the logo. onCreate fills the fields
 * from that JSON and then starts a theme-list task. Every background task reports back through the
 * single handler, which branches on the message code. Saving checks the fields and runs
 * EditStoreTask; a reply with ResultCode "1000" is merged back into "myshop", the left menu is
 * refreshed, and the screen closes with RESULT_OK. A logo change runs from gallery or camera to
 * crop to a saved JPEG to upload, and the returned path becomes mStoreLogo for the next save.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.EditStoreTask;
import com.welretra.ylxc.task.GetStoreThemeTask;
import com.welretra.ylxc.task.UploadImageTask2;
import com.welretra.ylxc.ui.widget.image.CircleImageViewNew;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.DownloadImageFile;
import com.welretra.ylxc.util.FontUtil;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.PictureUtil;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.util.UILApplication;
import com.welretra.ylxc.util.VpAux;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class EditShopActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Quote characters refused in all three text fields; isContainSpecialChar appends each one
     * found to specialChar for the error toast.
     */
    private final String[] arraySpecialChar = {"'", "\"", "‘", "’", "“", "”"};

    private CircleImageViewNew ibStoreIc; // 头像
    private EditText etStoreName; // 店名
    private EditText etWeixin; // 微信帐号
    private EditText etOtherContacts; // 其他联系方式
    private CheckBox cbShowPhoneNum; // 是否显示手机号
    private LinearLayout llStoreTheme; // 店铺风格
    private TextView tvSave; // 保存
    private String[] photoSources = null;
    private String mWeixin = ""; // 微信号码
    private String mStoreName;
    private String mStoreLogo;
    private int mThemeId;
    /**
     * Phone-visibility codes sent to the server and read back from it; setIsShowPhoneNum treats
     * any value other than 1 as hidden.
     */
    private int SHOW_PHONE_NUM = 1;
    private int HIDE_PHONE_NUM = 2;
    // back layout
    LinearLayout ll_back;
    /**
     * Set only after a successful save, so onBackPressed reports RESULT_OK to the caller just in
     * that case.
     */
    private boolean mod_store = false;
    /**
     * A non-null task means a request is in flight; the run methods start a new task only when the
     * field is null, and the reply message or stopAllTask clears it.
     */
    private EditStoreTask editStoreTask = null;
    private GetStoreThemeTask getStoreThemeTask = null;

    private TextView tv_change_img = null;
    private TextView tv_store_theme = null;
    private TextView tv_phone_num = null;
    /**
     * Built up by isContainSpecialChar and never cleared there, so onClick resets it after each
     * save attempt.
     */
    private String specialChar = "";

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first dismisses the loading dialog, whatever its code.
            LoadingDialog.dismissProgressDialog();
            switch (msg.what) {
                case 155:// 加载对话框消失时停止所有正在进行的任务
                    stopAllTask();
                    break;
                // Code 0 is a network timeout; it also cancels both tasks so either one can be
                // started again.
                case 0:
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                // Code 221 shows the timeout toast but leaves running tasks alone.
                case 221:
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                // Code 37 carries the EditStoreTask reply as a JSON string.
                case 37:
                    editStoreTask = null;
                    Log.i("zzzz", "msg.obj:" + msg.obj);
                    JSONObject jsonObject = null;
                    try {
                        // A null reply and the literal "anyType{}" both count as empty and end in
                        // the catch block, which shows the timeout toast.
                        if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                            jsonObject = new JSONObject(msg.obj.toString());
                        } else {
                            // An empty reply is handled as an unreadable one.
                            throw new JSONException("empty reply");
                        }
                        Log.i("zzzz", "jsonObject:" + jsonObject);
                        // Only ResultCode "1000" is success; any other code just shows the
                        // server's Message and keeps the screen open.
                        if ("1000".equals(jsonObject.getString("ResultCode"))) {
                            JSONObject storeJson = jsonObject.getJSONObject("Data");

                            String storeName = storeJson.getString("storeName");
                            String weixinNum = storeJson.getString("weixinNum");
                            String storeLogo = storeJson.getString("storeLogo");
                            // The server can send the text "null" for an unset field; storing ""
                            // instead keeps the edit fields blank when they are reloaded.
                            if (weixinNum.equals("null")) {
                                weixinNum = "";
                            }

                            String otherContacts = storeJson.getString("otherContacts");
                            if (otherContacts.equals("null")) {
                                otherContacts = "";
                            }
                            int isShowPhoneNum = storeJson.getInt("isShowPhoneNo");
                            int themeID = storeJson.getInt("themeID");
                            SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
                            // The reply is merged into the existing stored JSON, so keys the reply
                            // lacks, such as id, operatingTime and storeUrl, survive. The reply's
                            // "themeID" is stored under the local key "themeId" that initValue
                            // reads. If "myshop" is empty, parsing it throws and the catch shows
                            // the timeout toast.
                            String storeinfo = helper.getStringValue("myshop");
                            JSONObject json = new JSONObject(storeinfo);
                            json.put("storeName", storeName);
                            json.put("weixinNum", weixinNum);
                            json.put("otherContacts", otherContacts);
                            json.put("isShowPhoneNo", isShowPhoneNum);
                            json.put("themeId", themeID);
                            json.put("storeLogo", storeLogo);
                            helper.putStringValue("myshop", json.toString());
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            MenuLeft.getInstance().refreshShopInfo();
                            // Must be set before onBackPressed so the result sent back is
                            // RESULT_OK.
                            mod_store = true;
                            onBackPressed();
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
                                .show();
                        stopAllTask();
                    }
                    break;
                // Code 17 is the logo upload reply; its "path" replaces mStoreLogo and is sent
                // with the next save. No task field is cleared here.
                case 17: {
                    if (msg.obj != null && !msg.obj.equals("anyType{}")) {
                        JSONObject uploadJson;
                        try {
                            uploadJson = new JSONObject(msg.obj.toString());
                            mStoreLogo = uploadJson.getString("path");
                            Toast.makeText(mContext, uploadJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }
                    Log.i("zzzz", "msg.obj:" + msg.obj);
                }
                break;
                // Code 45 carries the theme list; the field is cleared first so a new fetch could
                // start later.
                case 45:
                    getStoreThemeTask = null;
                    if (msg.obj != null) {
                        showStoreTheme(msg);
                    }
                    break;
                // Code 46 means the theme fetch failed; both tasks are cancelled.
                case 46:
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
            }
        }

        // Themes fill rows of two; 4 themes give two rows holding indices 0–1 and 2–3, and a fifth
        // theme a third row of its own.
        private void showStoreTheme(final Message msg) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                JSONArray ja = jsonObject.getJSONArray("Data");
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                for (int i = 0; i < (ja.length() + 1) / 2; i++) {
                    LinearLayout ll_inner = addInnerLinearLayout();

                    // The inner loop takes at most two themes per row and stops at the array end,
                    // so an odd count leaves a single item in the last row.
                    for (int innerCount = i * 2; innerCount < i * 2 + 2 && innerCount < ja.length(); innerCount++) {
                        JSONObject json = ja.getJSONObject(innerCount);
                        int id = Integer.valueOf(json.getString("id"));
                        View viewitem = layoutInflater.inflate(R.layout.item_store_theme, null);
                        // The theme id becomes the item view's id, which is how the click listener
                        // finds the previously selected item by mThemeId.
                        viewitem.setId(id);
                        TextView tv = (TextView) viewitem.findViewById(R.id.item_store_theme_text);
                        tv.setText(json.getString("theme_name"));
                        FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
                        ImageView iv = (ImageView) viewitem.findViewById(R.id.item_store_theme_img);
                        String thumbnailUrl = json.getString("theme_thumbnail");
                        iv.setTag(thumbnailUrl);
                        DownloadImageFile downloadImageFile = new DownloadImageFile();
                        downloadImageFile.loadimage(null, thumbnailUrl, iv);
                        // Highlights the theme loaded from preferences; this works because
                        // onCreate runs initValue before the fetch.
                        if (id == mThemeId) {
                            iv.setBackgroundResource(R.drawable.bg_theme_on);
                        }
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Turns off the old selection found by id inside llStoreTheme,
                                // turns on the tapped image, and stores the id of the image's
                                // parent item view as the new mThemeId. That id is what gets sent
                                // on save.
                                LinearLayout tmpView = (LinearLayout) llStoreTheme.findViewById(mThemeId);
                                if (tmpView != null) {
                                    tmpView.findViewById(R.id.item_store_theme_img)
                                            .setBackgroundResource(R.drawable.bg_theme_off);
                                }
                                v.setBackgroundResource(R.drawable.bg_theme_on);
                                mThemeId = ((View) v.getParent()).getId();
                            }
                        });
                        // Zero width with weight 1 in a row whose weightSum is 2 gives each item
                        // half the row, so a lone last item also takes half.
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        param.setMargins(10, 0, 10, 0);
                        ll_inner.addView(viewitem, param);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Creates one horizontal row and attaches it to llStoreTheme before it is returned, so
        // callers only add items to it.
        private LinearLayout addInnerLinearLayout() {
            LinearLayout ll_inner = new LinearLayout(mContext);
            ll_inner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_inner.setWeightSum(2f);
            ll_inner.setOrientation(LinearLayout.HORIZONTAL);
            llStoreTheme.addView(ll_inner);
            return ll_inner;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop);

        mContext = this;
        initTopView();
        initView();
        initValue();
        // The theme fetch starts after initValue so that mThemeId is already known when the list
        // arrives and the current theme can be highlighted.
        runGetStoreThemeTask();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitle(mContext.getString(R.string.myshop_edit_shop));
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void runGetStoreThemeTask() {
        // Guard that stops a second concurrent fetch; the field is reset by message 45 or by
        // stopAllTask.
        if (getStoreThemeTask == null) {
            getStoreThemeTask = new GetStoreThemeTask(this, handler);
            getStoreThemeTask.execute("");
        }
    }

    private void initView() {
        ibStoreIc = (CircleImageViewNew) findViewById(R.id.edit_shop_store_ic);
        etStoreName = (EditText) findViewById(R.id.edit_shop_store_name);
        etWeixin = (EditText) findViewById(R.id.edit_shop_weixin);
        etOtherContacts = (EditText) findViewById(R.id.edit_shop_other_contacts);
        cbShowPhoneNum = (CheckBox) findViewById(R.id.edit_shop_show_phone_num);
        llStoreTheme = (LinearLayout) findViewById(R.id.ll_store_theme);
        tvSave = (TextView) findViewById(R.id.edit_shop_save);
        tv_change_img = (TextView) findViewById(R.id.tv_change_img);
        tv_store_theme = (TextView) findViewById(R.id.tv_store_theme);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

        ibStoreIc.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        FontUtil.setFont(etStoreName, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(etWeixin, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(etOtherContacts, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_store_theme, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_phone_num, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_change_img, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tvSave, this, "fonts/zhunyuan.ttf");
    }

    private void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText(R.string.edit_shop_name_title);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initValue() {
        // The order matters: index 0 is the album and index 1 is the camera, matching the switch
        // in cbImage.
        photoSources = new String[]{getString(R.string.Activity_album), getString(R.string.Activity_taking_photo)};
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(this);
        String storeinfo = helper.getStringValue("myshop");
        Log.i("zzzz", "storeinfo:" + storeinfo);
        // With no stored shop the fields stay empty and mThemeId stays 0. A JSON error part way
        // through leaves the fields filled before the missing key and skips the rest.
        if (!("").equals(storeinfo)) {
            JSONObject json;
            try {
                json = new JSONObject(storeinfo);
                int id = json.getInt("id");
                mStoreName = json.getString("storeName");
                String weixin = json.getString("weixinNum");
                String operatingTime = json.getString("operatingTime");
                String storeUrl = json.getString("storeUrl");
                mStoreLogo = json.getString("storeLogo");
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(mStoreLogo, ibStoreIc, options);
                etStoreName.setText("" + mStoreName);
                etStoreName.setSelection(etStoreName.getText().toString().length());
                etWeixin.setText("" + weixin);
                String otherContacts = json.getString("otherContacts");
                etOtherContacts.setText("" + otherContacts);
                int isShowPhoneNum = json.getInt("isShowPhoneNo");
                setIsShowPhoneNum(isShowPhoneNum);
                // themeId is read as a string and then parsed, which accepts either a numeric or a
                // string value in the stored JSON.
                mThemeId = Integer.valueOf(json.getString("themeId"));
                Log.i("zzzz", "mThemeId:" + mThemeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels with interruption and nulls each task, so the guards in the run methods allow a
     * fresh start.
     */
    private void stopAllTask() {
        if (editStoreTask != null) {
            editStoreTask.cancel(true);
            editStoreTask = null;
        }
        if (getStoreThemeTask != null) {
            getStoreThemeTask.cancel(true);
            getStoreThemeTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Views are released before the tasks are stopped and before the superclass teardown.
        destoryImageBackGround();
        stopAllTask();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.ll_edit_shop));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_ic));
        VpAux.destroyView(findViewById(R.id.edit_shop_store_name));
        VpAux.destroyView(findViewById(R.id.edit_shop_weixin));
        VpAux.destroyView(findViewById(R.id.edit_shop_other_contacts));
        VpAux.destroyView(findViewById(R.id.edit_shop_show_phone_num));
        VpAux.destroyView(findViewById(R.id.edit_shop_save));
    }

    /**
     * 获取是否显示手机号码
     *
     * @return
     */
    public int getIsShowPhoneNum() {
        return cbShowPhoneNum.isChecked() ? SHOW_PHONE_NUM : HIDE_PHONE_NUM;
    }

    /**
     * 设置是否显示手机号码
     *
     * @param show
     */
    public void setIsShowPhoneNum(int show) {
        if (show == SHOW_PHONE_NUM) {
            cbShowPhoneNum.setChecked(true);
        } else {
            cbShowPhoneNum.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_shop_store_ic:
                cbImage();
                break;
            case R.id.edit_shop_save:
                mStoreName = etStoreName.getText().toString();
                mWeixin = etWeixin.getText().toString();
                String otherContacts = etOtherContacts.getText().toString();
                // A name that is empty after trimming is rejected before the special-character
                // check runs.
                if (mStoreName.trim().equals("")) {
                    Toast.makeText(mContext, getString(R.string.shopName_blank), Toast.LENGTH_SHORT).show();
                } else {
                    if (!isContainSpecialChar(mStoreName, mWeixin, otherContacts)) {
                        runEditStoreTask(otherContacts);
                    } else {
                        Toast.makeText(mContext, getString(R.string.RegActivity_contain_special_char) + specialChar,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared after every attempt; otherwise characters from an earlier failed check
                // would stay and block later valid input.
                specialChar = "";
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // 检测字段是否包含特殊字符
    private boolean isContainSpecialChar(String storeNm, String weixinNm, String otherContactsNm) {
        // Example: the name "Bob's" and a WeChat id holding “ give specialChar "' “ ", and the
        // method returns true.
        for (int i = 0; i < arraySpecialChar.length; i++) {
            if (storeNm.contains(arraySpecialChar[i]) || weixinNm.contains(arraySpecialChar[i])
                    || otherContactsNm.contains(arraySpecialChar[i])) {
                specialChar += arraySpecialChar[i] + " ";
            }
        }
        return !(specialChar.equals(""));
    }

    private void runEditStoreTask(String otherContacts) {
        if (editStoreTask == null) {
            editStoreTask = new EditStoreTask(this, handler);
            // Parameters are passed in a fixed order: name, logo URL or path, WeChat id, theme id,
            // phone flag and other contacts.
            String[] params = {mStoreName, mStoreLogo, mWeixin, "" + mThemeId, "" + getIsShowPhoneNum(), otherContacts,};
            editStoreTask.execute(params);
        }
    }

    /**
     * 选择 hearder image
     */
    private void cbImage() {
        // The list items come from photoSources, and the tapped index picks gallery (request 0) or
        // camera (request 1).
        new AlertDialog.Builder(this).setTitle(getString(R.string.RegActivity_choose_info)).setItems(photoSources,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*");
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(intentFromGallery, 0);
                                break;
                            case 1:
                                // 打开相机拍照
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    // The camera is told to write to faceImage.jpg under
                                    // Contents.imagepath only when external storage is mounted;
                                    // request 1 reopens that same file.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Contents.imagepath, "faceImage.jpg")));
                                }
                                startActivityForResult(intentFromCapture, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 取消弹出框
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-cancel result is handled: request 0 comes from the gallery, 1 from the camera
        // and 2 from the crop, and the first two both lead to a crop.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:// 调用Gallery返回的
                    Uri originalUri = data.getData(); // 获得图片的uri

                    startPhotoZoom(originalUri);
                    break;
                case 1:// 调用Camera返回的
                    // 判断存储卡是否可以用
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(Contents.imagepath + "faceImage.jpg");
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(mContext, getString(R.string.RegActivity_no_take_photo), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 2:// 从剪切图片返回的数据
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From KitKat on, the picked URI is resolved to a file path through PictureUtil and passed
        // as a file URI; older versions pass the URI unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String path = PictureUtil.getPath(this, uri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 将裁剪后的图片显示到头像并保存上传
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            ibStoreIc.setImageDrawable(drawable);
            try {
                // The file is named by the current time in milliseconds, so each crop writes a new
                // file that is then uploaded.
                String loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime() + ".jpg";
                FileOutputStream out = new FileOutputStream(loadfilepath);
                try {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // The stream is closed even if compress throws, and the upload runs only after
                    // a successful write.
                    out.close();
                }
                uploadImage(loadfilepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(String image) {
        // The loading dialog is tied to the handler, so the upload reply (17) or a timeout message
        // dismisses it.
        LoadingDialog.showProgressDialog(this, handler);
        try {
            // The saved file is recompressed with bounds 128×128 and re-encoded as JPEG at quality
            // 80 in memory; both the path and these bytes go to UploadImageTask2.
            Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            byte[] filebyte = baos.toByteArray();

            new UploadImageTask2(this, handler, image, filebyte).execute("0", "10");
        } catch (Exception e) {
            e.printStackTrace();
            // No reply message will arrive after a failure here, so the dialog is dismissed
            // directly.
            LoadingDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set to RESULT_OK only after a successful save; otherwise the caller gets
        // the default result.
        if (mod_store) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
