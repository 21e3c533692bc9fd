package com.welretra.ylxc.activity;

/**
 * 首页的刷新标记：set when a product leaves the shop's shelf, for the home screen's goods
 */
public class HomeFragment {

	private static boolean sRefreshGoodsFromMyShop = false;

	public static void setRefreshGoodsFromMyShop(boolean refresh) {
		sRefreshGoodsFromMyShop = refresh;
	}
}
