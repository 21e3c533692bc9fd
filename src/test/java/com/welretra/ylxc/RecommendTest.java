/*
 * Robolectric tests drive the first tab of a signed-in MainActivity against a ShopServer that is
 * started before each test and stopped after it. Helpers find views by the text they show, walk up
 * from a text to its list row, read the ticker page at the pager's current item, fake a downward
 * drag, and click slides while capturing the activity each click starts. Tests advance the paused
 * main looper's clock to make the slider and ticker turn. They rewrite server.data to change what
 * the next load returns, then check the views, toasts and intents the screen produces.
 */
package com.welretra.ylxc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.activity.GoodsDetailActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.SalesBestSingleActivity;
import com.welretra.ylxc.activity.WebActivity;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's recommendations, the first tab: adverts, the broadcast ticker, the goods, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RecommendTest {

	/**
	 * Reassigned when a test stops the server and starts another, so tearDown always stops the one
	 * currently running.
	 */
	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The server is started before signIn is called, and the same order is kept in the other
		// test classes.
		server = TestServer.start();
		main = TestServer.signIn();
	}

	@After
	public void tearDown() {
		// Stops whichever server the field holds at the end, including a replacement started
		// inside a test.
		server.stop();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task scheduled inside that window; the
	 * tests step the 4 s slider and ticker turns this way.
	 */
	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view showing this text (the first one found). */
	private static TextView text(View root, String text) {
		// findViewsWithText matches views whose text contains the given string, so a shorter
		// string can hit a longer label; only the first match is used, and null means nothing
		// matched.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	/** The goods row showing this product name. */
	private View row(String name) {
		// Precondition: the name must be shown in a laid-out row, otherwise text returns null and
		// the loop below fails on it.
		View v = text(main.findViewById(R.id.mPullView), name);
		// Climbs until the parent is the ListView, so the view returned is the list's direct
		// child, which is the row itself.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Asserts the ticker's page at its current item reads cycle[item % cycle.length] ("store tip"); returns the item. */
	private static int ticker(MainActivity m, String... cycle) {
		// Pages are matched by their left edge rather than by child index, because the pager lays
		// pages side by side at item * width and child order need not follow item order.
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		int item = pager.getCurrentItem();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == item * pager.getWidth()) {
				// The expected string cycles: with four events, item 5 must read cycle[5 % 4],
				// that is cycle[1]; the page text is store name, a space, then message.
				assertEquals(cycle[item % cycle.length], ((TextView) page.findViewById(R.id.tv_message_store_name)).getText()
						+ " " + ((TextView) page.findViewById(R.id.tv_message)).getText());
				return item;
			}
		}
		// Reached when no laid-out child sits at the current item's offset.
		throw new AssertionError("no page at item " + item);
	}

	/** A finger drags the list down and lets go. */
	private void pull() {
		View list = main.findViewById(R.id.mPullView);
		// Every event shares the same timestamp t, so the gesture takes no simulated time.
		long t = SystemClock.uptimeMillis();
		// Down at y 50, then 30 moves in 20 px steps from 70 to 650, then up at 650: a 600 px drag
		// that the pull-to-refresh list treats as a release-to-refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 70; y <= 650; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
		// Lets the reload requests finish and their results post to the views before the caller
		// asserts.
		TestServer.idle();
	}

	/**
	 * Clicks the text's parent, the slide container; returns the next started activity, or null
	 * when the slide starts nothing.
	 */
	private Intent tapSlide(String name) {
		((View) text(main.findViewById(R.id.slider), name).getParent()).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void advertsTurnInTheSliderAndOpenTheirTargets() {
		// The first two slides are already built when the tab opens.
		Intent web = tapSlide("春耕农资节");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("微店铺", web.getStringExtra("title"));
		// The expected URL carries server.port() because each test run listens on its own port.
		assertEquals("http://127.0.0.1:" + server.port() + "/h5/activity.html?id=1", web.getStringExtra("url"));

		Intent best = tapSlide("爆款五常米");
		assertEquals(SalesBestSingleActivity.class.getName(), best.getComponent().getClassName());
		assertEquals("5", best.getStringExtra("hot_view"));
		assertEquals("2", best.getStringExtra("isHotSale"));
		assertEquals("爆款五常米", best.getStringExtra("activityName"));
		assertEquals("http://127.0.0.1:" + server.port() + "/h5/cover-5.jpg", best.getStringExtra("coverImage"));
		assertEquals("2", best.getStringExtra("ORDERSTYLE_ID"));
		// Opens the target screen from the captured intent to check that it shows the extras it
		// was given.
		SalesBestSingleActivity screen = Robolectric.buildActivity(SalesBestSingleActivity.class, best).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.tv_extras)).getText().toString().contains("hot_view: 5"));

		// the later slides are built as the slider turns to them, one every 4 s
		assertNull(text(main.findViewById(R.id.slider), "新鲜草莓上市"));
		// One turn builds the third slide; its click must start nothing.
		idleFor(4000);
		assertNull(tapSlide("本地拼团"));
		idleFor(4000);
		Intent goods = tapSlide("新鲜草莓上市");
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("10", goods.getStringExtra("id"));
	}

	@Test
	public void tickerShowsTheStoreEventsOneEvery4Seconds() throws Exception {
		// The four seeded events, newest first, which is the order the ticker shows them in.
		String[] newestFirst = { "东村小卖部 有新增订单BV6021", "乡邻小店 有新增订单BV5010", "河西便民店 上架了新鲜草莓 2斤",
				"南坡农资店 升级为三级店铺" };
		// at is wherever the pager starts; the assertions only check one step per 4 s from there.
		int at = ticker(main, newestFirst);
		idleFor(4000);
		assertEquals(at + 1, ticker(main, newestFirst));
		idleFor(4000);
		assertEquals(at + 2, ticker(main, newestFirst));
		// once its tab is left, the ticker stops
		ViewPager left = (ViewPager) main.findViewById(R.id.viewpager);
		TestServer.showTab(main, R.string.tab_service);
		// 8 s is two turns; the item must stay put.
		idleFor(8000);
		assertEquals(at + 2, left.getCurrentItem());

		// two events take turns; one stands alone; none: the app shows its own sample
		JSONArray events = server.data.getJSONArray("storeEvents");
		// Index 3 goes before index 2 so the second removal still hits the intended element.
		events.remove(3);
		events.remove(2);
		String[][] cycles = { { newestFirst[1], "河西便民店 上架了新鲜草莓 2斤" }, { newestFirst[1] },
				{ "Sample Store 有新增订单BV2016091645679" } };
		// Each round removes the last event for the next, so the rounds see two events, one, then
		// none.
		for (String[] cycle : cycles) {
			// A new MainActivity loads the ticker afresh from the current server data.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestServer.idle();
			at = ticker(again, cycle);
			idleFor(4000);
			assertEquals(at + 1, ticker(again, cycle));
			events.remove(events.length() - 1);
		}
	}

	@Test
	public void goodsGoOnTheShelfShareAndOpen() throws Exception {
		View millet = row("小米 2.5kg");
		assertEquals("¥26.00", ((TextView) millet.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("返利 ¥2.40", ((TextView) millet.findViewById(R.id.tv_rebate)).getText().toString());
		assertEquals("上架", ((TextView) millet.findViewById(R.id.tv_operate)).getText().toString());
		TestServer.showTab(main, R.string.tab_shop);
		// Before shelving, the shop tab does not list the millet.
		assertNull(text(main.getWindow().getDecorView(), "小米 2.5kg"));
		TestServer.showTab(main, R.string.tab_recommend);

		// on the shelf: the row turns to share, and the shop tab reloads its shelf
		row("小米 2.5kg").findViewById(R.id.tv_operate).performClick();
		TestServer.idle();
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		assertEquals("分享", ((TextView) row("小米 2.5kg").findViewById(R.id.tv_operate)).getText().toString());
		TestServer.showTab(main, R.string.tab_shop);
		ListView shelf = (ListView) main.findViewById(R.id.lv_shop);
		// Jumps to the last position so the rows at the end of the shelf are laid out before the
		// text search runs.
		shelf.setSelection(shelf.getCount() - 1);
		TestServer.idle();
		assertEquals("小米 2.5kg", text(main.getWindow().getDecorView(), "小米 2.5kg").getText().toString());
		TestServer.showTab(main, R.string.tab_recommend);

		row("土鸡蛋 30枚").findViewById(R.id.tv_operate).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertEquals("分享到", ((TextView) panel.findViewById(R.id.tv_share_title)).getText().toString());
		panel.findViewById(R.id.btn_share).performClick();
		// The started intent is a chooser, and the send intent it wraps is its EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("乡邻小店推荐：土鸡蛋 30枚", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/h5/goods.html?id=3"));

		// The row's position is asked of the list rather than counted, since the pull-to-refresh
		// wrapper may add rows ahead of the goods.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.mPullView)).getRefreshableView();
		View rice = row("五常米 10kg");
		list.performItemClick(rice, list.getPositionForView(rice), 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));
	}

	@Test
	public void pullingReloadsAllThreeAndNoReplyIsATimeout() throws Exception {
		// All three data sets are replaced so the pull proves each one is fetched again: one
		// advert, one event, one recommended id.
		server.data.put("adverts", new JSONArray().put(new JSONObject().put("activityName", "冬储大白菜").put("activityImage", "")
				.put("secondType", "2").put("activityUrl", "").put("productID", "").put("coverImage", "")));
		server.data.put("storeEvents", new JSONArray().put(new JSONObject().put("storeLogo", "").put("storeName", "东村小卖部")
				.put("tipTile", "有新增订单BV6099").put("time", "2026-12-23 08:00:00")));
		server.data.put("recommend", new JSONArray("[7]"));
		pull();
		assertEquals("冬储大白菜", text(main.findViewById(R.id.slider), "冬储大白菜").getText().toString());
		assertNull(text(main.findViewById(R.id.slider), "春耕农资节"));
		ticker(main, "东村小卖部 有新增订单BV6099");
		assertEquals("竹纤维毛巾 3条", ((TextView) row("竹纤维毛巾 3条").findViewById(R.id.tv_name)).getText().toString());
		assertNull(text(main.findViewById(R.id.mPullView), "压榨花生油 5L"));

		server.stop();
		// Cleared so the toast read next can only come from this pull.
		ShadowToast.reset();
		pull();
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		// a later pull asks all three again
		server = TestServer.start();
		pull();
		assertNull(text(main.findViewById(R.id.slider), "冬储大白菜"));
		// The key is read as spelled; the saved broadcast holds the seeded newest event again.
		assertTrue(SharedPreferencesUtil.getInstance(main).getStringValue("today_recomend_broadcast").contains("BV6021"));
		assertEquals("压榨花生油 5L", ((TextView) row("压榨花生油 5L").findViewById(R.id.tv_name)).getText().toString());
	}
}
