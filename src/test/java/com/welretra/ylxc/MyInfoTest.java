/*
 * Robolectric tests that sign in and drive the my-info tab and the screens it opens against a
 * local ShopServer. A fresh server starts before each test and stops after it. Tests edit the
 * server's seeded JSON to change what later replies carry. The helpers open a screen only after
 * checking the started intent's target. Others pull a PullToRefresh list with synthetic touches
 * and read rows from the adapter behind its header and footer. TestServer.idle() is called after
 * each step that starts work, before anything is asserted.
 */
package com.welretra.ylxc;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.activity.ActMyBuy;
import com.welretra.ylxc.activity.ActMySell;
import com.welretra.ylxc.activity.BindcardListActivity;
import com.welretra.ylxc.activity.CouponActivity;
import com.welretra.ylxc.activity.CustomerActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.MyInvestActivity;
import com.welretra.ylxc.activity.ProfitActivity;
import com.welretra.ylxc.activity.ProfitDetailActivity;
import com.welretra.ylxc.activity.SaleActivity;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.MUtil;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info, all months, one month's profit details, invest records and coupons, from sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

	private ShopServer server;
	/**
	 * The data the server answers from. Edits made here show up in the replies to requests made
	 * afterwards.
	 */
	private JSONObject data;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server and seeded data, so edits made in one test never reach
		// another.
		server = TestServer.start();
		data = server.data;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The intent's target is checked first, so a wrong screen fails here rather than as a cast or
	 * view error later. setup() runs the Activity through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		TestServer.idle();
		return screen;
	}

	/** Signs in and opens the my-info tab; the seeded December stands for this month. */
	private MainActivity myInfo() throws Exception {
		// Any detail dated "2026-12" is moved to the current month. Run in March 2027, it becomes
		// "2027-03" and counts toward this month's rebate.
		JSONArray details = data.getJSONArray("profitDetails");
		for (int i = 0; i < details.length(); i++) {
			if ("2026-12".equals(details.getJSONObject(i).getString("month"))) {
				details.getJSONObject(i).put("month", MUtil.getStringMonth());
			}
		}
		return openMyInfo(TestServer.signIn());
	}

	private static MainActivity openMyInfo(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(main.getString(R.string.tab_myinfo));
		TestServer.idle();
		return main;
	}

	private static String right(Activity a, int id) {
		return ((ArrowItemView) a.findViewById(id)).getRightText();
	}

	/** Opens the MenuLeft row with this title. */
	private <T extends Activity> T fromMenu(MainActivity main, int title, Class<T> cls) {
		MenuLeft.getInstance().showMenu();
		// The latest dialog is the menu just shown, since showMenu shows it on every call.
		LinearLayout menu = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_rows);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Every row whose title matches is clicked. The intent read afterwards is the first
			// one started.
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(main.getString(title))) {
				menu.getChildAt(i).performClick();
			}
		}
		return open(cls, shadowOf(main).getNextStartedActivity());
	}

	/** A finger pulling the list down (or up) past its loading layout and letting go. */
	private static void pull(PullToRefreshListView list, boolean down) {
		int sign = down ? 1 : -1;
		// A pull down presses at y 300, moves to 320 twice, moves to 2300 and lifts there. A pull
		// up mirrors this: 280, then -1700.
		float[] ys = { 300, 300 + sign * 20, 300 + sign * 20, 300 + sign * 2000, 300 + sign * 2000 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		ListView lv = list.getRefreshableView();
		lv.setSelection(down ? 0 : lv.getCount() - 2); // scrolled to the end it is pulled from (the footer is not selectable)
		// The list is measured and laid out again at its current size, so its children match the
		// new selection before the touches arrive.
		lv.measure(MeasureSpec.makeMeasureSpec(lv.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(lv.getHeight(), MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		// All events share one down time and are spaced 10 ms apart, at x 100 with no meta state.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
		TestServer.idle();
	}

	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// PullToRefresh wraps the data adapter when it adds header or footer views. Unwrapping it
		// makes index 0 the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static JSONObject row(PullToRefreshListView list, int i) throws Exception {
		Object o = rows(list).getItem(i);
		// A row may be stored as a JSONObject or as text holding JSON. Both come back as a
		// JSONObject.
		return o instanceof JSONObject ? (JSONObject) o : new JSONObject(o.toString());
	}

	private JSONObject detail(String month, String profit, String no) throws Exception {
		// order_id is order_no without its first two characters, so "BV4001" gives "4001". Every
		// detail is dated the first of its month, with status "3".
		return new JSONObject().put("month", month).put("profit", profit).put("order_no", no).put("order_id", no.substring(2))
				.put("description", "订单返利").put("addTime", month + "-01 12:00:00").put("status", "3");
	}

	@Test
	public void myInfoShowsRebatesAndBankStateAndOpensItsRows() throws Exception {
		MainActivity main = myInfo();
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
		// This month's and the total rebate come from the seeded profit data, formatted with a
		// yuan sign and two decimals.
		assertEquals("¥42.75", right(main, R.id.ll_benyuefanli));
		assertEquals("¥80.25", right(main, R.id.ll_zongfanli));
		assertEquals("已绑定银行卡", right(main, R.id.ll_bank_card));
		assertTrue(prefs.getStringValue("profit_json").contains("monthSummary"));

		// with no cache, and the requests run one after another as on a device, one reply stops no other
		prefs.putStringValue("profit_json", null);
		List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTasks are queued instead of run, so the loop below can run them one at a time as a
		// serial executor would.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		MainActivity inTurn = openMyInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
		// size() is read on every pass, so tasks queued while earlier ones run are run too.
		for (int i = 0; i < queued.size(); i++) {
			queued.get(i).run();
			TestServer.idle();
		}
		assertEquals("¥42.75", right(inTurn, R.id.ll_benyuefanli));
		// Tasks run at once again for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// Parallel to ids: clicking ids[i] must start screens[i].
		Class<?>[] screens = { ActMySell.class, ActMyBuy.class, BindcardListActivity.class, CustomerActivity.class,
				SaleActivity.class, ProfitDetailActivity.class, ProfitActivity.class };
		int[] ids = { R.id.sell_btn, R.id.buy_btn, R.id.ll_bank_card, R.id.ll_customer, R.id.ll_sale, R.id.ll_benyuefanli,
				R.id.ll_zongfanli };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the sales screen is opened. Its extra must be passed on and shown there.
			if (screens[i] == SaleActivity.class) {
				assertEquals("12.5", next.getStringExtra("ordernum"));
				assertTrue(text(open(SaleActivity.class, next), R.id.tv_extras).contains("ordernum: 12.5"));
			}
		}
		for (int id : new int[] { R.id.my_sell_pay, R.id.my_sell_ship, R.id.my_sell_receive, R.id.my_sell_finish,
				R.id.my_sell_return, R.id.ll_coupon, R.id.ll_jifen, R.id.ll_service }) {
			// The toast record is reset before each click, so a toast left from an earlier row
			// cannot satisfy the check.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		main.findViewById(R.id.iv_top_left).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Six rows, one per entry in the menu's title table.
		assertEquals(6, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_rows)).getChildCount());

		// every bank-card state, fetched again each time the screen comes back
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		openMyInfo(again.get());
		// Index k is the isbank value set on the server. The value 5 expects the same text as 0.
		String[] states = { "未绑定银行卡", "审核中", "验证中", "验证失败", "已绑定银行卡", "未绑定银行卡" };
		for (int k = 0; k < states.length; k++) {
			data.getJSONObject("account").put("isbank", k);
			// Pause then resume must fetch the account again. Otherwise the row would keep the
			// previous state.
			again.pause().resume();
			TestServer.idle();
			assertEquals(states[k], right(again.get(), R.id.ll_bank_card));
		}

		// later the rebates come from the cache, even with no server
		server.stop();
		// The server is already stopped. The rebate must come from the cached profit_json, while
		// the failed request still shows the timeout toast.
		MainActivity cached = openMyInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals("¥42.75", right(cached, R.id.ll_benyuefanli));
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());

		// with no sales data stored the screen opens, the sales row opens nothing and all months has no extra
		prefs.putStringValue("sales_json", null);
		MainActivity noSales = openMyInfo(Robolectric.buildActivity(MainActivity.class).setup().get());
		noSales.findViewById(R.id.ll_sale).performClick();
		assertNull(shadowOf(noSales).getNextStartedActivity());
		noSales.findViewById(R.id.ll_zongfanli).performClick();
		// The total row still opens its screen, but without the sales_json extra.
		assertNull(shadowOf(noSales).getNextStartedActivity().getStringExtra("sales_json"));
	}

	@Test
	public void allMonthsShowsOneRowAMonthWithFlagAndCoins() throws Exception {
		// Three earlier months are added with profits 4500, 37000 and 250000. They expect copper,
		// silver and gold coins, four, three and two of them.
		data.getJSONArray("profitDetails").put(detail("2026-06", "4500", "BV4001")).put(detail("2026-07", "37000", "BV4002"))
				.put(detail("2026-08", "250000", "BV4003"));
		MainActivity main = myInfo();
		main.findViewById(R.id.ll_zongfanli).performClick();
		ProfitActivity profit = open(ProfitActivity.class, shadowOf(main).getNextStartedActivity());

		// Months are expected in ascending order, with the current month (from the seeded
		// December) last.
		String[] months = { "2026-06", "2026-07", "2026-08", "2026-10", "2026-11", MUtil.getStringMonth() };
		int[] coins = { R.drawable.ic_profit_copper, R.drawable.ic_profit_silver, R.drawable.ic_profit_gold,
				R.drawable.ic_profit_copper, R.drawable.ic_profit_copper, R.drawable.ic_profit_copper };
		int[] counts = { 4, 3, 2, 1, 1, 1 };
		// There are seven row slots for six months. The seventh must stay hidden.
		int[] rowIds = { R.id.ll_detail_1, R.id.ll_detail_2, R.id.ll_detail_3, R.id.ll_detail_4, R.id.ll_detail_5,
				R.id.ll_detail_6, R.id.ll_detail_7 };
		int[] flags = { R.id.img_red_1, R.id.img_red_2, R.id.img_red_3, R.id.img_red_4, R.id.img_red_5, R.id.img_red_6 };
		int[] coinIds = { R.id.img_profit_1, R.id.img_profit_2, R.id.img_profit_3, R.id.img_profit_4, R.id.img_profit_5 };
		for (int i = 0; i < months.length; i++) {
			View month = profit.findViewById(rowIds[i]).findViewById(R.id.ll_detail);
			assertEquals(View.VISIBLE, month.getVisibility());
			assertEquals(months[i], ((TextView) month.findViewById(R.id.tv_date)).getText().toString());
			int flag = shadowOf(profit.findViewById(flags[i]).getBackground()).getCreatedFromResId();
			// Only the last month, the current one, gets the top flag.
			assertEquals(i == 5 ? R.drawable.ic_profit_red_top : R.drawable.ic_profit_red, flag);
			for (int k = 0; k < coinIds.length; k++) {
				ImageView coin = (ImageView) month.findViewById(coinIds[k]);
				// The first counts[i] coin slots show that month's coin, and the rest are gone.
				assertEquals(k < counts[i] ? View.VISIBLE : View.GONE, coin.getVisibility());
				if (k < counts[i]) {
					assertEquals(coins[i], shadowOf(coin.getBackground()).getCreatedFromResId());
				}
			}
		}
		assertEquals(View.GONE, profit.findViewById(R.id.ll_detail_7).findViewById(R.id.ll_detail).getVisibility());
		// The shop date shows the earliest month listed.
		assertEquals("2026-06", text(profit, R.id.tv_shop_date));

		// The fifth row is 2026-11, and its month is passed to the details screen.
		profit.findViewById(R.id.ll_detail_5).findViewById(R.id.ll_detail).performClick();
		Intent next = shadowOf(profit).getNextStartedActivity();
		assertEquals(ProfitDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2026-11", next.getStringExtra("month"));
	}

	@Test
	public void profitDetailsPageReloadAndWithdraw() throws Exception {
		MainActivity main = myInfo();
		main.findViewById(R.id.ll_benyuefanli).performClick();
		// The server's account name is changed so it no longer matches the signed-in user. The
		// first page is refused with a sign-in toast.
		data.getJSONObject("account").put("username", "13900000000");
		ProfitDetailActivity details = open(ProfitDetailActivity.class, shadowOf(main).getNextStartedActivity());
		PullToRefreshListView list = (PullToRefreshListView) details.findViewById(R.id.ll_pullview);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// a refused first page is pulled again
		data.getJSONObject("account").put("username", TestServer.USER);
		// Once the name matches again, pulling down loads page one: five rows, newest first
		// (BV5010).
		pull(list, true);
		assertEquals(5, rows(list).getCount());
		assertEquals("BV5010", row(list, 0).getString("order_no"));
		assertEquals("加载了5条明细", ShadowToast.getTextOfLatestToast());

		// a page that timed out is asked for again, and the list view is told of its rows
		String url = Contents.URL;
		// Points requests at a server that has stopped, so the next page times out. The saved
		// address is restored below.
		TestServer.start().stop();
		pull(list, false);
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		Contents.URL = url;
		pull(list, false);
		// The retried page adds one row, and the list view's own count confirms the adapter told
		// it of the change.
		assertEquals(6, rows(list).getCount());
		ListView lv = list.getRefreshableView();
		assertEquals(6, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("BV5007", row(list, 5).getString("order_no"));
		// A further pull up finds no more pages, and the six rows stay.
		pull(list, false);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows(list).getCount());
		// Pulling down reloads page one only, back to five rows.
		pull(list, true);
		assertEquals(5, rows(list).getCount());

		// row 3 (BV5008) is withdrawable, row 2 (BV5012) not settled
		assertEquals("2", row(list, 3).getString("status"));
		// The second click comes while the first withdrawal is still pending. It only shows the
		// please-wait toast.
		details.findViewById(R.id.ll_bg_profit).performClick();
		details.findViewById(R.id.ll_bg_profit).performClick();
		assertEquals("正在提现，请稍候", ShadowToast.getTextOfLatestToast());
		TestServer.idle();
		assertEquals("已申请提现 28.25 元", ShadowToast.getTextOfLatestToast());
		// After the reply, row 3 is marked applied (status 3), and the unsettled row 2 keeps
		// status 1.
		assertEquals("3", row(list, 3).getString("status"));
		assertEquals("1", row(list, 2).getString("status"));
		// A freshly made view for row 3 shows the applied layout, not the withdrawable one.
		View applied = rows(list).getView(3, null, list.getRefreshableView());
		assertEquals(View.VISIBLE, applied.findViewById(R.id.ll_profit3).getVisibility());
		assertEquals(View.GONE, applied.findViewById(R.id.ll_profit2).getVisibility());
	}

	@Test
	public void investRecordsFromTheServerReloadOnPullDown() throws Exception {
		// The invest screen is opened from the side menu, as a user reaches it.
		MyInvestActivity invest = fromMenu(TestServer.signIn(), R.string.menu_invest, MyInvestActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) invest.findViewById(R.id.pull_myinvest_list);
		assertEquals(3, rows(list).getCount());
		assertEquals("冷链仓储共建", row(list, 0).getString("investName"));

		data.getJSONArray("investRecords").put(new JSONObject().put("id", 4).put("investName", "光伏屋顶")
				.put("amount", "800.00").put("investTime", "2026-12-01 09:00:00").put("statusName", "收益中"));
		// The record added on the server shows up at the top after a pull down.
		pull(list, true);
		assertEquals(4, rows(list).getCount());
		assertEquals("光伏屋顶", row(list, 0).getString("investName"));
	}

	@Test
	public void couponTabsListUnreceivedAndUnusedAndRefresh() throws Exception {
		MainActivity main = TestServer.signIn();
		CouponActivity coupons = fromMenu(main, R.string.menu_coupon, CouponActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.lv_pull);
		assertEquals(3, rows(list).getCount());
		assertEquals("生鲜立减券", row(list, 0).getString("couponName"));

		// Marking the second coupon received drops it from the unreceived tab on the next reload.
		data.getJSONArray("coupons").getJSONObject(1).put("status", "1");
		pull(list, true);
		assertEquals(2, rows(list).getCount());
		// a coupon screen opened again loads its list at once
		coupons = fromMenu(main, R.string.menu_coupon, CouponActivity.class);
		// Opened again, the coupon screen loads the shorter list at once, without a pull.
		assertEquals(2, rows((PullToRefreshListView) coupons.findViewById(R.id.lv_pull)).getCount());

		TabHost tabs = (TabHost) coupons.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag(coupons.getString(R.string.coupon_tab_unuse));
		TestServer.idle();
		// The list is looked up again after the tab switch, since the tab shows its own content.
		list = (PullToRefreshListView) coupons.findViewById(R.id.lv_pull);
		assertEquals(3, rows(list).getCount());
		assertEquals("未使用", ((TextView) rows(list).getView(0, null, list.getRefreshableView())
				.findViewById(R.id.tv_coupon_state)).getText().toString());

		// With the server stopped, a pull on the unused tab reports the timeout.
		server.stop();
		pull(list, true);
		assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		tabs.setCurrentTabByTag(coupons.getString(R.string.coupon_tab_unreceive));
		TestServer.idle();
		list = (PullToRefreshListView) coupons.findViewById(R.id.lv_pull);
		pull(list, true);
		// On the unreceived tab, a failed pull must still end the refreshing state.
		assertFalse(list.isRefreshing());
	}
}
