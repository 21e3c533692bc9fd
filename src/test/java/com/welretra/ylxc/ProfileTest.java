/*
 * Exercises the store edit screen and the master's profile screens against the local shop server,
 * using the same taps, pickers and returned intents a user would cause. Screens are built with
 * open, which also idles so that server replies have been handled. Started intents are taken with
 * next and answered with receiveResult, standing in for the camera, gallery, crop and image
 * picker. picture writes real JPEG files for those flows, and cropAnswers returns a small bitmap
 * as the crop result, after which the screens upload the picture. Results are checked on screen,
 * in the stored "myshop" JSON, on the server and, for the logo, in the image loader's memory
 * cache.
 */
package com.welretra.ylxc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welretra.ylxc.activity.EditShopActivity2;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.MasterNameEditActivity;
import com.welretra.ylxc.activity.ProfileActivity;
import com.welretra.ylxc.activity.SexSelectActivity;
import com.welretra.ylxc.TestServer.Inbox;
import com.welretra.ylxc.image.select.MultiImageSelectorActivity;
import com.welretra.ylxc.task.GainStoreMasterInfoTask;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store editing, the master's profile (logo, name, gender), from the signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Started for each test; some tests stop it midway to check the timeout toasts.
	 */
	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = TestServer.signIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume before the idle.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestServer.idle();
		return activity;
	}

	private EditShopActivity2 editShop() {
		return open(EditShopActivity2.class, new Intent(main, EditShopActivity2.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static Intent next(Activity a) {
		// Takes the next intent the activity started off the queue, or returns null when none is
		// left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The crop (another app) answers with a small picture in "data". */
	private static void cropAnswers(Activity a, Intent crop) {
		// Both the shop logo and the profile header go through this crop intent after a picture is
		// chosen.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// Answered as a success carrying the bitmap; the screen then uploads it.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);
		TestServer.idle();
	}

	private static File picture(File dir, String name) throws Exception {
		// Creates the folder first, because the image path and the public pictures folder may not
		// exist yet.
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A 30 by 30 bitmap written as JPEG at quality 90 gives the screens a file they can
		// decode.
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static boolean marked(View item) {
		ImageView iv = (ImageView) item.findViewById(R.id.item_store_theme_img);
		// A theme counts as chosen when its image background was built from bg_theme_on.
		return shadowOf(iv.getBackground()).getCreatedFromResId() == R.drawable.bg_theme_on;
	}

	@Test
	public void editShopShowsTheStoreAndThemesAndSavesIt() throws Exception {
		EditShopActivity2 edit = editShop();
		assertEquals("乡邻小店", text(edit, R.id.edit_shop_store_name));
		assertEquals("xianglin01", text(edit, R.id.edit_shop_weixin));
		assertTrue(((CheckBox) edit.findViewById(R.id.edit_shop_show_phone_num)).isChecked());
		LinearLayout themes = (LinearLayout) edit.findViewById(R.id.ll_store_theme);
		// Themes are laid out two to a row, here in two rows.
		assertEquals(2, themes.getChildCount());
		LinearLayout row1 = (LinearLayout) themes.getChildAt(0);
		assertEquals(2, row1.getChildCount());
		assertEquals("喜庆红", ((TextView) row1.getChildAt(1).findViewById(R.id.item_store_theme_text)).getText());
		// The second theme is the store's current one, and it is the only one marked.
		assertTrue(marked(row1.getChildAt(1)) && !marked(row1.getChildAt(0)));
		View orange = ((LinearLayout) themes.getChildAt(1)).getChildAt(1);
		// Clicking another theme's image moves the mark to that theme.
		orange.findViewById(R.id.item_store_theme_img).performClick();
		assertTrue(marked(orange) && !marked(row1.getChildAt(1)));

		type(edit, R.id.edit_shop_store_name, "乡邻好店");
		type(edit, R.id.edit_shop_other_contacts, "QQ 10001");
		// Unchecks the show-phone box.
		edit.findViewById(R.id.edit_shop_show_phone_num).performClick();
		edit.findViewById(R.id.edit_shop_save).performClick();
		TestServer.idle();
		assertEquals("店铺信息已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The saved shop is read back from preferences.
		JSONObject shop = new JSONObject(SharedPreferencesUtil.getInstance(edit).getStringValue("myshop"));
		assertEquals("乡邻好店", shop.getString("storeName"));
		assertEquals("QQ 10001", shop.getString("otherContacts"));
		// With the box unchecked, isShowPhoneNo is 2. The clicked theme saves as themeId 4, and
		// the operating time that was not touched is kept.
		assertEquals(2, shop.getInt("isShowPhoneNo"));
		assertEquals(4, shop.getInt("themeId"));
		assertEquals("08:00-20:00", shop.getString("operatingTime"));
	}

	@Test
	public void editShopRefusesBadNamesAndReportsTheServer() {
		EditShopActivity2 edit = editShop();
		// A name of only spaces counts as empty.
		type(edit, R.id.edit_shop_store_name, "  ");
		edit.findViewById(R.id.edit_shop_save).performClick();
		assertEquals("店铺名称不能为空", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.edit_shop_store_name, "小店'");
		// Both fields now hold a disallowed quote, and the toast lists the characters found.
		type(edit, R.id.edit_shop_weixin, "a“b");
		edit.findViewById(R.id.edit_shop_save).performClick();
		assertEquals("不能包含特殊字符：' “ ", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.edit_shop_weixin, "ab");
		// 21 characters, one more than the 20 allowed.
		type(edit, R.id.edit_shop_store_name, "一二三四五六七八九十一二三四五六七八九十一");
		edit.findViewById(R.id.edit_shop_save).performClick();
		TestServer.idle();
		assertEquals("店铺名称不能超过20个字", ShadowToast.getTextOfLatestToast());
		// an empty save reply reads as no answer; an upload reply without its object is passed over
		Handler handler = ReflectionHelpers.getField(edit, "handler");
		handler.obtainMessage(17).sendToTarget();
		handler.obtainMessage(37, "anyType{}").sendToTarget();
		TestServer.idle();
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Neither reply finishes the screen.
		assertFalse(edit.isFinishing());

		// With the server gone, a valid save shows the same timeout toast and leaves the screen
		// open.
		server.stop();
		type(edit, R.id.edit_shop_store_name, "好店");
		edit.findViewById(R.id.edit_shop_save).performClick();
		TestServer.idle();
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void editShopLogoComesFromGalleryOrCameraAndIsUploadedAndSaved() throws Exception {
		EditShopActivity2 edit = editShop();
		edit.findViewById(R.id.edit_shop_store_ic).performClick();
		// Item 1 of the chooser starts the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = next(edit);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Without mounted external storage, the camera result is refused with a toast.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("没有存储卡，无法拍照", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera result is then read from faceImage.jpg under Contents.imagepath, so the file
		// is written there first.
		picture(new File(Contents.imagepath), "faceImage.jpg");
		edit.findViewById(R.id.edit_shop_store_ic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, null);
		// The crop is started on that file.
		assertEquals(Contents.imagepath + "faceImage.jpg", next(edit).getData().getPath());

		edit.findViewById(R.id.edit_shop_store_ic).performClick();
		// Item 0 opens the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = next(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		// A cancelled gallery pick starts nothing.
		assertNull(next(edit));
		edit.findViewById(R.id.edit_shop_store_ic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File photo = picture(new File(Contents.imagepath), "shop.jpg");
		// A picked file URI leads on to the crop, and the crop's bitmap is uploaded.
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropAnswers(edit, next(edit));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.edit_shop_save).performClick();
		TestServer.idle();
		String logo = new JSONObject(SharedPreferencesUtil.getInstance(edit).getStringValue("myshop")).getString("storeLogo");
		// The saved logo is a server image URL of the form images/<digits>.jpg under
		// Contents.url_image.
		assertTrue(logo.matches(Contents.url_image + "images/\\d+\\.jpg"));
		// Fetching it from the running server shows that the upload stored a non-empty JPEG.
		HttpURLConnection image = (HttpURLConnection) new URL(logo).openConnection();
		assertEquals("image/jpeg", image.getContentType());
		assertTrue(image.getInputStream().read() != -1);
	}

	@Test
	public void profileOpensFromTheMenuAndChangesTheLogo() throws Exception {
		MenuLeft.getInstance().showMenu();
		// The menu dialog is kept so its logo view can be checked after the header changes.
		Dialog menu = ShadowDialog.getLatestDialog();
		((LinearLayout) menu.findViewById(R.id.ll_menu_rows)).getChildAt(0).performClick();
		// Row 0 of the menu opens the profile.
		ProfileActivity profile = open(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("王小明", ((ArrowItemView) profile.findViewById(R.id.arrow_profile_name)).getRightText());
		assertEquals(TestServer.USER, ((ArrowItemView) profile.findViewById(R.id.arrow_profile_phone)).getRightText());
		assertEquals("男", ((ArrowItemView) profile.findViewById(R.id.arrow_profile_sex)).getRightText());
		assertEquals(View.GONE, profile.findViewById(R.id.arrow_profile_level).getVisibility()); // an agency

		profile.findViewById(R.id.arrow_profile_header).performClick();
		Intent pick = next(profile);
		// The header starts the image picker in single-select mode 0.
		assertEquals(0, pick.getIntExtra("select_count_mode", -1));
		shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(next(profile));

		// Written to the public pictures folder so the picker lists it.
		File photo = picture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
		MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class, pick);
		ListView list = (ListView) picker.findViewById(R.id.lv_images);
		// populateItems fills the list's child views, so the click below has a row to hit.
		shadowOf(list).populateItems();
		assertEquals("me.jpg", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		// Picking one image finishes the picker with that image's absolute path in
		// "select_result".
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(photo.getAbsolutePath(), picked.getStringArrayListExtra("select_result").get(0));

		profile.findViewById(R.id.arrow_profile_header).performClick();
		// The picker's result is handed back to the profile, which then starts the crop.
		shadowOf(profile).receiveResult(next(profile), Activity.RESULT_OK, picked);
		cropAnswers(profile, next(profile));
		assertEquals("头像已保存", ShadowToast.getTextOfLatestToast());
		Inbox inbox = new Inbox();
		// Asks the server for the master info directly, so its logo can be compared with the one
		// saved locally.
		TestServer.run(new GainStoreMasterInfoTask(profile, inbox));
		String logo = new JSONObject(inbox.last().obj.toString()).getJSONObject("Data").getString("storeLogo");
		assertTrue(logo.matches(Contents.url_image + "images/\\d+\\.jpg"));
		assertEquals(logo, new JSONObject(SharedPreferencesUtil.getInstance(profile).getStringValue("myshop")).getString("storeLogo"));
		// once the menu has loaded and shown the new logo, its logo view shows that picture
		ImageView menuLogo = (ImageView) menu.findViewById(R.id.iv_menu_logo);
		// Polls up to 50 times at 100 ms intervals, about five seconds in all, until the loader no
		// longer has a pending URI for the view.
		for (int i = 0; i < 50 && ImageLoader.getInstance().getLoadingUriForView(menuLogo) != null; i++) {
			Thread.sleep(100);
			TestServer.idle();
		}
		// Reflection reads the bitmap behind the view's drawable through its shader field.
		Object shown = ReflectionHelpers.getField(ReflectionHelpers.getField(menuLogo.getDrawable(), "bitmapShader"), "mBitmap");
		// That bitmap must be one the loader cached for the new logo URL.
		assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache()).contains(shown));
	}

	@Test
	public void profileNameIsEditedAndSaved() throws Exception {
		ProfileActivity profile = open(ProfileActivity.class, new Intent(main, ProfileActivity.class));
		profile.findViewById(R.id.arrow_profile_name).performClick();
		Intent edit = next(profile);
		MasterNameEditActivity name = open(MasterNameEditActivity.class, edit);
		// The edit screen opens with the current name.
		assertEquals("王小明", text(name, R.id.et_master_name));
		// A single space counts as empty.
		type(name, R.id.et_master_name, " ");
		name.findViewById(R.id.btn_master_name_save).performClick();
		TestServer.idle();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(name, R.id.et_master_name, "李四");
		name.findViewById(R.id.btn_master_name_save).performClick();
		TestServer.idle();
		// A valid name is saved, and the screen finishes.
		assertTrue(name.isFinishing());
		// Its result goes back to the profile, which shows the new name and raises a toast.
		shadowOf(profile).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("李四", ((ArrowItemView) profile.findViewById(R.id.arrow_profile_name)).getRightText());
		assertEquals("姓名修改成功", ShadowToast.getTextOfLatestToast());
		// A newly built profile also shows the new name, so the change outlives the first screen.
		ProfileActivity again = open(ProfileActivity.class, new Intent(main, ProfileActivity.class));
		assertEquals("李四", ((ArrowItemView) again.findViewById(R.id.arrow_profile_name)).getRightText());
	}

	@Test
	public void genderIsMarkedKeptOrSaved() throws Exception {
		ProfileActivity profile = open(ProfileActivity.class, new Intent(main, ProfileActivity.class));
		profile.findViewById(R.id.arrow_profile_sex).performClick();
		Intent choose = next(profile);
		SexSelectActivity same = open(SexSelectActivity.class, choose);
		// The current gender, male, is marked; the female mark is INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, same.findViewById(R.id.iv_gender_male).getVisibility());
		assertEquals(View.INVISIBLE, same.findViewById(R.id.iv_gender_female).getVisibility());
		// Picking the gender already set finishes with RESULT_CANCELED.
		same.findViewById(R.id.gender_male).performClick();
		assertTrue(same.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());

		SexSelectActivity other = open(SexSelectActivity.class, choose);
		// Picking the other gender goes through the server before the result is handed back.
		other.findViewById(R.id.gender_female).performClick();
		TestServer.idle();
		shadowOf(profile).receiveResult(choose, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		assertEquals("女", ((ArrowItemView) profile.findViewById(R.id.arrow_profile_sex)).getRightText());
		ProfileActivity again = open(ProfileActivity.class, new Intent(main, ProfileActivity.class));
		assertEquals("女", ((ArrowItemView) again.findViewById(R.id.arrow_profile_sex)).getRightText());

		// With the server stopped, saving fails with the timeout toast and the chooser stays open.
		server.stop();
		SexSelectActivity offline = open(SexSelectActivity.class, choose);
		offline.findViewById(R.id.gender_female).performClick();
		TestServer.idle();
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.isFinishing());
		// Loading the profile without a server also ends in the timeout toast.
		open(ProfileActivity.class, new Intent(main, ProfileActivity.class));
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
