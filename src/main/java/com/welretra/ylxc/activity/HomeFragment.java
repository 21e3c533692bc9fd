package com.welretra.ylxc.activity;

/**
 * 首页的刷新标记：set when a product leaves the shop's shelf, for the home screen's goods
 */
public class HomeFragment {

	private static boolean sRefreshGoodsFormMyShop = false;

	public static void setRefreshGoodsFormMyShop(boolean refresh) {
		sRefreshGoodsFormMyShop = refresh;
	}
}
