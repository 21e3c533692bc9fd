/*
 * Runs the app's background tasks directly against a fresh local server per test and checks the
 * messages they send to an Inbox handler. TestServer.run executes each task inline, waits for it,
 * then idles the main looper, so inbox.last() is the message that run produced. Assertions read
 * each message's what code and, where present, its JSON body; the withdrawal tests rely on the
 * server remembering the first withdrawal within the same test.
 */
package com.welretra.ylxc;

import android.content.Context;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.welretra.ylxc.TestServer.Inbox;
import com.welretra.ylxc.task.WishingProductTask;
import com.welretra.ylxc.task.WithdrawCashAsyncTask;
import com.welretra.ylxc.task.WithdrawaBalanceTask;
import com.welretra.ylxc.task.getProductLibraryTask;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * One inbox per test instance; it keeps a copy of every message, and last() is the most
	 * recent.
	 */
	private final Inbox inbox = new Inbox();
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Parses the message object as JSON; use it only on replies, since a task that got no answer
	 * can send a null object.
	 */
	private static JSONObject reply(Message m) throws Exception {
		return new JSONObject(m.obj.toString());
	}

	@Test
	public void productLibraryIsFilteredSortedAndPaged() throws Exception {
		// category 1 with "米" in the name, by price ascending
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "1", null, "1", "米", "7", "1");
		// With "1" as the second argument, success arrives as 74 and failure as 75; calls with "2"
		// or "3" use 76 and 77, as the checks below show.
		assertEquals(74, inbox.last().what);
		JSONArray rows = reply(inbox.last()).getJSONArray("Data");
		// Three products match; the first and third names checked are the cheapest and the dearest
		// of them.
		assertEquals(3, rows.length());
		assertEquals("小米 2.5kg", rows.getJSONObject(0).getString("productName"));
		assertEquals("五常米 10kg", rows.getJSONObject(2).getString("productName"));

		// the whole library by sales, descending: ten on page 1, two on page 2
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "2", null, null, null, "2", "0");
		assertEquals(76, inbox.last().what);
		rows = reply(inbox.last()).getJSONArray("Data");
		// Twelve products at ten per page leave two rows on page 2.
		assertEquals(2, rows.length());
		assertEquals("红薯粉条 1kg", rows.getJSONObject(1).getString("productName"));

		// a refusal is a failure too, on the first page and on later ones
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// This server answers every path with HTTP 200 and ResultCode 1001, so the failure codes
		// here come from the result code, not from the connection.
		refusing.createContext("/", ex -> {
			byte[] body = "{\"ResultCode\":\"1001\",\"Message\":\"店铺不存在\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		refusing.start();
		// This repointing lasts only until the next test, whose setUp calls TestServer.start and
		// sets Contents.URL again.
		Contents.URL = "http://127.0.0.1:" + refusing.getAddress().getPort();
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "1", null, null, null);
		assertEquals(75, inbox.last().what);
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "2", null, null, null);
		assertEquals(77, inbox.last().what);
		refusing.stop(0);
	}

	@Test
	public void wishListComesFromTheServer() throws Exception {
		TestServer.run(new WishingProductTask(app, inbox));
		assertEquals(264, inbox.last().what);
		JSONArray rows = reply(inbox.last()).getJSONArray("Data");
		assertEquals("土鸡蛋 30枚", rows.getJSONObject(0).getString("productName"));
	}

	@Test
	public void withdrawCashNeedsTheSessionAndSomethingWithdrawable() throws Exception {
		// With no username stored, the server refuses with ResultCode 1001 and the task reports it
		// as 135.
		TestServer.run(new WithdrawCashAsyncTask(app, inbox));
		assertEquals(135, inbox.last().what);
		assertEquals("1001", reply(inbox.last()).getString("ResultCode"));

		// Once the username is stored, the same call succeeds and returns the withdrawable amount.
		SharedPreferencesUtil.getInstance(app).putStringValue("username", TestServer.USER);
		TestServer.run(new WithdrawCashAsyncTask(app, inbox));
		assertEquals("1000", reply(inbox.last()).getString("ResultCode"));
		assertEquals("28.25", reply(inbox.last()).getString("Data"));

		// The first withdrawal emptied the rebate, so a repeat is refused with 135 and a message.
		TestServer.run(new WithdrawCashAsyncTask(app, inbox));
		assertEquals(135, inbox.last().what);
		assertEquals("没有可提现的返利", reply(inbox.last()).getString("Message"));
	}

	@Test
	public void balanceMovesOutOnceThenIsRefused() throws Exception {
		TestServer.run(new WithdrawaBalanceTask(app, inbox), "6222000011112222");
		// The first balance withdrawal returns the whole balance of 128.50; the second finds it at
		// zero.
		assertEquals(306, inbox.last().what);
		assertEquals("128.50", reply(inbox.last()).getString("Data"));

		TestServer.run(new WithdrawaBalanceTask(app, inbox), "6222000011112222");
		assertEquals("余额为零，无法提现", reply(inbox.last()).getString("Message"));
	}

	@Test
	public void failureCodesWhenNoServerAnswers() throws Exception {
		server.stop();
		// With no server listening, the library task sends 75 with a null object for "1" and 77
		// for "3". The wish list and balance tasks send 0, and the cash withdrawal sends 136,
		// distinct from its refusal code 135.
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "1", null, null, null);
		assertEquals(75, inbox.last().what);
		assertNull(inbox.last().obj);
		TestServer.run(new getProductLibraryTask(app, inbox), "1001", "3", null, null, null);
		assertEquals(77, inbox.last().what);
		TestServer.run(new WishingProductTask(app, inbox));
		assertEquals(0, inbox.last().what);
		TestServer.run(new WithdrawCashAsyncTask(app, inbox));
		assertEquals(136, inbox.last().what);
		TestServer.run(new WithdrawaBalanceTask(app, inbox), "6222000011112222");
		assertEquals(0, inbox.last().what);
	}
}
