/*
 * Holds one shared side menu that opens as a left-aligned dialog over the attached Activity.
 * attach must come before showMenu, because the dialog and every row use that Activity. The dialog
 * is built on the first showMenu after each attach and reused on later calls. Each show reloads
 * the shop name and logo from the preferences.
 */
package com.welretra.ylxc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.ActRecharge;
import com.welretra.ylxc.activity.CouponActivity;
import com.welretra.ylxc.activity.DiamondActivity;
import com.welretra.ylxc.activity.MyInvestActivity;
import com.welretra.ylxc.activity.ProfileActivity;
import com.welretra.ylxc.activity.SettingsActivity;

import org.json.JSONObject;

/**
 * 左侧菜单：店铺头像与名称，以及各入口
 */
public class MenuLeft {

	/**
	 * Created lazily by getInstance and kept for the life of the process, together with the last
	 * attached Activity.
	 */
	private static MenuLeft sInstance;
	/** Parallel: row i shows ROW_TITLES[i] and opens ROW_SCREENS[i]. */
	private static final int[] ROW_TITLES = { R.string.menu_profile, R.string.menu_settings, R.string.menu_coupon,
			R.string.menu_diamond, R.string.menu_invest, R.string.menu_recharge };
	/**
	 * Must hold as many entries as ROW_TITLES. The building loop indexes this array by the title
	 * count.
	 */
	private static final Class<?>[] ROW_SCREENS = { ProfileActivity.class, SettingsActivity.class, CouponActivity.class,
			DiamondActivity.class, MyInvestActivity.class, ActRecharge.class };
	private Activity mActivity;
	private Dialog mDialog;

	public static synchronized MenuLeft getInstance() {
		if (sInstance == null) {
			sInstance = new MenuLeft();
		}
		return sInstance;
	}

	/** MainActivity hands itself on: the menu opens over it. */
	public void attach(Activity activity) {
		mActivity = activity;
		// Dropping the old dialog forces the next showMenu to build a new one on the newly
		// attached Activity.
		mDialog = null;
	}

	public void showMenu() {
		if (mDialog == null) {
			mDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);
			mDialog.setContentView(R.layout.menu_left);
			mDialog.getWindow().setGravity(Gravity.LEFT);
			// The menu takes 70% of the screen width, so 1080 px gives 1080 * 7 / 10 = 756 px. It
			// takes the full height.
			mDialog.getWindow().setLayout(mActivity.getResources().getDisplayMetrics().widthPixels * 7 / 10,
					ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout rows = (LinearLayout) mDialog.findViewById(R.id.ll_menu_rows);
			for (int i = 0; i < ROW_TITLES.length; i++) {
				TextView row = (TextView) View.inflate(mActivity, R.layout.item_menu_left, null);
				row.setText(ROW_TITLES[i]);
				// Each row's listener captures its own screen class, taken from the same index as
				// its title.
				final Class<?> screen = ROW_SCREENS[i];
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu closes before the screen starts. When the user comes back, the
						// Activity shows without the menu.
						mDialog.dismiss();
						mActivity.startActivity(new Intent(mActivity, screen));
					}
				});
				rows.addView(row);
			}
		}
		// Runs on every show, so a shop name or logo saved since the last show appears.
		refreshShopInfo();
		mDialog.show();
	}

	/** Shows the logo and name of the stored "myshop" in the menu, once it has been built. */
	public void refreshShopInfo() {
		// Nothing is built before the first showMenu, so there are no views to fill yet.
		if (mDialog == null) {
			return;
		}
		try {
			// An absent or malformed "myshop" value, or a missing field, throws. The exception is
			// printed, and the views keep their earlier text and image.
			JSONObject shop = new JSONObject(SharedPreferencesUtil.getInstance(mActivity).getStringValue("myshop"));
			((TextView) mDialog.findViewById(R.id.tv_menu_name)).setText(shop.getString("storeName"));
			ImageLoader.getInstance().displayImage(shop.getString("storeLogo"),
					(ImageView) mDialog.findViewById(R.id.iv_menu_logo), UILApplication.setOptions(UILApplication.DEGREE_90));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
