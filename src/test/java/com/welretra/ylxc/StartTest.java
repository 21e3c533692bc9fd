/*
 * Robolectric tests drive the sign-in screen, the main screen and its left menu against a local
 * shop server that setUp starts fresh for each test, with the app's server address pointed at it.
 * Sign-in runs as a user would: fill both fields, click the button, then idle the main looper so
 * the inline login task's result arrives. Assertions read toasts, started intents and what sign-in
 * stored in shared preferences.
 */
package com.welretra.ylxc;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.welretra.ylxc.activity.ActRecharge;
import com.welretra.ylxc.activity.LoginActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.ProfileActivity;
import com.welretra.ylxc.activity.SettingsActivity;
import com.welretra.ylxc.activity.DiamondActivity;
import com.welretra.ylxc.activity.CouponActivity;
import com.welretra.ylxc.activity.MyInvestActivity;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test begins with the server's seeded
	 * account and data.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a new LoginActivity on every call and returns it, so a caller can check whether a
	 * failed attempt left it open; toasts are read afterwards through ShadowToast.
	 */
	private LoginActivity tryLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Without this idle, the login result, delivered through the main looper, would not yet
		// have run when the caller asserts.
		TestServer.idle();
		return login;
	}

	@Test
	public void mainActivitySendsNobodyToSignInThenShowsTheTabs() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(first.isFinishing());
		// With nobody signed in, the first MainActivity finishes at once and its next started
		// intent names LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// The stored values checked below come from the server's answer for TestServer.USER.
		MainActivity main = TestServer.signIn();
		assertFalse(main.isFinishing());
		assertEquals("1001", prefs().getStringValue("storeid"));
		assertEquals(1, prefs().getIntegerValue("orgtype"));
		assertEquals("乡邻小店", new JSONObject(prefs().getStringValue("myshop")).getString("storeName"));
		assertEquals("12.5%", new JSONObject(prefs().getStringValue("sales_json")).getString("myorderrate"));
		assertEquals("今日推荐", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		TestServer.showTab(main, R.string.tab_service);
		assertEquals("服务", ((TextView) main.findViewById(R.id.tv_top_title)).getText().toString());
	}

	@Test
	public void signInRefusesAWrongPasswordAndAnEmptyField() {
		LoginActivity login = tryLogin(TestServer.USER, "000000");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login stores no store id.
		assertNull(prefs().getStringValue("storeid"));

		tryLogin(TestServer.USER, "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same correct credentials get the network timeout toast
		// instead.
		server.stop();
		tryLogin(TestServer.USER, TestServer.PASSWORD);
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuLeftShowsTheShopAndOpensItsScreens() {
		MainActivity main = TestServer.signIn();
		MenuLeft.getInstance().showMenu();
		// The menu is the latest dialog shown; its name view shows the signed-in shop, and its
		// rows layout is kept for the loop below.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals("乡邻小店", ((TextView) menu.findViewById(R.id.tv_menu_name)).getText().toString());
		LinearLayout rows = (LinearLayout) menu.findViewById(R.id.ll_menu_rows);
		Class<?>[] screens = { ProfileActivity.class, SettingsActivity.class, CouponActivity.class, DiamondActivity.class,
				MyInvestActivity.class, ActRecharge.class };
		for (int i = 0; i < screens.length; i++) {
			// Each pass shows the menu again and clicks row i, and the intent it starts must name
			// screens[i], so the array's order is the rows' order.
			MenuLeft.getInstance().showMenu();
			rows.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// Checking the count after the loop means the menu holds exactly these six rows, with none
		// left unchecked.
		assertEquals(screens.length, rows.getChildCount());
	}
}
