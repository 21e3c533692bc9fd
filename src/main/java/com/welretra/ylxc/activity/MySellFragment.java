/*
 * Shows one tab of the seller's orders, filtered by status, through RefundFAdapter with pull-down
 * refresh. The list is fetched on creation and on each pull. Every reply closes the refresh
 * indicator.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.RefundFAdapter;
import com.welretra.ylxc.task.OrderListTask;

import org.json.JSONObject;

/**
 * 我的销售的一页：卖家某状态（1 待付款、2 待发货、3 待收货、4 已完成、5 退货）的订单，下拉刷新。
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class MySellFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final int status;
	private PullToRefreshListView mPullRefreshList;
	private RefundFAdapter mAdapter;

	// The context is kept for the adapter and the task, which run before and independently of
	// attachment.
	public MySellFragment(int status, Context context) {
		this.status = status;
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mybuy, container, false);
		mPullRefreshList = getView(view, R.id.pull_refresh_scrollview);
		mPullRefreshList.getRefreshableView().setEmptyView(getView(view, R.id.empty_view));
		mPullRefreshList.setOnRefreshListener(this);
		mAdapter = new RefundFAdapter(mContext);
		mPullRefreshList.setAdapter(mAdapter);
		runOrderList();
		return view;
	}

	private void runOrderList() {
		// true selects the seller side here, where MyBuyFragment passes false.
		new OrderListTask(mContext, handler, true).execute(String.valueOf(status));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		runOrderList();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the spinner stops even on a timeout.
			mPullRefreshList.onRefreshComplete();
			if (msg.what == 0) {
				showToast(R.string.common_network_timeout);
			} else if (msg.what == 236 && handleHttpResult2(msg.obj, true, false)) {
				try {
					mAdapter.addJsonArray(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					showToast(R.string.common_network_timeout);
				}
			}
		}
	};
}
