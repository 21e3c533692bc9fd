/*
 * Builds the account page: the finance-index task fills the bank-card status, and the profit task
 * fills the profit rows. Both tasks report to one Handler that dispatches on msg.what: 301 for the
 * finance index, 28 for profit and 0 for a timeout. Profit data is cached in shared preferences
 * under "profit_json", so a cached copy is drawn first and then refreshed from the network. Sales
 * data is read only from the "sales_json" preference. Both reply handlers assign PROFIT_JSON, so
 * it holds whichever reply was handled last. Each task field is cleared when its reply is handled,
 * which lets the matching run method start a new task.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GainFinanceIndexTask;
import com.welretra.ylxc.task.MyProfitAsyncTask;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.util.MUtil;
import com.welretra.ylxc.util.MenuLeft;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment3 extends BaseFragment {
	private MyProfitAsyncTask myProfitAsyncTask = null;
	private ArrowItemView ll_bank_card;
	private ArrowItemView ll_customer;
	private ArrowItemView ll_sale;
	private ArrowItemView ll_benyuefanli;
	private ArrowItemView ll_zongfanli;

	private JSONObject PROFIT_JSON;
	private JSONObject SALES_JSON;
	private GainFinanceIndexTask gainFinanceIndexTask;
	/**
	 * Static, so code outside this fragment can set it to force a finance-index reload on the next
	 * onResume, which clears it again.
	 */
	public static boolean needRefresh = false;
	private MenuLeft menuleft;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化各个布局
		View rootView = inflater.inflate(R.layout.fragment_myinfo3, container, false);
		mContext = getActivity();
		initTopView(rootView); // 顶部标题栏
		initView(rootView); // 中间内容
		initValue();
		return rootView;
	}

	@SuppressLint("NewApi")
	private Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Dismissed for every message, including codes the switch ignores, so the dialog never
			// outlives a reply.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 28:
					handlerSalesProfit(msg.obj.toString());
					myProfitAsyncTask = null;
					break;
				case 301:
					handleGainFinanceIndex(msg.obj.toString());
					gainFinanceIndexTask = null;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				// A reply ends only its own task: the other one may still be loading.
				if (msg.what != 28 && msg.what != 301) stopAllTask();
			}
		}
	};

	/**
	 * ResultCode "1000" means success. The Data object then replaces PROFIT_JSON and the rows are
	 * redrawn before caching. refreshSalesProfit catches its own errors, so the cache is written
	 * even when drawing fails. A missing ResultCode or Message throws and is caught below, so no
	 * toast is shown.
	 */
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (jo.getString("ResultCode").equals("1000")) {
                PROFIT_JSON = jo.getJSONObject("Data");
                refreshSalesProfit();
                // 缓存到本地
                sharedPreferencesHelper.putStringValue("profit_json", PROFIT_JSON.toString());
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// The coupon, points, service and my_sell_* items have listeners but no case here, so they
		// fall to the default "coming soon" toast.
		switch (v.getId()) {
		case R.id.sell_btn:
			turnToActivity(ActMySell.class);
			break;
		case R.id.buy_btn:
			turnToActivity(ActMyBuy.class);
			break;
		case R.id.ll_bank_card:
			Intent intent = new Intent(mContext, BindcardListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_customer:
			turnToActivity(CustomerActivity.class);
			break;
		case R.id.ll_sale:
			try {

				// A stored value that is missing or not valid JSON throws, and SaleActivity is not
				// opened.
				SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
				if (SALES_JSON != null) {
					// Yields the rate with any percent sign removed, for example "12.5 %" gives
					// "12.5".
					String ordernum = getSalesOrderForNew(SALES_JSON);
					Intent intentSale = new Intent(getActivity(), SaleActivity.class);
					intentSale.putExtra("sales_json", SALES_JSON.toString());
					intentSale.putExtra("ordernum", ordernum);
					startActivity(intentSale);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.ll_benyuefanli:
			Intent currmonthintent = new Intent(mContext, ProfitDetailActivity.class);
			currmonthintent.putExtra("month", MUtil.getStringMonth());
			startActivity(currmonthintent);
			break;
		case R.id.ll_zongfanli:
			Intent allprofitintent = new Intent(mContext, ProfitActivity.class);
			// SALES_JSON is null until initValue or the ll_sale click parses it, so ProfitActivity
			// can receive a null extra.
			allprofitintent.putExtra("sales_json", SALES_JSON == null ? null : SALES_JSON.toString());
			startActivity(allprofitintent);
			break;

		default:
			showToast("敬请期待");
			break;
		}
	}

	/**
	 * 取出销售数据中的订单比例（去掉百分号）
	 */
	private String getSalesOrderForNew(JSONObject SALES_JSON) {

		// Returned unchanged when "myorderrate" is missing, because getString throws and the catch
		// keeps the default.
		String myrate = "0.0";
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");

			Log.i("devtrace", "strMyRate=" + strMyRate);
			if (strMyRate.contains("%")) {
				// For "12.5 %", indexOf gives 5 and substring(0, 5) is "12.5 ", which trim turns
				// into "12.5". Text after the percent sign is dropped.
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			} else {
				myrate = strMyRate.trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return myrate;
	}
	/**
	 * Current month string, reset on each refreshSalesProfit and compared with each normalized
	 * "month" entry.
	 */
	String now;
	SharedPreferencesUtil sharedPreferencesHelper;
	/**
	 * The preferences helper must be set before any task starts, because the handler's callbacks
	 * write through it. If the cached sales JSON is missing or fails to parse, the remaining steps
	 * are skipped.
	 */
	private void initValue() {
		
		menuleft=MenuLeft.getInstance();
		sharedPreferencesHelper=SharedPreferencesUtil.getInstance(getActivity());
		// Started before the cache is read, so the bank status still loads when parsing the cached
		// sales JSON throws.
		runGainFinanceIndexTask();
		try {
			SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue("sales_json"));
			
			String profit = sharedPreferencesHelper.getStringValue("profit_json");
			// With no cached profit, the blocking dialog covers the first load. With a cache, the
			// rows are drawn at once and the refresh runs without a dialog.
			if (profit == null) {
				
				LoadingDialog.showProgressDialog(mContext, handler);
				// 获取销售金额
				runMyProfitTask();
			} else {
				PROFIT_JSON = new JSONObject(profit);
				refreshSalesProfit();

				// 先显示缓存，再同步刷新
				runMyProfitTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshSalesProfit() {
		try {

			// The total-profit text comes from a separate "profit" preference, not from
			// PROFIT_JSON.
			ll_zongfanli.setRightText(getString(R.string.common_money_unit)+SharedPreferencesUtil.getInstance(mContext).getStringValue("profit"));
			JSONArray ja = new JSONArray(PROFIT_JSON.getString("monthSummary"));
			JSONArray value = new JSONArray();
			now = MUtil.getStringMonth();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				// A 6-character month of the form YYYY-M gets a zero inserted after the fifth
				// character, giving YYYY-0M, so it can match the zero-padded value in now.
				if (month.length() < 7) {
					month = month.substring(0, 5) + "0" + month.substring(5);
					j.remove("month");
					j.put("month", month);
				}
				value.put(i, j);
				// 重新设置本月收益
				if (null != now) {
					// Only the entry whose month equals now sets this-month profit. If none
					// matches, the row keeps its earlier text.
					if (now.equals(month))
						ll_benyuefanli.setRightText(getString(R.string.common_money_unit)+Double.parseDouble(j.getString("monthProfit")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			// Any parse failure cancels both pending tasks, including a profit refresh that may
			// still be running.
			stopAllTask();
		}
	}

	private void runMyProfitTask() {
		// The null check stops a second concurrent request. The field is cleared by the handler's
		// case 28 or by stopAllTask.
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}

	private void initView(View rootView) {
		ll_bank_card = (ArrowItemView) rootView.findViewById(R.id.ll_bank_card);
		ll_customer = (ArrowItemView) rootView.findViewById(R.id.ll_customer);
		ll_sale = (ArrowItemView) rootView.findViewById(R.id.ll_sale);
		ll_benyuefanli = (ArrowItemView) rootView.findViewById(R.id.ll_benyuefanli);
		ll_zongfanli = (ArrowItemView) rootView.findViewById(R.id.ll_zongfanli);

		rootView.findViewById(R.id.my_sell_pay).setOnClickListener(this);
		rootView.findViewById(R.id.my_sell_ship).setOnClickListener(this);
		rootView.findViewById(R.id.my_sell_receive).setOnClickListener(this);
		rootView.findViewById(R.id.my_sell_finish).setOnClickListener(this);
		rootView.findViewById(R.id.my_sell_return).setOnClickListener(this);
		rootView.findViewById(R.id.buy_btn).setOnClickListener(this);
		rootView.findViewById(R.id.sell_btn).setOnClickListener(this);
		ll_bank_card.setOnClickListener(this);
		ll_customer.setOnClickListener(this);
		ll_sale.setOnClickListener(this);
		ll_benyuefanli.setOnClickListener(this);
		ll_zongfanli.setOnClickListener(this);
		rootView.findViewById(R.id.ll_coupon).setOnClickListener(this);
		rootView.findViewById(R.id.ll_jifen).setOnClickListener(this);
		rootView.findViewById(R.id.ll_service).setOnClickListener(this);
	}

	@Override
	protected void initTopView(View rootView) {
		super.initTopView(rootView);
		setTopViewTitleLeft(mContext.getString(R.string.tab_myinfo), R.drawable.ic_menu, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// menuleft is assigned in initValue, after this listener is created, but it is
				// read only at click time.
				menuleft.showMenu();
			}
		});
	}

	private void refreshFinanceView() {
		try {
			ll_bank_card.setMiddleText(getBankStatusStrByKey(PROFIT_JSON.getInt("isbank")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps statuses 0 to 4 to their strings. Any other value falls back to the no-bank text.
	 */
	private String getBankStatusStrByKey(int key) {
		int resId = R.string.validate_no_bank;
		switch (key) {
		case 0:
			resId = R.string.validate_no_bank;
			break;
		case 1:
			resId = R.string.validate_approve_ongoing;
			break;
		case 2:
			resId = R.string.validate_ongoing;
			break;
		case 3:
			resId = R.string.validate_fail;
			break;
		case 4:
			resId = R.string.validate_succeed_bank;
			break;
		default:
			break;
		}
		return getResources().getString(resId);

	}

	/**
	 * On success, the finance-index Data overwrites PROFIT_JSON and the identity and bank flags
	 * are cached as integers. If either key is missing, getInt throws after PROFIT_JSON is already
	 * replaced, and the bank row is not redrawn.
	 */
	protected void handleGainFinanceIndex(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (jo.getString("ResultCode").equals("1000")) {
				PROFIT_JSON = jo.getJSONObject("Data");
				SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isidentity",PROFIT_JSON.getInt("isidentity"));
				SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank", PROFIT_JSON.getInt("isbank"));
				refreshFinanceView();
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runGainFinanceIndexTask() {
		if (gainFinanceIndexTask == null) {
			gainFinanceIndexTask = new GainFinanceIndexTask(mContext, handler);
			gainFinanceIndexTask.execute();
		}
	}

	/**
	 * Clearing the fields after cancel lets the run methods start fresh tasks later.
	 */
	protected void stopAllTask() {
		if (gainFinanceIndexTask != null) {
			gainFinanceIndexTask.cancel(true);
			gainFinanceIndexTask = null;
		}
		if (myProfitAsyncTask != null) {
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// PROFIT_JSON is set once a cache or reply has loaded. If the task from initValue is still
		// running, the null check in runGainFinanceIndexTask prevents a duplicate, but the dialog
		// is shown anyway.
		if (PROFIT_JSON != null || needRefresh) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainFinanceIndexTask();
			needRefresh = false;
		}
	}
}
