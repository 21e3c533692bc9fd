/*
 * Builds an untitled dialog that is filled once, at construction, from a product JSON object. The
 * give-up button gets its action from the caller.
 */
package com.welretra.ylxc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welretra.ylxc.R;

import org.json.JSONObject;

/**
 * 改价对话框：shows the product's name and price, with a give-up button
 */
public class ChangePriceDialog extends Dialog {

	public ChangePriceDialog(Context context, JSONObject product) {
		super(context);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_price);
		((TextView) findViewById(R.id.tv_goods_name)).setText(product.optString("productName"));
		((TextView) findViewById(R.id.tv_goods_price)).setText(context.getString(R.string.goods_price, product.optString("productPrice")));
	}

	/**
	 * This is the only wired button, and nothing here dismisses the dialog, so the listener
	 * decides whether it closes.
	 */
	public void setGiveupOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_giveup).setOnClickListener(listener);
	}
}
