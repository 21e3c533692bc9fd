/*
 * Returns a new channel object on every call.
 */
package com.welretra.ylxc.pay;

/**
 * 按渠道取支付方式
 */
public class ZTEPayFactory {

	public static IPay getPay(PayType type) {
		// Anything other than UNIONPAY, null included, gives AliPay.
		return type == PayType.UNIONPAY ? new UnionPay() : new AliPay();
	}
}
