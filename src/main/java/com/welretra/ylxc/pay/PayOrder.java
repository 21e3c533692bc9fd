/*
 * Holds an order for a payment channel in package-visible fields set by the constructor. Only
 * payType and tn can be changed afterwards, through their setters.
 */
package com.welretra.ylxc.pay;

/**
 * 交给支付渠道的订单：金额单位为元
 */
public class PayOrder {

	String orderNo;
	String title;
	double amount;
	String remark;
	String body;
	PayType payType;
	String tn;
	String backUrl;
	String frontUrl;

	/**
	 * Every field is taken exactly as given, and nothing is checked or defaulted.
	 */
	public PayOrder(String orderNo, String title, double amount, String remark, String body, PayType payType,
			String tn, String backUrl, String frontUrl) {
		this.orderNo = orderNo;
		this.title = title;
		this.amount = amount;
		this.remark = remark;
		this.body = body;
		this.payType = payType;
		this.tn = tn;
		this.backUrl = backUrl;
		this.frontUrl = frontUrl;
	}

	public void setPayType(PayType payType) {
		this.payType = payType;
	}

	/** The UnionPay trade number. */
	public void setTn(String tn) {
		this.tn = tn;
	}
}
