/*
 * Robolectric tests on the service tab of the signed-in MainActivity, the settings screen and the
 * diamond screen. setUp starts a ShopServer, signs in and shows the service tab; tearDown stops
 * the server. The click helper performs a click and returns the activity it started or null, which
 * separates tiles that open a screen from tiles that only show a toast. Screens reached by an
 * intent are then built from that same intent to check what they show.
 */
package com.welretra.ylxc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welretra.ylxc.activity.DiamondActivity;
import com.welretra.ylxc.activity.FunctionIntroActivity;
import com.welretra.ylxc.activity.LoginActivity;
import com.welretra.ylxc.activity.LoginPwdActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.PaymentActivity;
import com.welretra.ylxc.activity.SettingsActivity;
import com.welretra.ylxc.activity.TicketsActivity;
import com.welretra.ylxc.activity.UpdateActivity;
import com.welretra.ylxc.activity.WebActivity;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tiles, the settings rows and the diamond screen, each reached from the signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = TestServer.signIn();
		TestServer.showTab(main, R.string.tab_service);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns null when the click started no activity.
	 */
	private Intent click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void everyServiceTileDoesItsJob() {
		Intent news = click(main, R.id.ll_news);
		assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("农业资讯", news.getStringExtra("title"));
		assertEquals(Contents.H5_URL + "countrynews.html", news.getStringExtra("url"));

		Intent reserve = click(main, R.id.ll_specialist);
		assertEquals("预约挂号", reserve.getStringExtra("title"));
		assertEquals(Contents.H5_URL + "reserve.html", reserve.getStringExtra("url"));
		// Builds the web screen from the tile's own intent to check its top-right label and the
		// URL its WebView loaded.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, reserve).setup().get();
		assertEquals("挂号规则", ((TextView) web.findViewById(R.id.tv_top_right)).getText().toString());
		assertEquals(Contents.H5_URL + "reserve.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		assertEquals(PaymentActivity.class.getName(), click(main, R.id.ll_jiaofei).getComponent().getClassName());
		Intent tickets = click(main, R.id.ll_tickets);
		assertEquals(TicketsActivity.class.getName(), tickets.getComponent().getClassName());
		// An extra is added before building so the screen's extras line can be checked.
		TicketsActivity plain = Robolectric.buildActivity(TicketsActivity.class, tickets.putExtra("from", "service")).setup().get();
		assertEquals("票务", ((TextView) plain.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals("from: service", ((TextView) plain.findViewById(R.id.tv_extras)).getText().toString().trim());
		// Back must finish the screen.
		plain.findViewById(R.id.ll_back).performClick();
		assertTrue(plain.isFinishing());

		// Tiles that open nothing yet: each must start no activity and show the same toast.
		int[] later = { R.id.ll_BalanceInquiry, R.id.ll_VillageTheatre, R.id.ll_TrafficViolation, R.id.ll_Insurance,
				R.id.ll_LegalAdvisor, R.id.ll_RuralCreditPaymentService };
		for (int id : later) {
			// Reset every round so the toast read belongs to this tile and not to the previous
			// one.
			ShadowToast.reset();
			assertNull(click(main, id));
			assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void everySettingsRowDoesItsJob() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(LoginPwdActivity.class.getName(), click(settings, R.id.arrow_settings_account_safe).getComponent().getClassName());
		assertEquals(FunctionIntroActivity.class.getName(), click(settings, R.id.arrow_settings_function_intro).getComponent().getClassName());
		assertEquals(UpdateActivity.class.getName(), click(settings, R.id.arrow_settings_update).getComponent().getClassName());

		File cached = new File(Contents.imagepath, "logo.jpg");
		// createNewFile returns false if the file was left from an earlier run, so exists covers
		// that case; either way the file is present before the clear.
		assertTrue(cached.createNewFile() || cached.exists());
		click(settings, R.id.arrow_settings_clear_cache);
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		// no market app here: starting it fails and the screen says so
		shadowOf(settings.getApplication()).checkActivities(true);
		click(settings, R.id.arrow_settings_score);
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
		shadowOf(settings.getApplication()).checkActivities(false);

		// Logout asks first; the positive button confirms, after which the stored store id is gone
		// and the login screen starts.
		settings.findViewById(R.id.btn_settings_logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idle();
		assertNull(SharedPreferencesUtil.getInstance(settings).getStringValue("storeid"));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void diamondScreenShowsTheStoredGems() {
		DiamondActivity diamond = Robolectric.buildActivity(DiamondActivity.class).setup().get();
		// The gem count as shown with its unit suffix.
		assertEquals("120KL", ((TextView) diamond.findViewById(R.id.tv_diamond)).getText().toString());
		diamond.findViewById(R.id.ll_back).performClick();
		assertTrue(diamond.isFinishing());
	}
}
