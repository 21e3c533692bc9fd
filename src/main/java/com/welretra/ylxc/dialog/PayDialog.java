/*
 * Builds an untitled payment-result dialog. The caller fills its text fields, its image and its
 * positive action through setters after construction, while the negative button is wired here to
 * cancel the dialog.
 */
package com.welretra.ylxc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.ylxc.R;

/**
 * 支付结果对话框：结果图、两行说明、收货人与订单信息、一或两个按钮
 */
public class PayDialog extends Dialog {

	public PayDialog(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pay);
		// Cancel is used here instead of dismiss, so any cancel listener the caller sets also
		// runs.
		findViewById(R.id.btn_pay_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Each setter below writes one TextView in the dialog_pay layout, found by its id.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void setTvNameContent(String text) {
		setText(R.id.tv_pay_name, text);
	}

	public void setTvTelContent(String text) {
		setText(R.id.tv_pay_tel, text);
	}

	public void setTvAddressContent(String text) {
		setText(R.id.tv_pay_address, text);
	}

	public void setTvMoneyContent(String text) {
		setText(R.id.tv_pay_money, text);
	}

	public void setTvOrderNoContent(String text) {
		setText(R.id.tv_pay_order_no, text);
	}

	public void setFirstLineContent(String text) {
		setText(R.id.tv_pay_first_line, text);
	}

	public void setSecondLineContent(String text) {
		setText(R.id.tv_pay_second_line, text);
	}

	/** 1: the positive button alone; 2: with the cancel button beside it. */
	public void setButtonNum(int num) {
		// Any value other than 1 shows the negative button, so 2 and 0 look the same.
		findViewById(R.id.btn_pay_negative).setVisibility(num == 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * The positive button gets its action only from the caller, and that listener replaces any it
	 * had before.
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		findViewById(R.id.btn_pay_positive).setOnClickListener(listener);
	}

	/**
	 * Sets the result picture from a drawable resource id.
	 */
	public void setImageBackground(int resId) {
		((ImageView) findViewById(R.id.iv_pay_result)).setImageResource(resId);
	}
}
