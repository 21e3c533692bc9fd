/*
 * Shows one order's details in a pull-to-refresh list: a header with status, number, times,
 * recipient, address and remark, the product rows, and a footer with amounts. The order comes
 * either as a JSON string extra "order_info", parsed at once, or as an "orderNo" extra that starts
 * an OrderInfoTask whose reply returns through the handler. Both paths end in jsonFormatting,
 * which fills header and footer through setData and appends productList items to mJsonArray for
 * the adapter. A pull resets mJsonArray and reloads by the orderNo that setData last stored.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.OrderInfoAdapter;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.OrderInfoTask;
import com.welretra.ylxc.typeface.TypefaceHelper;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ActOrderInfo2 extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private LinearLayout	mBackBtn;
	private TextView		mTopTitle;

	private PullToRefreshListView	mPullRefreshList;
	private TextView				mEmptyView;

	private TextView state;
	private TextView orderNum;
	private TextView time;
	private TextView payTime;
	private TextView recipients;
	private TextView address;
	private TextView comm;

	private TextView totalPrice;
	private TextView cardPay;
	private TextView tv_order_offer;

	private OrderInfoTask		mInfoTask;

	private OrderInfoAdapter	mAdapter	= null;

	// Collects product objects across calls; jsonFormatting creates it when null and onRefresh
	// replaces it with an empty array, so a reload of 3 products gives 3 entries rather than 6.
	private JSONArray			mJsonArray	= null;

	// Filled from the intent or overwritten by setData from the reply, so a pull also works when
	// the screen opened with "order_info" and no order number.
	private String				orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.fragment_mybuy, TypefaceHelper.FONT_NORMAL));

		mContext = this;

		initTitleBar();
		initValue();
	}

	private void initTitleBar() {
		findViewById(R.id.top_view).setVisibility(View.VISIBLE);
		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);

		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.layout_activityorderinfo_info));
		mBackBtn.setOnClickListener(this);

		mEmptyView = (TextView) findViewById(R.id.empty_view);
		mPullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		// The empty view appears only while the list's adapter holds no rows.
		mPullRefreshList.getRefreshableView().setEmptyView(mEmptyView);
		mPullRefreshList.setOnRefreshListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.layout_info_header, null);
		state = (TextView) header.findViewById(R.id.pay_state);
		TypefaceHelper.getInstance().setTypeface(state, TypefaceHelper.FONT_NORMAL);
		orderNum = (TextView) header.findViewById(R.id.order_num);
		TypefaceHelper.getInstance().setTypeface(orderNum, TypefaceHelper.FONT_NORMAL);
		time = (TextView) header.findViewById(R.id.order_time);
		TypefaceHelper.getInstance().setTypeface(time, TypefaceHelper.FONT_NORMAL);
		recipients = (TextView) header.findViewById(R.id.recipients);
		TypefaceHelper.getInstance().setTypeface(recipients, TypefaceHelper.FONT_NORMAL);
		address = (TextView) header.findViewById(R.id.order_address);
		TypefaceHelper.getInstance().setTypeface(address, TypefaceHelper.FONT_NORMAL);
		comm = (TextView) header.findViewById(R.id.commet_txt);
		TypefaceHelper.getInstance().setTypeface(comm, TypefaceHelper.FONT_NORMAL);
		payTime = (TextView) header.findViewById(R.id.pay_time);
		TypefaceHelper.getInstance().setTypeface(payTime, TypefaceHelper.FONT_NORMAL);

		TextView commIcon = (TextView) header.findViewById(R.id.commet_icon);
		TypefaceHelper.getInstance().setTypeface(commIcon, TypefaceHelper.FONT_NORMAL);

		View footer = inflater.inflate(R.layout.layout_info_footer, null);
		totalPrice = (TextView) footer.findViewById(R.id.total_price);
		cardPay = (TextView) footer.findViewById(R.id.card_pays);
		tv_order_offer = (TextView) footer.findViewById(R.id.tv_order_offer);
		TypefaceHelper.getInstance().setTypeface(totalPrice, TypefaceHelper.FONT_NORMAL);
		TypefaceHelper.getInstance().setTypeface(cardPay, TypefaceHelper.FONT_NORMAL);
		TypefaceHelper.getInstance().setTypeface(tv_order_offer, TypefaceHelper.FONT_NORMAL);

		mAdapter = new OrderInfoAdapter(this);
		// Header and footer go in before setAdapter, which older ListView versions require.
		mPullRefreshList.getRefreshableView().addHeaderView(header);
		mPullRefreshList.getRefreshableView().addFooterView(footer);
		mPullRefreshList.setAdapter(mAdapter);
	}

	private void initValue() {
		try {
			Intent intent = getIntent();
			if (intent == null) {
				UiUtils.ToastMessage(this, "参数传递错误！");
			} else {
				// If the intent has no extras, getExtras returns null and the exception lands in
				// the catch below, giving the same toast.
				String info = intent.getExtras().getString("order_info");
				if (info != null) {
					jsonFormatting(new JSONObject(info));
				} else {
					orderNo = intent.getStringExtra("orderNo");
					runOrderInfoData();
				}
			}
		} catch (Exception e) {
			UiUtils.ToastMessage(this, "参数传递错误！");
		}
	}

	private void runOrderInfoData() {
		// A non-null task means a request is running, so a second call is ignored until
		// stopAllTask clears the field.
		if (mInfoTask == null) {
			LoadingDialog.showProgressDialog(this, handler);
			mInfoTask = new OrderInfoTask(this, handler);
			mInfoTask.execute(orderNo);
		}
	}

	// Expects the reply envelope with a "Data" object; any missing key throws into the catch, and
	// the finally ends the loading dialog and the refresh indicator on every path.
	private void jsonFormatting(JSONObject jsob) {
		try {
			if (mJsonArray == null) {
				mJsonArray = new JSONArray();
			}
			JSONObject data = jsob.getJSONObject("Data");
			setData(data);
			JSONArray temp = data.getJSONArray("productList");
			if (temp.length() > 0) {
				for (int i = 0; i < temp.length(); i++) {
					mJsonArray.put(temp.getJSONObject(i));
				}
			}
			// The adapter gets the whole accumulated array, not only the items added by this call.
			mAdapter.addJsonArray(mJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		} finally {
			stopAllTask();
		}
	}

	// Every read uses getString or getJSONObject, which throw on a missing key; the exception goes
	// up to jsonFormatting's catch and its toast.
	private void setData(JSONObject data) throws Exception {
		state.setText(data.getString("orderStatusName"));
		// Stored for onRefresh, which requests by this number.
		orderNo = data.getString("orderNo");
		orderNum.setText(getString(R.string.layout_activityorderinfo_ordernumber) + data.getString("orderNo"));
		time.setText(getString(R.string.layout_activityorderinfo_ordertime) + data.getString("orderedTime"));
		String paytime = data.getString("paymentTime");
		// An empty paymentTime hides the row, and a refresh with one shows it again. A missing key
		// throws, and the caller turns that into a toast.
		if (!TextUtils.isEmpty(paytime)) {
			payTime.setText(getString(R.string.layout_activityorderinfo_paytime) + paytime);
			payTime.setVisibility(View.VISIBLE);
		} else {
			payTime.setVisibility(View.GONE);
		}
		// Amounts are shown as the strings they arrive as, with no formatting: a totalPrice of
		// "59.00" becomes "实付款：¥59.00".
		String total = data.getString("totalPrice");
		String card = data.getString("card_purchase_amount");
		String offer = data.getString("ordersOffers");

		totalPrice.setText("实付款：¥" + total);
		// The balance and discount rows follow the payment-time rule: empty text hides the row,
		// and any value shows it again.
		if (TextUtils.isEmpty(card)) {
			cardPay.setVisibility(View.GONE);
		} else {
			cardPay.setText("账户余额支付：¥" + card);
			cardPay.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(offer)) {
			tv_order_offer.setVisibility(View.GONE);
		} else {
			tv_order_offer.setText("订单优惠 ：¥" + offer);
			tv_order_offer.setVisibility(View.VISIBLE);
		}

		JSONObject customer = data.getJSONObject("customer");
		String commv = customer.getString("buyerRemark");
		// An empty remark shows a fixed placeholder instead of a blank line.
		if (TextUtils.isEmpty(commv)) {
			comm.setText("买家未留言");
		} else {
			comm.setText(commv);
		}
		recipients.setText(getString(R.string.layout_activityorderinfo_custom) + customer.getString("consignee"));
		address.setText(customer.getString("deliveryAddress"));
	}

	// Built while the activity is constructed on the main thread, so messages from the task are
	// handled on the UI thread and may touch views.
	Handler	handler	= new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							LoadingDialog.dismissProgressDialog();
							JSONObject data = null;
							try {
								// 约定： 当请求的返回数据不为null时读取ResultCode是否为1000
								// 是1000时 往下走
								// 不是1000时 弹出错误信息，执行stopAllTask（）的内容
								if (msg.obj != null) {
									// A reply whose ResultCode is not 1000 shows the server's
									// Message and returns before the switch; the finally still
									// runs.
									data = new JSONObject(msg.obj.toString());
									if (data.getInt("ResultCode") != 1000) {
										UiUtils.ToastMessage(ActOrderInfo2.this, data.getString("Message"));
										stopAllTask();
										return;
									}
								}
								// 0 means a timeout, 235 carries order data for jsonFormatting,
								// 155 only ends loading; any other code falls through to the
								// finally.
								switch (msg.what) {
									case 0:
										stopAllTask();
										UiUtils.ToastMessage(ActOrderInfo2.this, getString(R.string.common_network_timeout));
										break;
									case 235:
										jsonFormatting(data);
										break;
									case 155:
										stopAllTask();
										break;
									default:
										break;
								}
							} catch (Exception e) {
								UiUtils.ToastMessage(ActOrderInfo2.this, getString(R.string.common_network_timeout));
							} finally {
								// Runs after every path, including the early return and
								// jsonFormatting, so mInfoTask is always cleared and the next pull
								// can start a new request.
								stopAllTask();
							}
						}
					};

	@Override
	public void onClick(View v) {
		// The three product actions read a JSONObject from the clicked view's tag; a missing or
		// wrong tag throws, and the catch only prints it.
		switch (v.getId()) {
			case R.id.ll_back:
				finishWithAnim();
				break;
			case R.id.cancel_btn: // 申请退货
				try {
					onCancel((JSONObject) v.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.appraise_btn: // 评价晒单
				try {
					onAppraise((JSONObject) v.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.sun_btn:
				try {
					onShai((JSONObject) v.getTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
		}
	}

	private void onAppraise(JSONObject jo) throws Exception {
		Intent intent = new Intent();
		intent.setClass(this, ActAppraise2.class);
		intent.putExtra("weidain_xml", jo.toString());
		startActivity(intent);
	}
	
	private void onShai(JSONObject jo) throws Exception {
		Intent intent = new Intent(this, AddWishSunActivity.class);
		intent.putExtra("productinfo", jo.toString());
		startActivity(intent);
	}

	private void onCancel(JSONObject jo) throws Exception {
		// A refund screen opens only when the stored flag is exactly "true"; otherwise the
		// bank-account screen opens and the product JSON is not passed on.
		String isBankBinded = SharedPreferencesUtil.getInstance(this.mContext).getStringValue("isBankBinded");
		if (isBankBinded != null && "true".equals(isBankBinded)) {
			Intent intent = new Intent();
			intent.setClass(this, ActRefund.class);
			intent.putExtra("weidain_xml", jo.toString());
			startActivity(intent);
		} else {
			startActivity(new Intent(mContext, AddBankNumActivity.class));
		}
	}

	/**
	 * 停止所有Task进行的操作
	 */
	private void stopAllTask() {
		// Called several times for one reply; the null check below means repeat calls only dismiss
		// the dialog and the refresh indicator again.
		LoadingDialog.dismissProgressDialog();
		mPullRefreshList.onRefreshComplete();

		if (mInfoTask != null) {
			mInfoTask.cancel(true);
			mInfoTask = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the array first keeps the reload from duplicating product rows; if a request is
		// already running, runOrderInfoData ignores this pull.
		mJsonArray = new JSONArray();
		runOrderInfoData();
	}

}
