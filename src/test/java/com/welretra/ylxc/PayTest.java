/*
 * Tests the phone top-up screen and the pay screen against the local shop server, checking
 * amounts, phone formatting and what each pay channel reports. openRecharge reaches the top-up
 * screen the way a user does, through the last row of the left menu. orderTopUp and confirmTopUp
 * then carry a top-up through the confirmation to the pay screen. payScreen builds the pay screen
 * directly from an order JSON for the seeded pay orders, and pay and unionPay choose a channel and
 * return the dialog that follows. Outcomes are read from the screens and from the server's own
 * data: the account balance, top-up order states and per-order channel reports.
 */
package com.welretra.ylxc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.activity.ActPayConfirm;
import com.welretra.ylxc.activity.ActRecharge;
import com.welretra.ylxc.activity.ConfirmPayActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.dialog.PayDialog;
import com.welretra.ylxc.pay.UnionPayActivity;
import com.welretra.ylxc.ui.widget.MultiLineRadioGroup;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone top-up from the menu, and paying a pay order through each channel. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Started for each test. Its data object is read after payments to check the balance and
	 * reports the app caused.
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

	private ActRecharge openRecharge() {
		// Shows the singleton left menu as a dialog; its last row is the top-up entry.
		MenuLeft.getInstance().showMenu();
		LinearLayout rows = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_menu_rows);
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		// The screen is built from the intent main actually started, so its extras are exactly
		// those the menu sent.
		ActRecharge recharge = Robolectric.buildActivity(ActRecharge.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.idle();
		return recharge;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void topUpShowsTheServersAmountsAndTheSpacedNumber() {
		ActRecharge recharge = openRecharge();
		MultiLineRadioGroup amounts = (MultiLineRadioGroup) recharge.findViewById(R.id.calling);
		// The first amount is checked by default, and the payable line follows it.
		assertEquals(Arrays.asList("50元"), amounts.getCheckedValues());
		assertEquals("应付：¥ 50.00", text(recharge, R.id.recharge_txt));
		LinearLayout secondRow = (LinearLayout) amounts.getChildAt(1);
		assertEquals("200元", ((CheckBox) secondRow.getChildAt(2)).getText().toString());
		// Amounts are rows of CheckBoxes. Clicking the second row's second box makes it the only
		// checked value and moves the payable line to 100.00.
		secondRow.getChildAt(1).performClick();
		assertEquals(Arrays.asList("100元"), amounts.getCheckedValues());
		assertEquals("应付：¥ 100.00", text(recharge, R.id.recharge_txt));

		EditText phone = (EditText) recharge.findViewById(R.id.phone_edit);
		// The signed-in user's number is filled in, grouped 3-4-4.
		assertEquals("138 0013 8000", phone.getText().toString());
		phone.setText("");
		// Appending one character at a time runs the formatting on each change, so "13912345678"
		// ends up as "139 1234 5678".
		for (char c : "13912345678".toCharArray()) {
			phone.append(String.valueOf(c));
		}
		assertEquals("139 1234 5678", phone.getText().toString());

		// a short saved user name is spaced as far as it goes
		SharedPreferencesUtil.getInstance(main).putStringValue("username", "13800");
		// Each openRecharge builds a new screen, so it reads the changed user name; five digits
		// give "138 00".
		assertEquals("138 00", text(openRecharge(), R.id.phone_edit));
	}

	/** One contact with one number, whatever is asked. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has an id column and a number column. Its one row gives contact 7 a
			// number with a country code and dashes.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { 7, "+86 139-1234-5678" });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider ready. The other operations change nothing and
			// return null or 0.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void topUpTakesAContactsNumber() {
		// Registers the provider under the contacts authority, so the screen's contact lookups
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActRecharge recharge = openRecharge();
		recharge.findViewById(R.id.btn_contacts).performClick();
		// The button starts a pick for a result, which the test answers itself.
		Intent pick = shadowOf(recharge).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		// After contact 7's URI comes back, the screen offers that contact's numbers in a dialog,
		// and the first one is chosen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// "+86 139-1234-5678" loses its country code and dashes and is regrouped as "139 1234
		// 5678".
		assertEquals("139 1234 5678", text(recharge, R.id.phone_edit));
	}

	@Test
	public void topUpOrdersOnceAndRefusesABadNumberAndARepeat() {
		ActRecharge recharge = openRecharge();
		// Orders the default 50 top-up for the signed-in number.
		ActPayConfirm order = orderTopUp(recharge);
		assertEquals("50", order.getIntent().getStringExtra("mSelectAmount"));
		assertEquals(TestServer.USER, text(order, R.id.tv_recharge_phone));
		// The server prices it at 49.90, all of it deductible from the 128.50 balance, which
		// leaves 0.00 to pay.
		assertEquals("¥ 49.90", text(order, R.id.tv_recharge_amount));
		assertEquals("¥ 49.90", text(order, R.id.tv_recharge_deductible));
		assertEquals("¥ 0.00", text(order, R.id.tv_recharge_payment));

		// A second order for the same number and amount is refused while the first is still
		// unpaid.
		recharge.findViewById(R.id.btn_recharge).performClick();
		TestServer.idle();
		assertEquals("该号码已有待支付的50元充值订单 1001", ShadowToast.getTextOfLatestToast());

		((EditText) recharge.findViewById(R.id.phone_edit)).setText("1234");
		// "1234" is refused, and the toast is already there without idling.
		recharge.findViewById(R.id.btn_recharge).performClick();
		assertEquals("请输入正确电话号码！", ShadowToast.getTextOfLatestToast());
	}

	private ActivityController<ConfirmPayActivity> payScreen(String payOrdeNo, int fen) throws Exception {
		// payAmount is in fen, so 39800 shows as ¥398.0 on the screen.
		Intent intent = new Intent(main, ConfirmPayActivity.class)
				.putExtra("order", new JSONObject().put("Data", new JSONObject().put("payOrdeNo", payOrdeNo).put("payAmount", fen)).toString())
				.putExtra("address", new JSONObject().put("name", "王芳").put("tel", "13900001111").put("address", "城关镇幸福路 8 号").toString());
		return Robolectric.buildActivity(ConfirmPayActivity.class, intent).setup();
	}

	private static PayDialog pay(ConfirmPayActivity screen, int channel) {
		screen.findViewById(channel).performClick();
		screen.findViewById(R.id.btn_pay_bill).performClick();
		TestServer.idle();
		// The latest dialog can be left over from an earlier step. null is returned only when that
		// latest dialog is not a PayDialog.
		return ShadowDialog.getLatestDialog() instanceof PayDialog ? (PayDialog) ShadowDialog.getLatestDialog() : null;
	}

	/** What the channels reported for a seeded pay order, as the server keeps it. */
	private JSONArray reports(int index) throws Exception {
		// Each seeded pay order keeps a "reports" array, and each channel report adds one entry.
		return server.data.getJSONArray("payOrders").getJSONObject(index).getJSONArray("reports");
	}

	@Test
	public void alipayAndUnionPayComeBackUnpaidAndAreReported() throws Exception {
		ConfirmPayActivity screen = payScreen("PO202612180001", 39800).get();
		assertEquals("待支付订单金额:  ¥398.0", text(screen, R.id.tv_amount));
		// Paying with no channel chosen only raises a toast.
		screen.findViewById(R.id.btn_pay_bill).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		PayDialog failed = pay(screen, R.id.ll_alipay);
		assertEquals("支付失败", ((TextView) failed.findViewById(R.id.tv_pay_first_line)).getText().toString());
		assertEquals("王芳", ((TextView) failed.findViewById(R.id.tv_pay_name)).getText().toString());
		// The failed Alipay attempt is reported with status "2" and payment "14".
		assertEquals("2", reports(0).getJSONObject(0).getString("status"));
		assertEquals("14", reports(0).getJSONObject(0).getString("payment"));
		// The positive button closes the dialog.
		failed.findViewById(R.id.btn_pay_positive).performClick();
		assertFalse(failed.isShowing());

		// A cancelled UnionPay payment becomes the second report, with payment "97".
		failed = unionPay(screen);
		assertEquals("支付已取消", ((TextView) failed.findViewById(R.id.tv_pay_second_line)).getText().toString());
		assertEquals("97", reports(0).getJSONObject(1).getString("payment"));
		assertEquals("2", reports(0).getJSONObject(1).getString("status"));
	}

	/** Pays through UnionPay's pay screen and hands its answer back; the dialog that follows. */
	private static PayDialog unionPay(ConfirmPayActivity screen) {
		pay(screen, R.id.ll_unpay);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The pay screen starts UnionPay's screen for a result with request code 10.
		assertEquals(10, started.requestCode);
		UnionPayActivity union = Robolectric.buildActivity(UnionPayActivity.class, started.intent).setup().get();
		// UnionPay's screen has set its result by the end of setup. That result is passed back as
		// if the screen had finished.
		shadowOf(screen).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
		TestServer.idle();
		return (PayDialog) ShadowDialog.getLatestDialog();
	}

	/** Orders a top-up on the recharge screen; the confirmation it opens. */
	private static ActPayConfirm orderTopUp(ActRecharge recharge) {
		recharge.findViewById(R.id.btn_recharge).performClick();
		TestServer.idle();
		// The confirmation screen is built from the intent the top-up screen started.
		return Robolectric.buildActivity(ActPayConfirm.class, shadowOf(recharge).getNextStartedActivity()).setup().get();
	}

	/** Orders a top-up and confirms it; the pay screen it opens. */
	private static ConfirmPayActivity confirmTopUp(ActRecharge recharge) {
		ActPayConfirm order = orderTopUp(recharge);
		// Confirming starts the pay screen for the same top-up.
		order.findViewById(R.id.btn_pay_confirm).performClick();
		return Robolectric.buildActivity(ConfirmPayActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
	}

	private String balance() throws Exception {
		// The balance as the server keeps it: a string with two decimals.
		return server.data.getJSONObject("account").getString("balance");
	}

	@Test
	public void aTopUpIsPaidOnThePayScreenByTheBalanceOnlyWhenItCoversIt() throws Exception {
		ActRecharge recharge = openRecharge();
		((LinearLayout) ((MultiLineRadioGroup) recharge.findViewById(R.id.calling)).getChildAt(1)).getChildAt(2).performClick();
		// Uses the 200 top-up chosen in the line above.
		ConfirmPayActivity screen = confirmTopUp(recharge);
		// The server prices it at 199.4, which is more than the 128.50 balance.
		assertEquals("待支付订单金额:  ¥199.4", text(screen, R.id.tv_amount));
		PayDialog failed = pay(screen, R.id.ll_alipay);
		assertEquals("支付失败", ((TextView) failed.findViewById(R.id.tv_pay_first_line)).getText().toString());
		assertEquals("乡邻小店", ((TextView) failed.findViewById(R.id.tv_pay_name)).getText().toString());
		assertEquals(TestServer.USER, ((TextView) failed.findViewById(R.id.tv_pay_tel)).getText().toString());
		// The dialog shows what remains after the balance is used: 199.4 - 128.50 = 70.9.
		assertEquals("¥70.9", ((TextView) failed.findViewById(R.id.tv_pay_money)).getText().toString());
		failed.findViewById(R.id.btn_pay_positive).performClick();
		assertEquals("支付失败", ((TextView) unionPay(screen).findViewById(R.id.tv_pay_first_line)).getText().toString());
		// Clears the last dialog, so a channel that opens no dialog returns null rather than the
		// earlier failure dialog.
		ShadowDialog.reset();
		// Nothing is paid by any channel, so the balance and the first top-up order stay as they
		// were.
		assertEquals(null, pay(screen, R.id.ll_weixin));
		assertEquals("128.50", balance());
		assertEquals("unpaid", server.data.getJSONArray("topUpOrders").getJSONObject(0).getString("state"));

		((LinearLayout) ((MultiLineRadioGroup) recharge.findViewById(R.id.calling)).getChildAt(1)).getChildAt(0).performClick();
		// This amount is covered, so UnionPay comes back paid and the balance drops by 49.90:
		// 128.50 - 49.90 = 78.60.
		PayDialog paid = pay(confirmTopUp(recharge), R.id.ll_unpay);
		assertEquals("支付成功", ((TextView) paid.findViewById(R.id.tv_pay_first_line)).getText().toString());
		assertEquals("78.60", balance());
		assertEquals("paid", server.data.getJSONArray("topUpOrders").getJSONObject(1).getString("state"));
		// Confirming another top-up after the paid one creates a third order rather than reusing
		// either earlier one.
		confirmTopUp(recharge);
		assertEquals(3, server.data.getJSONArray("topUpOrders").length());
	}

	@Test
	public void weChatComesBackUnpaidThroughItsCallbackAndIsReportedOnce() throws Exception {
		ActivityController<ConfirmPayActivity> screen = payScreen("PO202612180001", 39800);
		// WeChat opens no dialog here; it starts its callback screen instead.
		assertEquals(null, pay(screen.get(), R.id.ll_weixin));
		// Paused, as when another app comes to the front.
		screen.pause();
		// Created from the intent the pay screen started, the callback screen finishes straight
		// away.
		WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(screen.get()).getNextStartedActivity()).create().get();
		assertTrue(callback.isFinishing());
		// On resume, the pay screen picks up the WeChat result and shows the failure.
		screen.resume();
		TestServer.idle();
		PayDialog failed = (PayDialog) ShadowDialog.getLatestDialog();
		assertEquals("支付失败", ((TextView) failed.findViewById(R.id.tv_pay_first_line)).getText().toString());
		assertEquals(1, reports(0).length());
		assertEquals("16", reports(0).getJSONObject(0).getString("payment"));
		assertEquals("2", reports(0).getJSONObject(0).getString("status"));
		assertEquals("128.50", balance());
		assertEquals("unpaid", server.data.getJSONArray("payOrders").getJSONObject(0).getString("state"));
		// A second pause and resume must not add another report, so there is still only one entry.
		screen.pause().resume();
		TestServer.idle();
		assertEquals(1, reports(0).length());
	}

	@Test
	public void anOrderTheBalanceCoversIsPaidByCardAndReturnsPaid() throws Exception {
		// 3680 fen is 36.80, which the 128.50 balance covers.
		ConfirmPayActivity screen = payScreen("PO202612180002", 3680).get();
		PayDialog paid = pay(screen, R.id.ll_alipay);
		assertEquals("支付成功", ((TextView) paid.findViewById(R.id.tv_pay_first_line)).getText().toString());
		assertEquals("已用账户余额支付", ((TextView) paid.findViewById(R.id.tv_pay_second_line)).getText().toString());
		paid.findViewById(R.id.btn_pay_positive).performClick();
		// The positive button finishes the screen with RESULT_OK and "pay" set to true for the
		// caller.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("pay", false));
		// A payment made from the balance sends no channel report for this order.
		assertEquals(0, reports(1).length());
	}
}
