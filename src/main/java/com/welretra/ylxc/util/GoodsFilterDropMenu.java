package com.welretra.ylxc.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretra.ylxc.R;

/**
 * 商品筛选菜单：rows default, sales, rebates, add time, price, type; a tap sends the row's code to
 * the handler (88, 89, 90, 93, 94, 111). The row named lastSelected is marked. The menu stays open
 * until its owner closes it.
 */
public class GoodsFilterDropMenu extends PopupWindow {

	private static final int[] ROWS = { R.string.myshop_default, R.string.myshop_sales, R.string.myshop_rebates,
			R.string.myshop_addtime, R.string.myshop_price, R.string.myshop_type };
	private static final int[] CODES = { 88, 89, 90, 93, 94, 111 };

	public GoodsFilterDropMenu(Context context, final Handler handler, String lastSelected) {
		super(ZteUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < ROWS.length; i++) {
			final int code = CODES[i];
			TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_shop_menu, list, false);
			row.setText(ROWS[i]);
			row.setSelected(context.getString(ROWS[i]).equals(lastSelected));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(code);
				}
			});
			list.addView(row);
		}
		setContentView(list);
	}
}
