/*
 * Lists the coupons the user has received but not yet used, reloading from the server on first
 * creation and on each pull-down. At most one GainUnUseCouponsListTask runs at a time. The handler
 * clears it after every reply so the next pull can start a new one, and destroying the view
 * cancels it.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.CounponAdapter;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GainUnUseCouponsListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已领取未使用的优惠券（CouponActivity 的第二页），下拉刷新；做法同 CouponUnReceiveFragment
 */
public class CouponUnUseFragment extends BaseFragment {

	/**
	 * Passed both when creating the adapter and with every data set, so the adapter renders rows
	 * as unused coupons.
	 */
	private static final int TYPE = 1;
	private GainUnUseCouponsListTask gainUnUseCouponsListTask;
	private PullToRefreshListView lv_pull;
	private CounponAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuses the unreceived-coupons layout, which provides the list and its empty-state text.
		View view = inflater.inflate(R.layout.fragment_coupon_unreceive, null);
		lv_pull = (PullToRefreshListView) view.findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(view.findViewById(R.id.tv_empty));
		// Only pulling down from the top refreshes. There is no load-more at the bottom.
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new CounponAdapter(this, new JSONArray(), TYPE);
		lv_pull.getRefreshableView().setAdapter(mAdapter);
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnUseCouponsListTask();
			}
		});
		runGainUnUseCouponsListTask();
		return view;
	}

	private void runGainUnUseCouponsListTask() {
		// A pull that arrives while a task is still running is ignored. Its refresh indicator is
		// still closed when the running task's reply comes back.
		if (gainUnUseCouponsListTask == null) {
			// The dialog gets the handler so it can report a cancel there, which also goes through
			// the cleanup in finally.
			LoadingDialog.showProgressDialog(getActivity(), mHandler);
			gainUnUseCouponsListTask = new GainUnUseCouponsListTask(getActivity(), mHandler);
			gainUnUseCouponsListTask.execute();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				// 411 marks a coupon-list reply. Only a ResultCode of "1000" replaces the rows,
				// and a refusal toasts the server's Message.
				if (msg.what == 411 && handleHttpResult2(msg.obj, true, true)) {
					mAdapter.setData(new JSONObject(msg.obj.toString()).getJSONArray("Data"), TYPE);
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == 0) {
					showToast(R.string.common_network_timeout);
				}
			} catch (JSONException e) {
				showToast(R.string.common_network_timeout);
			} finally {
				// Runs for every message, including the JSON failure above, so the spinner always
				// stops and the task slot is freed.
				lv_pull.onRefreshComplete();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (gainUnUseCouponsListTask != null) {
			gainUnUseCouponsListTask.cancel(true);
			gainUnUseCouponsListTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a task still running when the view goes, so its reply does not reach a list that
		// is gone.
		stopAllTask();
	}
}
