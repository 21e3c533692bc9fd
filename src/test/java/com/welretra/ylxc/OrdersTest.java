/*
 * Drives the buyer's orders screen, the seller's sales screen and the order detail screen against
 * a local shop server, checking what each shows and which screen each click starts. Each test
 * starts the server and signs in through TestServer first, and stops the server afterwards. The
 * signed-in MainActivity is the context every screen intent is built from. Screens are built with
 * Robolectric, and TestServer.idle() is called before anything is read so the server's replies
 * have been handled. Small helpers read a TextView's text, find a pager page's list, count and
 * inflate its rows and find a tab view, so tests address orders by position without counting
 * headers or footers.
 */
package com.welretra.ylxc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.TestServer.Inbox;
import com.welretra.ylxc.activity.ActAppraise2;
import com.welretra.ylxc.activity.ActMyBuy;
import com.welretra.ylxc.activity.ActMySell;
import com.welretra.ylxc.activity.ActOrderInfo2;
import com.welretra.ylxc.activity.ActRefund;
import com.welretra.ylxc.activity.AddBankNumActivity;
import com.welretra.ylxc.activity.AddWishSunActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.task.OrderInfoTask;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, my sales and an order's details, opened from their intents after signing in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Started fresh for each test. Tests change its seeded data in place before opening a screen,
	 * or stop it to show behaviour without a server.
	 */
	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = TestServer.signIn();
		// Without this, toasts from signing in or from an earlier test would make the checks on
		// the latest toast read a stale value.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The order list of a pager's page. */
	private static ListView list(Activity a, int page) {
		// The page index is used as the pager's child index, so this relies on every page view
		// being created and held as a child in tab order.
		View view = ((ViewPager) a.findViewById(R.id.pager)).getChildAt(page);
		return ((PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
	}

	private static int rows(ListView l) {
		// Header and footer views are counted by the list, so they are taken off. A list with one
		// header, no footer and a count of 3 gives 3 - 1 - 0 = 2 orders.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int i) {
		// Passing no view to recycle makes the adapter build a fresh row. The header count is
		// added so that index 0 is the first order.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private static View tab(Activity a, int i) {
		// The tab views sit one level below the tabs container, inside its first child.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
	}

	private ActOrderInfo2 info(String orderNo) {
		// The order number is the only extra; the screen loads the order itself during setup.
		ActOrderInfo2 info = Robolectric.buildActivity(ActOrderInfo2.class, new Intent(main, ActOrderInfo2.class).putExtra("orderNo", orderNo)).setup().get();
		TestServer.idle();
		return info;
	}

	@Test
	public void myOrdersListTheBuyersOrdersOfEachTabAndOpenThePositionTab() throws Exception {
		// Opened with "position" 2, which is the third tab.
		ActMyBuy buy = Robolectric.buildActivity(ActMyBuy.class, new Intent(main, ActMyBuy.class).putExtra("position", 2)).setup().get();
		TestServer.idle();
		assertEquals("我的订单", text(buy, R.id.tv_top_title));
		String[] titles = { "待付款", "待发货", "待收货", "已完成", "退货" };
		// Expected order counts per tab, in the same order as the titles above.
		int[] orders = { 2, 1, 1, 1, 1 };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], text(tab(buy, i), R.id.tab_title));
			assertEquals(orders[i], rows(list(buy, i)));
		}
		// The third tab's badge carries a count, while a tab with no count hides its badge instead
		// of showing zero.
		assertEquals("10", text(tab(buy, 2), R.id.tab_badge));
		assertEquals(View.GONE, tab(buy, 3).findViewById(R.id.tab_badge).getVisibility());
		assertEquals("待收货", text(row(list(buy, 2), 0), R.id.tv_finish));

		// the "position" extra opens its tab a moment after the screen starts
		Thread.sleep(300);
		// The sleep lets the delayed tab switch be posted, and idle then runs it; only after both
		// is the pager read.
		TestServer.idle();
		assertEquals(2, ((ViewPager) buy.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tab(buy, 2).isSelected());

		// Clicking the first order row of that tab starts the detail screen with that row's order
		// number.
		row(list(buy, 2), 0).performClick();
		Intent open = shadowOf(buy).getNextStartedActivity();
		assertEquals(ActOrderInfo2.class.getName(), open.getComponent().getClassName());
		assertEquals("B2026112004", open.getStringExtra("orderNo"));

		// made again after a turn, the screen holds its five pages once
		ActivityController<ActMyBuy> again = Robolectric.buildActivity(ActMyBuy.class, new Intent(main, ActMyBuy.class)).setup().recreate();
		// recreate() destroys and rebuilds the activity as a rotation would. The check that the
		// pager has exactly five children guards against the pages being added a second time.
		TestServer.idle();
		assertEquals(5, ((ViewPager) again.get().findViewById(R.id.pager)).getChildCount());
		assertEquals(2, rows(list(again.get(), 0)));
	}

	@Test
	public void paymentResultsAreReportedByTheFirstTab() throws Exception {
		// The controller is kept so the test can pause and resume the same activity.
		ActivityController<ActMyBuy> controller = Robolectric.buildActivity(ActMyBuy.class, new Intent(main, ActMyBuy.class)).setup();
		ActMyBuy buy = controller.get();
		TestServer.idle();
		// Opening the screen on its own raises no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// a WeChat result waits in "weixinErrCode" until the screen shows again
		SharedPreferencesUtil.getInstance(buy).putIntegerValue("weixinErrCode", -2);
		// Pausing and then resuming is what makes the screen read the stored WeChat code.
		controller.pause().resume();
		TestServer.idle();
		assertEquals("订单B2026120101未支付：-2", ShadowToast.getTextOfLatestToast());
		// Once the result has been handled, the stored code reads 1.
		assertEquals(1, SharedPreferencesUtil.getInstance(buy).getIntegerValue("weixinErrCode"));
		// An unpaid result leaves the first tab with its two orders.
		assertEquals(2, rows(list(buy, 0)));
		assertEquals(ActMyBuy.INIT_NO_POSITION, buy.getNeedRefreshPosition());

		// Request code 10 with a "pay_result" of success hands a finished channel payment back to
		// this screen.
		shadowOf(buy).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		TestServer.idle();
		assertEquals("订单B2026120101支付成功", ShadowToast.getTextOfLatestToast());
		// The paid order leaves the first tab (2 rows become 1) and tab 1 is marked for refresh.
		// Tab 1 still shows its old single row until it is shown.
		assertEquals(1, rows(list(buy, 0)));
		assertEquals(1, buy.getNeedRefreshPosition());
		assertEquals(1, rows(list(buy, 1)));

		// the tab the paid order moved to reloads when shown
		tab(buy, 1).performClick();
		TestServer.idle();
		// Showing tab 1 reloads it to two rows and clears the mark back to INIT_NO_POSITION.
		assertEquals(2, rows(list(buy, 1)));
		assertEquals(ActMyBuy.INIT_NO_POSITION, buy.getNeedRefreshPosition());

		// while another tab shows a result reaches no tab; back on the first, nothing more is being paid
		ShadowToast.reset();
		// The same intent is reused for both results below.
		Intent success = new Intent().putExtra("pay_result", "success");
		// While tab 1 is showing, this result raises no toast.
		shadowOf(buy).callOnActivityResult(10, Activity.RESULT_OK, success);
		TestServer.idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		tab(buy, 0).performClick();
		// Back on the first tab, the earlier payment has already been confirmed, so the screen
		// answers that nothing is waiting to be paid.
		shadowOf(buy).callOnActivityResult(10, Activity.RESULT_OK, success);
		TestServer.idle();
		assertEquals("没有待确认的支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mySalesListTheSellersOrdersOfFourStatuses() throws Exception {
		// Drops the specs of the third seller order's first product from the server's data before
		// the screen loads it, so one row has no specs.
		server.data.getJSONArray("sellerOrders").getJSONObject(2).getJSONArray("productList").getJSONObject(0).remove("specs");
		ActMySell sell = Robolectric.buildActivity(ActMySell.class, new Intent(main, ActMySell.class)).setup().get();
		TestServer.idle();
		assertEquals("我的销售", text(sell, R.id.tv_top_title));
		// The order number of the single order on each of the four pages, in tab order.
		String[] orderNos = { "S2026120201", "S2026120102", "S2026112903", "S2026110805" };
		for (int i = 0; i < 4; i++) {
			assertEquals(1, rows(list(sell, i)));
			assertEquals("订单号：" + orderNos[i], text(row(list(sell, i), 0), R.id.tv_orderno));
		}
		// The first page's product has no specs line showing. Its title, price and count are
		// filled in with their labels, and the price is shown with two decimals.
		View unspecified = row(list(sell, 0), 0);
		assertEquals("洗衣液 2kg", text(unspecified, R.id.title));
		assertEquals("价格：32.50", text(unspecified, R.id.price));
		assertEquals("数量：2", text(unspecified, R.id.count));
		assertEquals(View.GONE, unspecified.findViewById(R.id.specs).getVisibility());
		View specified = row(list(sell, 1), 0);
		assertEquals(View.VISIBLE, specified.findViewById(R.id.specs).getVisibility());
		assertEquals("5kg", text(specified, R.id.specs));
		// that row recycled for an order without specs hides the line and opens that order
		ListView third = list(sell, 2);
		// The row that has specs is handed in as the view to recycle. The adapter must therefore
		// hide the specs view it had left VISIBLE, and bind the click to the new order.
		View recycled = third.getAdapter().getView(third.getHeaderViewsCount(), specified, third);
		assertEquals(View.GONE, recycled.findViewById(R.id.specs).getVisibility());
		recycled.performClick();
		assertEquals("S2026112903", shadowOf(sell).getNextStartedActivity().getStringExtra("orderNo"));

		// As on the buyer screen, a recreated sales screen must hold exactly its four pages.
		ActivityController<ActMySell> again = Robolectric.buildActivity(ActMySell.class, new Intent(main, ActMySell.class)).setup().recreate();
		TestServer.idle();
		assertEquals(4, ((ViewPager) again.get().findViewById(R.id.pager)).getChildCount());
	}

	@Test
	public void orderInfoShowsTheOrderAndReloadsOnPull() {
		// A completed order fills every field, with each label put in front of the server's value.
		ActOrderInfo2 done = info("B2026110505");
		assertEquals("已完成", text(done, R.id.pay_state));
		assertEquals("订单号：B2026110505", text(done, R.id.order_num));
		assertEquals("下单时间：2026-11-05 19:20:00", text(done, R.id.order_time));
		assertEquals("付款时间：2026-11-05 19:22:00", text(done, R.id.pay_time));
		assertEquals("实付款：¥148.90", text(done, R.id.total_price));
		assertEquals("账户余额支付：¥20.00", text(done, R.id.card_pays));
		assertEquals("订单优惠 ：¥5.00", text(done, R.id.tv_order_offer));
		assertEquals("周末送货", text(done, R.id.commet_txt));
		assertEquals("收货人：王小明", text(done, R.id.recipients));
		assertEquals("城关镇幸福路 8 号", text(done, R.id.order_address));
		ListView products = ((PullToRefreshListView) done.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		assertEquals(2, rows(products));
		assertEquals("竹纤维毛巾 3条", text(row(products, 1), R.id.title));
		// onRefresh is called directly, as a pull would call it. The product list stays at two
		// rows rather than having the reload appended.
		done.onRefresh(null);
		TestServer.idle();
		assertEquals(2, rows(products));

		// An unpaid order hides the pay time, balance payment and discount lines, and an empty
		// buyer message shows the default text.
		ActOrderInfo2 unpaid = info("B2026120101");
		assertEquals(View.GONE, unpaid.findViewById(R.id.pay_time).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.card_pays).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.tv_order_offer).getVisibility());
		assertEquals("买家未留言", text(unpaid, R.id.commet_txt));
	}

	@Test
	public void orderInfoFromItsExtrasAndItsErrors() throws Exception {
		// An order number the server does not know only raises the toast.
		info("X404");
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		Inbox inbox = new Inbox();
		// Fetches the order's JSON into the inbox through the same task the screen uses.
		TestServer.run(new OrderInfoTask(main, inbox), "S2026112903");
		// With the server stopped, the screen below can only be filled from the "order_info"
		// extra.
		server.stop();
		ActOrderInfo2 given = Robolectric.buildActivity(ActOrderInfo2.class,
				new Intent(main, ActOrderInfo2.class).putExtra("order_info", inbox.last().obj.toString())).setup().get();
		assertEquals("待买家收货", text(given, R.id.pay_state));
		assertEquals("收货人：赵阿姨", text(given, R.id.recipients));

		// With no extras at all, the screen toasts a parameter error.
		Robolectric.buildActivity(ActOrderInfo2.class).setup();
		assertEquals("参数传递错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProductsButtonsOpenTheirScreens() throws Exception {
		ActOrderInfo2 info = info("B2026110505");
		// The first product row of a completed order.
		View product = row(((PullToRefreshListView) info.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView(), 0);

		// In the default signed-in state, the refund button opens the refund screen and passes the
		// product as JSON in "weidain_xml".
		product.findViewById(R.id.cancel_btn).performClick();
		Intent refund = shadowOf(info).getNextStartedActivity();
		assertEquals(ActRefund.class.getName(), refund.getComponent().getClassName());
		assertEquals("五常米 10kg", new JSONObject(refund.getStringExtra("weidain_xml")).getString("product"));
		ActRefund screen = Robolectric.buildActivity(ActRefund.class, refund).setup().get();
		assertEquals("申请退货", text(screen, R.id.tv_top_title));

		// Once the stored "isBankBinded" reads "false", the same button opens the add-bank-card
		// screen instead.
		SharedPreferencesUtil.getInstance(info).putStringValue("isBankBinded", "false");
		product.findViewById(R.id.cancel_btn).performClick();
		assertEquals(AddBankNumActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// The review and share buttons both pass the same product, productId 5, under
		// "weidain_xml" and "productinfo" respectively.
		product.findViewById(R.id.appraise_btn).performClick();
		Intent appraise = shadowOf(info).getNextStartedActivity();
		assertEquals(ActAppraise2.class.getName(), appraise.getComponent().getClassName());
		assertEquals("5", new JSONObject(appraise.getStringExtra("weidain_xml")).getString("productId"));

		product.findViewById(R.id.sun_btn).performClick();
		Intent sun = shadowOf(info).getNextStartedActivity();
		assertEquals(AddWishSunActivity.class.getName(), sun.getComponent().getClassName());
		assertEquals("5", new JSONObject(sun.getStringExtra("productinfo")).getString("productId"));
	}
}
