/*
 * Defines a single call that hands an order to a payment channel, with the result coming back
 * through the weakly held handler.
 */
package com.welretra.ylxc.pay;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 一个支付渠道：把订单交给渠道，结果按渠道的方式回到调用方
 */
public interface IPay {

	void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean testMode);
}
