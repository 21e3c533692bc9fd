/*
 * Stand-in for the UnionPay SDK's pay screen, a billing service that cannot be had here: it pays
 * nothing and returns at once, unpaid, with "pay_result" = "cancel".
 */
package com.welretra.ylxc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
