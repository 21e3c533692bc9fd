/*
 * Draws a monthly rebate chart from the JSON passed in the "sales_json" extra. The monthSummary
 * entries are sorted by month and fill up to twelve fixed rows in the layout. Each row shows the
 * profit, the month, a flag and a number of coin icons whose count and metal grow with the profit.
 * Tapping a row opens ProfitDetailActivity for that month, and after loading the scroll view is
 * moved to the bottom.
 */
package com.welretra.ylxc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.VpAux;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ProfitActivity";

	private TextView tv_top_title, tv_profit, tv_date, tv_shop_date;
	private LinearLayout ll_back, ll_temp, ll_detail;
	private ImageView img_back, img_red, img_profit;

	/**
	 * Twelve row ids, twelve flag ids and ten coin ids; sorted position i uses row ll_index.get(i)
	 * and flag red_index.get(i).
	 */
	private ArrayList<Integer> ll_index; // 月份index
	private ArrayList<Integer> red_index; // 红旗index
	private ArrayList<Integer> money_index; // 金币index
	private JSONObject SALES_JSON = null;
	/**
	 * Month entries as JSON strings in sorted order; a row's tag is its index here.
	 */
	private ArrayList<String> SALES_LIST = null;
	/**
	 * Divisor for coin counts: every full 1000 of monthProfit counts as one unit.
	 */
	private float SALE_AVG = 1000;// 每枚金币对应的收益金额

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_detail:
			// The tag is the row's index in SALES_LIST, set by refreshProfit.
			Integer i = (Integer) v.getTag();
			JSONObject j;
			try {
				// The entry is parsed again to read the month that the detail screen receives.
				j = new JSONObject(SALES_LIST.get(i));
				Intent intent = new Intent(this, ProfitDetailActivity.class);
				intent.putExtra("month", j.getString("month"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case R.id.ll_back:
			onBackPressed();
			break;

		default:
			// Other clicks are left to BaseActivity.
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);
		mContext = this;
		initTopView();
		initView();
		initValue();

	}

	private void initView() {
		tv_shop_date = (TextView) findViewById(R.id.tv_shop_date);
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitle("返利详情");
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initValue() {
		ll_index = new ArrayList<Integer>();
		ll_index.add(R.id.ll_detail_1);
		ll_index.add(R.id.ll_detail_2);
		ll_index.add(R.id.ll_detail_3);
		ll_index.add(R.id.ll_detail_4);
		ll_index.add(R.id.ll_detail_5);
		ll_index.add(R.id.ll_detail_6);
		ll_index.add(R.id.ll_detail_7);
		ll_index.add(R.id.ll_detail_8);
		ll_index.add(R.id.ll_detail_9);
		ll_index.add(R.id.ll_detail_10);
		ll_index.add(R.id.ll_detail_11);
		ll_index.add(R.id.ll_detail_12);

		red_index = new ArrayList<Integer>();
		red_index.add(R.id.img_red_1);
		red_index.add(R.id.img_red_2);
		red_index.add(R.id.img_red_3);
		red_index.add(R.id.img_red_4);
		red_index.add(R.id.img_red_5);
		red_index.add(R.id.img_red_6);
		red_index.add(R.id.img_red_7);
		red_index.add(R.id.img_red_8);
		red_index.add(R.id.img_red_9);
		red_index.add(R.id.img_red_10);
		red_index.add(R.id.img_red_11);
		red_index.add(R.id.img_red_12);

		money_index = new ArrayList<Integer>();
		money_index.add(R.id.img_profit_1);
		money_index.add(R.id.img_profit_2);
		money_index.add(R.id.img_profit_3);
		money_index.add(R.id.img_profit_4);
		money_index.add(R.id.img_profit_5);
		money_index.add(R.id.img_profit_6);
		money_index.add(R.id.img_profit_7);
		money_index.add(R.id.img_profit_8);
		money_index.add(R.id.img_profit_9);
		money_index.add(R.id.img_profit_10);

		try {
			// A missing or invalid extra leaves SALES_JSON null; no rows are drawn, but the scroll
			// below is still scheduled.
			SALES_JSON = new JSONObject(getIntent().getStringExtra("sales_json"));
		} catch (Exception e) {
			SALES_JSON = null;
		}

		if (SALES_JSON != null) {
			refreshProfit();
		}

		// 延迟滚到底部
		new Handler().postDelayed(new Runnable() {

			// The 300 ms delay lets the rows filled by refreshProfit be measured before fullScroll
			// moves to the bottom.
			@Override
			public void run() {
				((ScrollView) findViewById(R.id.sol_background)).fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 300);
	}

	/**
	 * 加载收益数据
	 */
	private void refreshProfit() {
		try {

			// 判断获棕数据是否存在
			if (!SALES_JSON.has("monthSummary")) {
				Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONArray ja = new JSONArray(SALES_JSON.getString("monthSummary"));

			ArrayList<String> listkey = new ArrayList<>();
			SALES_LIST = new ArrayList<String>();
			HashMap<String, String> hmProfit = new HashMap<String, String>();

			// 循环遍历数组
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				listkey.add(month);
				// Duplicate months overwrite the map value while the key is listed twice, so the
				// last entry fills two rows.
				hmProfit.put(month, j.toString());
			}

			// This is string order, so months sort chronologically only if all have the same
			// zero-padded width; for example "10" sorts before "9".
			Collections.sort(listkey);// 按月份升序排列
			// A thirteenth month makes ll_index.get(12) throw, which the outer catch turns into
			// the data-fail toast while the rows already filled stay visible.
			for (int i = 0; i <= listkey.size() - 1; i++) {
				String key = listkey.get(i);
				if (key != null) {

					SALES_LIST.add(hmProfit.get(key));
					JSONObject j = new JSONObject(hmProfit.get(key));

					// 初始化月份
					ll_temp = (LinearLayout) findViewById(ll_index.get(i));
					// 详情
					ll_detail = (LinearLayout) ll_temp
							.findViewById(R.id.ll_detail);
					// 收益
					tv_profit = (TextView) ll_detail
							.findViewById(R.id.tv_profit);
					tv_profit.setText(getString(R.string.menu_sliding_unit)
							+ " " + j.getString("monthProfit"));
					// 收益时间
					tv_date = (TextView) ll_detail.findViewById(R.id.tv_date);
					tv_date.setText(j.getString("month"));

					ll_detail.setVisibility(View.VISIBLE);
					ll_detail.setTag(i);
					ll_detail.setOnClickListener(this);

					// 重置红旗最高点
					img_red = (ImageView) findViewById(red_index.get(i));
					// Only the last, latest row gets the top flag drawable.
					if (i == listkey.size() - 1) {
						img_red.setBackgroundResource(R.drawable.ic_profit_red_top);
					}
					img_red.setVisibility(View.VISIBLE);

						// 标题时间
						if (i == 0) {
							// The first, earliest month is shown as the start date in the header.
							tv_shop_date.setText(j.getString("month"));
						}

						// 显示金币数
						float amount = Float.valueOf(j.getString("monthProfit"));
						// For example, profit 23500 gives length 23, which falls in the silver
						// band, and 23/10 gives 2 silver coins; 5000 gives 5 copper; 150000 gives
						// 1 gold; 998000 gives 9 gold. A negative profit gives a negative length,
						// and no coins are shown.
						int length = (int) (amount / SALE_AVG);
					
					// Profits under 1000 still show one copper coin.
					if(length==0){length++;}
					if (length <= 9) {
						for (int k = 0; k < length; k++) {
							img_profit = (ImageView) ll_detail
									.findViewById(money_index.get(k));

							img_profit.setVisibility(View.VISIBLE);
							img_profit
									.setBackgroundResource(R.drawable.ic_profit_copper);
						}
					} else if(length<=99){
						length=length/10;
						for (int k = 0; k < length; k++) {
							img_profit = (ImageView) ll_detail
									.findViewById(money_index.get(k));

							img_profit.setVisibility(View.VISIBLE);
							img_profit
									.setBackgroundResource(R.drawable.ic_profit_silver);
						}
					}else if(length<999){
						length=length/100;
						for (int k = 0; k < length; k++) {
							img_profit = (ImageView) ll_detail
									.findViewById(money_index.get(k));

							img_profit.setVisibility(View.VISIBLE);
							img_profit
									.setBackgroundResource(R.drawable.ic_profit_gold);
						}
					}else{
						// At length 999 or more, all ten coin views are shown in gold.
						length=10;
						for (int k = 0; k < length; k++) {
							img_profit = (ImageView) ll_detail
									.findViewById(money_index.get(k));

							img_profit.setVisibility(View.VISIBLE);
							img_profit
									.setBackgroundResource(R.drawable.ic_profit_gold);
						}
					}

				}
			}
		} catch (Exception e) {
			// Any parse or lookup failure stops filling rows and shows the data-fail toast.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_data_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		super.onDestroy();
	}
}
