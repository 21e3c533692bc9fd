/*
 * Robolectric tests on the shop tab as the signed-in keeper sees it, on a screen tall enough that
 * every row of lv_shop is laid out. Helpers address rows by child index (0 is the header, then
 * rows of two products each, left and right); names() reads the products in display order. Tests
 * click header controls, sort tabs, filter menus and row buttons, idling so requests finish, then
 * check shelf order, visibility, drawable resources, toasts and started intents. Some tests change
 * stored preferences or mark the shelf stale, then build a new MainActivity or switch tabs to see
 * the effect.
 */
package com.welretra.ylxc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.welretra.ylxc.activity.AddNewGoodsActivity;
import com.welretra.ylxc.activity.EditShopActivity2;
import com.welretra.ylxc.activity.GoodsDetailActivity;
import com.welretra.ylxc.activity.GroupBuyActivity;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.MessageActivity;
import com.welretra.ylxc.activity.ShopFragment;
import com.welretra.ylxc.activity.ShopLevelActivity;
import com.welretra.ylxc.activity.WebActivity;
import com.welretra.ylxc.adapter.ShopListAdapter;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My shop: the shop tab as the signed-in shop keeper finds it (a tall screen, so every shelf row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest {

	/** The seeded shelf in shelf order, and by price from the highest. */
	private static final List<String> SHELF = Arrays.asList("压榨花生油 5L", "高山苹果 5斤", "有机大米 5kg", "洗衣液 2kg", "土鸡蛋 30枚", "新鲜草莓 2斤", "农家腊肉 500g");
	/**
	 * Reversed, this gives the ascending order the second price click shows.
	 */
	private static final List<String> BY_PRICE = Arrays.asList("压榨花生油 5L", "有机大米 5kg", "农家腊肉 500g", "新鲜草莓 2斤", "土鸡蛋 30枚", "洗衣液 2kg", "高山苹果 5斤");

	private ShopServer server;
	private MainActivity main;
	/**
	 * Read for the stored shop JSON and rewritten to change what a rebuilt screen shows.
	 */
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = TestServer.signIn();
		TestServer.showTab(main, R.string.tab_shop);
		prefs = SharedPreferencesUtil.getInstance(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView list(MainActivity m) {
		return (ListView) m.findViewById(R.id.lv_shop);
	}

	/** View id of row (0 the header) of m's shop list. */
	private static View view(MainActivity m, int row, int id) {
		// getChildAt counts laid-out children, so row numbers equal list positions only while the
		// list is at the top.
		return list(m).getChildAt(row).findViewById(id);
	}

	private View header(int id) {
		return view(main, 0, id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int resId(Drawable d) {
		// Robolectric records the resource a drawable was built from; a null drawable maps to 0,
		// which no resource id equals.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The product names the shelf rows show, left then right. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the header.
		for (int row = 1; row < list(main).getChildCount(); row++) {
			names.add(text(view(main, row, R.id.tv_myshop_left_goodsname)));
			// The right slot counts only when visible: seven products make four rows, and the
			// fourth row's right slot is hidden.
			if (view(main, row, R.id.rl_right_goods).getVisibility() == View.VISIBLE) {
				names.add(text(view(main, row, R.id.tv_myshop_right_goodsname)));
			}
		}
		return names;
	}

	private Intent click(View v) {
		// Idles after the click so requests finish before the next started activity is read.
		v.performClick();
		TestServer.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Waits up to 5 s for a picture to be fetched, decoded and shown. */
	private static boolean loaded(String uri) throws InterruptedException {
		// Polls the image loader's memory cache up to 50 times at 100 ms, about 5 s, sleeping the
		// test thread because decoding happens off the main looper.
		for (int i = 0; i < 50 && MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Idles after the wait so the posted display step runs before the caller checks the views.
		TestServer.idle();
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	private JSONObject myshop() throws Exception {
		// The shop JSON saved in preferences under "myshop".
		return new JSONObject(prefs.getStringValue("myshop"));
	}

	@Test
	public void headerShowsTheStoreAndWhatTheAccountMaySee() throws Exception {
		assertEquals("乡邻小店", text(header(R.id.tv_shopname)));
		// the seed's logo, background and goods pictures come from the server and show in place of the defaults
		for (String picture : new String[] { "store_logo.png", "store_bg.png", "goods.png" }) {
			assertTrue(picture, loaded(Contents.URL + "/images/" + picture));
		}
		// Once the server's background loads, the header no longer holds the default background
		// resource.
		assertFalse(R.drawable.bg_shop_default == resId(((ImageView) header(R.id.iv_myshop_bg)).getDrawable()));
		assertEquals(R.drawable.ic_level_copper, resId(header(R.id.ib_mylevel).getBackground()));
		assertEquals(R.drawable.ic_level_copper, resId(header(R.id.iv_shop_copper).getBackground()));
		assertEquals("城关镇服务站", text(header(R.id.tv_agencyname)));
		assertEquals(View.VISIBLE, header(R.id.tv_sign).getVisibility());
		assertEquals(View.VISIBLE, header(R.id.tv_shop_share).getVisibility());
		assertEquals(View.INVISIBLE, header(R.id.tv_not_read).getVisibility());
		assertEquals(View.GONE, header(R.id.fl_task).getVisibility());
		// The first product's rebate line in row 1.
		assertEquals("分红￥9.50", text(view(main, 1, R.id.tv_left_rebate)));

		// a shop keeper who is no agency and whose profit is hidden
		prefs.putIntegerValue("orgtype", 0);
		prefs.putBooleanValue("hide_profit", true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.showTab(main, R.string.tab_shop);
		assertEquals(View.INVISIBLE, header(R.id.tv_agencyname).getVisibility());
		for (int id : new int[] { R.id.tv_sign, R.id.tv_add_goods, R.id.tv_shop_share, R.id.tv_shopmethod }) {
			assertEquals(View.GONE, header(id).getVisibility());
		}
		assertEquals(View.GONE, view(main, 1, R.id.tv_left_rebate).getVisibility());
		assertEquals(GroupBuyActivity.class.getName(), click(header(R.id.fl_task)).getComponent().getClassName());
	}

	@Test
	public void shelfShowsPairsThenTheEmptyShelf() {
		assertEquals(SHELF, names());
		// Five children: the header plus four rows for seven products.
		assertEquals(5, list(main).getChildCount());
		assertEquals(View.INVISIBLE, view(main, 4, R.id.rl_right_goods).getVisibility());

		// Each delete removes the first product, so seven clicks empty the shelf and row 1 becomes
		// the empty placeholder.
		for (int i = 0; i < SHELF.size(); i++) {
			click(view(main, 1, R.id.ll_goods_left_delete));
		}
		assertEquals(main.getString(R.string.myshop_add_info), text(view(main, 1, R.id.tv_add_info)));
		assertEquals(AddNewGoodsActivity.class.getName(), click(view(main, 1, R.id.btn_add_product)).getComponent().getClassName());
	}

	@Test
	public void sortTabsLoadDescendingThenAscending() {
		int[] tabs = { R.id.rb_latest, R.id.rb_sale, R.id.rb_price, R.id.rb_rebate };
		int[] arrows = { R.drawable.arrow_down, R.drawable.arrow_up };
		List<String> ascending = new ArrayList<String>(BY_PRICE);
		Collections.reverse(ascending);
		// shown[0] is what the first price click shows (descending), and shown[1] is what the
		// second click shows (ascending).
		List<?>[] shown = { BY_PRICE, ascending };
		for (int i = 0; i < 2; i++) {
			click(header(R.id.rb_price));
			assertEquals(shown[i], names());
			for (int tab : tabs) {
				// Compound drawable index 2 is the right-hand one; only the price tab carries an
				// arrow, and every other tab must have none, which resId gives as 0.
				assertEquals(tab == R.id.rb_price ? arrows[i] : 0, resId(((RadioButton) header(tab)).getCompoundDrawables()[2]));
			}
		}
		click(header(R.id.rb_sale));
		// Switching tabs puts a down arrow on the new tab and clears the price arrow.
		assertEquals(R.drawable.arrow_down, resId(((RadioButton) header(R.id.rb_sale)).getCompoundDrawables()[2]));
		assertNull(((RadioButton) header(R.id.rb_price)).getCompoundDrawables()[2]);
		assertEquals("土鸡蛋 30枚", names().get(0));
	}

	@Test
	public void filterMenuLoadsEachSortAndTheCategories() {
		ShopListAdapter adapter = (ShopListAdapter) list(main).getAdapter();
		// default, sales (most first), rebates, time added, price (least first)
		String[] first = { "压榨花生油 5L", "土鸡蛋 30枚", "高山苹果 5斤", "土鸡蛋 30枚", "高山苹果 5斤" };
		// Runs first.length + 1 = 6 rounds: five sort entries, then the sixth entry, which opens
		// categories instead of sorting.
		for (int i = 0; i <= first.length; i++) {
			// The menu is reopened every round because picking an entry dismisses it.
			header(R.id.ll_header_filter).performClick();
			ViewGroup rows = (ViewGroup) adapter.pwGoodCtgLeftMenu.getContentView();
			if (i > 0) {
				// From the second round on, the entry picked last round must show as selected.
				assertTrue(rows.getChildAt(i - 1).isSelected());
			}
			click(rows.getChildAt(i));
			if (i < first.length) {
				// After a sort pick the adapter's menu field is null.
				assertNull(adapter.pwGoodCtgLeftMenu);
				assertEquals(first[i], names().get(0));
			}
		}
		// "type" opens the categories beside the menu
		assertTrue(adapter.typeGoodMenu.isShowing());
		ViewGroup types = (ViewGroup) adapter.typeGoodMenu.getContentView();
		// Three category entries; the third filters the shelf to its single product and closes the
		// menu.
		assertEquals(3, types.getChildCount());
		assertEquals("日用", text(types.getChildAt(2)));
		click(types.getChildAt(2));
		assertEquals(Arrays.asList("洗衣液 2kg"), names());
		assertFalse(adapter.typeGoodMenu.isShowing());
	}

	@Test
	public void deleteTakesTheProductOffTheShelf() {
		// the same shop open on a second screen, whose list then grows stale
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.showTab(other, R.string.tab_shop);
		click(view(main, 1, R.id.ll_goods_left_delete));
		assertEquals(main.getString(R.string.layout_dialog_drop_success), ShadowToast.getTextOfLatestToast());
		assertEquals(SHELF.subList(1, 7), names());

		// The stale screen deletes a product the server already dropped, and the failure toast
		// appears.
		view(other, 1, R.id.ll_goods_left_delete).performClick();
		TestServer.idle();
		assertEquals(main.getString(R.string.myshop_delete_product_fail), ShadowToast.getTextOfLatestToast());

		// a shelf marked changed reloads when its tab shows again
		ShopFragment.setNeedRefreshMyGoods();
		TestServer.showTab(other, R.string.tab_service);
		TestServer.showTab(other, R.string.tab_shop);
		assertEquals("高山苹果 5斤", text(view(other, 1, R.id.tv_myshop_left_goodsname)));
	}

	@Test
	public void signInOnceADay() {
		click(header(R.id.ll_sign));
		assertEquals("签到成功，获得5颗钻石", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, header(R.id.iv_signed_tip).getVisibility());
		// The reward dialog closes on its ok button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());

		// the app opened again the same day
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.showTab(main, R.string.tab_shop);
		click(header(R.id.ll_sign));
		assertEquals("今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, header(R.id.iv_signed_tip).getVisibility());
	}

	/** The share panel's share button: Android's chooser around the text share it sends. */
	private Intent shared(View button) {
		button.performClick();
		// The latest dialog is the share panel the button opened; its share button starts a
		// chooser.
		Dialog panel = ShadowDialog.getLatestDialog();
		assertEquals("分享到", text(panel.findViewById(R.id.tv_share_title)));
		Intent chooser = click(panel.findViewById(R.id.btn_share));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void headerAndProductsOpenTheirScreens() throws Exception {
		// The shop URL comes from the stored shop JSON, which both the share text and the preview
		// page use.
		String shopUrl = myshop().getString("storeUrl");
		Intent send = shared(header(R.id.ll_shop_share));
		assertEquals("欢迎光临乡邻小店的小店", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.myshop_share_text) + "\n" + shopUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		// The left product's button in row 1 opens the same share panel for that product.
		send = shared(view(main, 1, R.id.ll_goods_left_changeprice));
		assertEquals("乡邻小店推荐：压榨花生油 5L", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Contents.URL + "/h5/goods.html?id=2"));

		Intent web = click(header(R.id.iv_preview_shop));
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("预览店铺", web.getStringExtra("title"));
		assertEquals(shopUrl, web.getStringExtra("url"));
		web = click(header(R.id.ll_togethersale));
		assertEquals("开店攻略", web.getStringExtra("title"));
		assertEquals(Contents.URL + "/h5/strategy.html", web.getStringExtra("url"));

		// Builds the level screen from the intent the copper badge started.
		ShopLevelActivity level = Robolectric.buildActivity(ShopLevelActivity.class, click(header(R.id.iv_shop_copper))).setup().get();
		assertEquals("店铺等级：铜牌", text(level.findViewById(R.id.tv_shop_level)));
		assertEquals("累计销售额：3560 元", text(level.findViewById(R.id.tv_sale_amount)));

		assertEquals(EditShopActivity2.class.getName(), click(header(R.id.iv_logo)).getComponent().getClassName());
		assertEquals(EditShopActivity2.class.getName(), click(header(R.id.fl_editshop)).getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), click(header(R.id.fl_private_message)).getComponent().getClassName());

		// The right image of row 1 is the second shelf product.
		Intent detail = click(view(main, 1, R.id.img_right));
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		TestServer.idle();
		assertEquals("高山苹果 5斤", text(goods.findViewById(R.id.tv_goods_name)));
		assertEquals("￥29.90", text(goods.findViewById(R.id.tv_goods_price)));
		assertEquals("分红￥2.80", text(goods.findViewById(R.id.tv_goods_rebate)));
		// a product the server does not know
		Robolectric.buildActivity(GoodsDetailActivity.class, detail.putExtra("id", "99")).setup();
		TestServer.idle();
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
	}
}
