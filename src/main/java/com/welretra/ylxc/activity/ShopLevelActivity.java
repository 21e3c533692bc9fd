/*
 * Shows the store's level name and sales amount from the caller's extras.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welretra.ylxc.R;

/**
 * 店铺等级：extras shopLevel (1 to 6) and saleAmount
 */
public class ShopLevelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_level);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getTitle().toString());
		int level = getIntent().getIntExtra("shopLevel", 1);
		// The level is 1-based. For example, level 3 reads array entry 2, and a missing extra
		// defaults to 1, which reads entry 0. A level outside the array's size throws.
		String name = getResources().getStringArray(R.array.shop_levels)[level - 1];
		((TextView) findViewById(R.id.tv_shop_level)).setText(getString(R.string.shop_level, name));
		((TextView) findViewById(R.id.tv_sale_amount)).setText(getString(R.string.shop_sale_amount, getIntent().getIntExtra("saleAmount", 0)));
	}
}
