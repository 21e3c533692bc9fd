package com.welretra.ylxc.activity;

/**
 * 钱包的刷新标记：set after the store signs in (its gems changed)
 */
public class WalletFragment {

	public static boolean needRefresh = false;
}
