/*
 * Stand-in for the UnionPay payment SDK, a billing service that cannot be had here: like the SDK
 * it starts its pay screen (UnionPayActivity) for result 10 with the trade number; nothing is paid.
 */
package com.welretra.ylxc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;

class UnionPay implements IPay {

	@Override
	public void pay(Activity activity, WeakReference<Handler> handler, PayOrder order, boolean testMode) {
		activity.startActivityForResult(new Intent(activity, UnionPayActivity.class).putExtra("tn", order.tn), 10);
	}
}
