/*
 * Lists the two payment channels that ZTEPayFactory chooses between.
 */
package com.welretra.ylxc.pay;

/**
 * 支付渠道
 */
public enum PayType {
	ALIPAY, UNIONPAY
}
