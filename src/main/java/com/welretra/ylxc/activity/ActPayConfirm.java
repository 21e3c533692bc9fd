package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welretra.ylxc.R;

import org.json.JSONObject;

/**
 * 充值订单确认：显示交给它的话费充值订单（extras json、mSelectAmount、orderdata）
 */
public class ActPayConfirm extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getString(R.string.recharge_confirm));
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
}
