/*
 * Shows a phone top-up order passed in by the caller and, when the user confirms, hands its pay
 * order to ConfirmPayActivity. The "orderdata" extra and "mSelectAmount" fill the summary on
 * creation. The "json" extra and the stored "myshop" record are read only when onConfirm runs.
 */
package com.welretra.ylxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 充值订单确认：显示交给它的话费充值订单（extras json、mSelectAmount、orderdata），确认后去支付它的支付单
 */
public class ActPayConfirm extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.recharge_confirm));
		// If "orderdata" is missing or lacks any of these keys, the exception is only printed. The
		// fields set before the failure keep their text and the rest stay as the layout left them.
		try {
			JSONObject order = new JSONObject(getIntent().getStringExtra("orderdata"));
			((TextView) getView(R.id.tv_recharge_phone)).setText(order.getString("recharge_phone"));
			((TextView) getView(R.id.tv_recharge_pervalue)).setText(getIntent().getStringExtra("mSelectAmount") + "元");
			((TextView) getView(R.id.tv_recharge_amount)).setText("¥ " + order.getString("recharge_amount"));
			((TextView) getView(R.id.tv_recharge_deductible)).setText("¥ " + order.getString("deductible"));
			((TextView) getView(R.id.tv_recharge_payment)).setText("¥ " + order.getString("payment"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Opens ConfirmPayActivity for the reply's pay order, addressed to the store and the phone topped up. */
	public void onConfirm(View view) {
		try {
			// The pay order number, amount and topped-up phone come from "json", not from
			// "orderdata".
			JSONObject data = new JSONObject(getIntent().getStringExtra("json"));
			JSONObject shop = new JSONObject(SharedPreferencesUtil.getInstance(this).getStringValue("myshop"));
			// ConfirmPayActivity gets the pay order wrapped as {"Data":{...}}. payAmount is read
			// as a long, so a non-numeric value throws and nothing opens.
			JSONObject order = new JSONObject().put("Data", new JSONObject().put("payOrdeNo", data.getString("payOrdeNo"))
					.put("payAmount", data.getLong("payAmount")));
			// The store's name and address may be empty strings if "myshop" lacks them. A missing
			// recharge_phone aborts the whole step.
			JSONObject address = new JSONObject().put("name", shop.optString("storeName"))
					.put("tel", data.getString("recharge_phone")).put("address", shop.optString("address"));
			startActivity(new Intent(this, ConfirmPayActivity.class).putExtra("order", order.toString())
					.putExtra("address", address.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
