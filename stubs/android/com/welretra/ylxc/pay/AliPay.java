/*
 * Stand-in for the Alipay payment SDK, a billing service that cannot be had here: nothing is paid.
 * It answers as the SDK's result does, unpaid: the handler gets what=100 with a non-9000 status in
 * arg2 and the result text in obj.
 */
package com.welretra.ylxc.pay;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

class AliPay implements IPay {

	static final int RESULT_UNPAID = 4000;

	@Override
	public void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean testMode) {
		Handler h = handler.get();
		if (h != null) {
			h.sendMessage(h.obtainMessage(100, 0, RESULT_UNPAID,
					"resultStatus={" + RESULT_UNPAID + "};memo={支付宝不可用，订单 " + order.orderNo + " 未支付};result={}"));
		}
	}
}
