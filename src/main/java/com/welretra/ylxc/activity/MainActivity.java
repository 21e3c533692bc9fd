/*
 * Opens the main tabbed screen for a logged-in store, or sends the user to login when no "storeid"
 * is stored. Each of the four tabs pairs a fragment class with a title string. The title serves
 * both as the visible label and as the tab's tag.
 */
package com.welretra.ylxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;

/**
 * 主界面：底部标签页；无人登录时转到登录界面
 */
public class MainActivity extends BaseActivity {

	/** Parallel to mTabTitles: entry i of both forms one tab. */
	private Class<?>[] mFragments = new Class[] { RecommendFragment.class, ShopFragment.class, ServiceFragment.class,
			MyInfoFragment3.class };
	private int[] mTabTitles = { R.string.tab_recommend, R.string.tab_shop, R.string.tab_service, R.string.tab_myinfo };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// LoginActivity stores this value. Returning early skips the layout, so nothing below runs
		// without a session.
		if (SharedPreferencesUtil.getInstance(this).getStringValue("storeid") == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		MenuLeft.getInstance().attach(this);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < mFragments.length; i++) {
			View tab = View.inflate(this, R.layout.item_tab_main, null);
			((TextView) tab.findViewById(R.id.tv_tab)).setText(mTabTitles[i]);
			// The tab's tag is the title's text, so two tabs with the same title text would share
			// a tag.
			tabHost.addTab(tabHost.newTabSpec(getString(mTabTitles[i])).setIndicator(tab), mFragments[i], null);
		}
	}
}
