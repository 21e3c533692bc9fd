/*
 * Builds a popup that lists product categories from a JSON array and reports a tap back through
 * the caller's Handler. Rows are built in array order, each one inflated from the same row layout.
 * A tap closes the popup and sends the chosen category's JSON text.
 */
package com.welretra.ylxc.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretra.ylxc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类菜单：one row per category of categoriesJson (objects with "Id" and "name"); a tap closes
 * the menu and sends 108 with arg1 1 and that category's JSON text. The category of lastSelected is
 * marked.
 */
public class GoodsTypeFilterDropMenu extends PopupWindow {

	public GoodsTypeFilterDropMenu(Context context, final Handler handler, JSONObject lastSelected, String categoriesJson) {
		// The width is 120 dp converted to pixels for this screen, so on a density of 2.0 it is
		// 240 px. The height follows the rows.
		super(ZteUtil.dip2px(context, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		try {
			JSONArray categories = new JSONArray(categoriesJson);
			for (int i = 0; i < categories.length(); i++) {
				final JSONObject category = categories.getJSONObject(i);
				TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.item_shop_menu, list, false);
				row.setText(category.getString("name"));
				// With a null lastSelected nothing is marked. Otherwise ids are compared as text,
				// so each row whose "Id" equals the selected one is marked.
				row.setSelected(lastSelected != null && category.getString("Id").equals(lastSelected.getString("Id")));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup closes before the message is queued. The handler therefore
						// gets the category after the menu is gone.
						dismiss();
						handler.sendMessage(handler.obtainMessage(108, 1, 0, category.toString()));
					}
				});
				list.addView(row);
			}
		} catch (JSONException e) {
			Log.e("GoodsTypeFilterDropMenu", e.toString());
		}
		setContentView(list);
	}
}
