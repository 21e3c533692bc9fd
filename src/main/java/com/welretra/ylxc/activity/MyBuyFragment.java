/*
 * Shows one tab of the buyer's orders, filtered by status, through RefundAdapter with pull-down
 * refresh. Payment results from UnionPay or WeChat are reported through ReportPayResultTask. An
 * accepted report reloads this page and, through the hosting ActMyBuy, marks the page the paid
 * order moved to. setUserVisibleHint reloads that marked page when it becomes visible.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.RefundAdapter;
import com.welretra.ylxc.task.OrderListTask;
import com.welretra.ylxc.task.ReportPayResultTask;

/**
 * 我的订单的一页：买家某状态（0 待付款、1 待发货、2 待收货、3 已完成、4 退货）的订单，下拉刷新。
 * 第一页把银联、微信的支付结果报给服务器后重新加载，并标记付过款的订单所到的页，那页显示时重新加载。
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class MyBuyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	// The order status this page lists, sent to the server as text and compared with a paid
	// order's new status.
	private final int status;
	// Shared with the sibling pages: its refresh position is how one page asks another to reload.
	private final ActMyBuy mActivity;
	private PullToRefreshListView mPullRefreshList;
	private RefundAdapter mAdapter;

	public MyBuyFragment(int status, ActMyBuy activity) {
		this.status = status;
		this.mActivity = activity;
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mybuy, container, false);
		mPullRefreshList = getView(view, R.id.pull_refresh_scrollview);
		mPullRefreshList.getRefreshableView().setEmptyView(getView(view, R.id.empty_view));
		mPullRefreshList.setOnRefreshListener(this);
		mAdapter = new RefundAdapter(this);
		mPullRefreshList.setAdapter(mAdapter);
		runOrderList();
		return view;
	}

	private void runOrderList() {
		// The third argument is false here and true in MySellFragment, which lists orders by the
		// same statuses.
		new OrderListTask(mContext, handler, false).execute(String.valueOf(status));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		runOrderList();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// For example, if paying moved an order to status 1, the status-1 page reloads when shown
		// and resets the mark, so it reloads only once.
		if (isVisibleToUser && mActivity.getNeedRefreshPosition() == status) {
			mActivity.setNeedRefreshPosition(ActMyBuy.INIT_NO_POSITION);
			runOrderList();
		}
	}

	/** 银联支付的结果："success"、"fail" 或 "cancel" */
	public void runUnionPayCallBack(String payResult) {
		new ReportPayResultTask(mContext, handler).execute("unionpay", payResult);
	}

	/** 微信支付的结果：0 成功，-1 失败，-2 取消 */
	public void runWeixinPayCallBack(int weixinErrCode) {
		new ReportPayResultTask(mContext, handler).execute("weixin", String.valueOf(weixinErrCode));
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the pull indicator, including report replies and timeouts.
			mPullRefreshList.onRefreshComplete();
			switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 236:
					// A refusal is silent: neither the success nor the fail Message is shown.
					if (handleHttpResult2(msg.obj, true, false)) {
						mAdapter.addJsonArray(JSON.parseObject(msg.obj.toString()).getJSONArray("Data"));
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 237:
					// A pay report shows the server's Message on success and on refusal.
					if (handleHttpResult2(msg.obj, false, true)) {
						// the paid order has moved to another status: that page reloads when shown
						int paidStatus = JSON.parseObject(msg.obj.toString()).getJSONObject("Data").getIntValue("status");
						if (paidStatus != status) {
							mActivity.setNeedRefreshPosition(paidStatus);
						}
						// This page reloads even when the paid order is now on another page, since
						// it has left this one.
						runOrderList();
					}
					break;
				default:
					break;
			}
		}
	};
}
