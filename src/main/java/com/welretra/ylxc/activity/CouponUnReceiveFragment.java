/*
 * Shows a pull-to-refresh list of coupons not yet received, filled by
 * GainUnReceiveCouponsListTask. The list loads on view creation only while the static needRefresh
 * flag is set, and again on each pull. mHandler receives the reply,
 * refreshGainUnReceiveCouponsList swaps in the new data, and stopAllTask clears the task so the
 * next load can start.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.CounponAdapter;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GainUnReceiveCouponsListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponUnReceiveFragment extends BaseFragment {

	/**
	 * Static, so it outlives this fragment's view. CouponActivity sets it, and handling a reply
	 * clears it, so a recreated view does not reload unless the flag is set again.
	 */
	public static boolean needRefresh = true;
	protected static final String TAG = "CouponUnReceiveFragment";
	private GainUnReceiveCouponsListTask gainUnReceiveCouponsListTask;
	private PullToRefreshListView lv_pull;
	private ListView mListView;
	private CounponAdapter mAdapter;
	/**
	 * Passed to the adapter as this tab's list type.
	 */
	public static final int TYPE = 0;
	/**
	 * Starts empty so the adapter has data before the first reply arrives.
	 */
	private JSONArray mJsonArray = new JSONArray();
	private CouponUnReceiveFragment mFragment;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_unreceive, null);
		mFragment = this;
		initView(view);
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		if (needRefresh) {
			runGainUnReceiveCouponsListTask();
		}
	}

	private void initView(View view) {
		lv_pull = (PullToRefreshListView) view.findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(view.findViewById(R.id.tv_empty));
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = lv_pull.getRefreshableView();
		// mFragment is set in onCreateView before initView runs, so the adapter receives this
		// fragment.
		mAdapter = new CounponAdapter(mFragment, mJsonArray,TYPE);
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveCouponsListTask();
			}
		});
	}

	private void runGainUnReceiveCouponsListTask() {
		// The null check stops loads from overlapping; stopAllTask in mHandler's finally resets
		// it.
		if (gainUnReceiveCouponsListTask == null) {
			LoadingDialog.showProgressDialog(getActivity(), mHandler);
			gainUnReceiveCouponsListTask = new GainUnReceiveCouponsListTask(
					getActivity(), mHandler);
			gainUnReceiveCouponsListTask.execute();
		}
	}

	/**
	 * Handles the list task's result. Any exception shows the timeout toast, and the task
	 * reference is always cleared and the pull indicator stopped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 410:
					refreshGainUnReceiveCouponsList(msg.obj);
					break;

				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				default:
					break;
				}

			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				stopAllTask();
				lv_pull.onRefreshComplete();
			}
		}
	};

	protected void refreshGainUnReceiveCouponsList(Object obj) {
		try {
			// Only an accepted reply changes the list, and its Data array replaces the old rows as
			// a whole rather than adding to them.
			if (handleHttpResult2(obj.toString(), true, true)) {
				JSONArray jsonArray = new JSONObject(obj.toString()).getJSONArray("Data");
				mJsonArray = jsonArray;
				mAdapter.setData(jsonArray, TYPE);
				mAdapter.notifyDataSetChanged();
			}
			// Cleared even when the reply is rejected, so only a pull or a new CouponActivity
			// brings the next load.
			needRefresh = false;
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		} finally {
			lv_pull.onRefreshComplete();
		}
	}

	protected void stopAllTask() {
		if (gainUnReceiveCouponsListTask != null) {
			gainUnReceiveCouponsListTask.cancel(true);
			gainUnReceiveCouponsListTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a load that is still running when the view goes away.
		stopAllTask();
	}

}
