/*
 * Lists the user's investment records in a pull-to-refresh list. A load starts on create and on
 * each pull-down. MyInvestTask posts its reply to the Handler, which swaps the adapter's data on a
 * successful reply. The myInvestTask field doubles as a busy flag: it is cleared when a reply is
 * handled or when stopAllTask runs, and onDestroy cancels any pending task.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.MyInvestAdapter;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.MyInvestTask;
import com.welretra.ylxc.typeface.TypefaceHelper;
import com.welretra.ylxc.util.FontUtil;
import com.welretra.ylxc.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestActivity extends BaseActivity {
	private PullToRefreshListView ptr_listview;
	private MyInvestAdapter investAdapter;
	/**
	 * Starts empty and is handed to the adapter in initView. It is replaced only by a successful
	 * reply with non-empty Data.
	 */
	private JSONArray mJsonArray = new JSONArray();
	private MyInvestTask myInvestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_myinvest, TypefaceHelper.FONT_NORMAL));
		initTopView();
		initView();
		initValue();
	}

	private void initValue() {
		runGetMyInvestTask();
	}

	protected void initTopView() {
		// 父类调用
		super.initTopView();
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.invest_record));
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");

		// 左侧返回按钮
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				JSONObject jsonObj = null;
				// A response without a "Message" field is dropped before the switch. The dialog is
				// already dismissed, and the refresh ends and the task field is cleared.
				if (msg.obj != null) {
					// A reply that is not valid JSON throws here and reaches the outer catch,
					// which only ends the refresh indicator.
					jsonObj = new JSONObject(msg.obj.toString());
					// 返回内容没有 Message 字段时不处理
					try {
						jsonObj.getString("Message");
					} catch (Exception e) {
						ptr_listview.onRefreshComplete();
						myInvestTask = null;
						return;
					}
				}

				// Code 0 is a timeout, 2271 a completed load, 2272 a failed load, and 155 only
				// cancels the task.
				switch (msg.what) {
				case 0:
					ptr_listview.onRefreshComplete();
					Toast.makeText(MyInvestActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 2271:
					myInvestTask = null;
					// A ResultCode other than 1000 ends the refresh and leaves the list as it was,
					// with no message shown.
					int code = jsonObj.getInt("ResultCode");
					ptr_listview.onRefreshComplete();
					if (code == 1000) {
						handleMyInvest(jsonObj);
					}
					break;

				case 2272:
					ptr_listview.onRefreshComplete();
					myInvestTask = null;
					break;

				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ptr_listview.onRefreshComplete();
			}
		}
	};

	protected void handleMyInvest(JSONObject jsonObj) throws JSONException {
		String data = jsonObj.getString("Data");
		// An empty Data string keeps the previous list. A missing Data key throws instead and is
		// caught in the handler.
		if (data != null && !data.equals("")) {
			JSONArray jsonArray = new JSONArray(data);
			mJsonArray = jsonArray;
			investAdapter.setJsonData(jsonArray);
			investAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}

	private void stopAllTask() {
		if (myInvestTask != null) {
			myInvestTask.cancel(true);
			myInvestTask = null;
		}
	}

	private void runGetMyInvestTask() {
		// Prevents a second dialog when a pull-down starts while one is still showing.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		// A pull-down during a running load adds no new request, and the running task's reply ends
		// the refresh.
		if (myInvestTask == null) {
			myInvestTask = new MyInvestTask(this, handler);
			int version = WeiApplication.getInstance().getVersionCode(this);
			// The task receives the app's version code and the literal "1" as string parameters.
			String[] params = new String[] { String.valueOf(version), "1" };
			myInvestTask.execute(params);
		}
	}

	private void initView() {
		// 设置下拉刷新属性
		ptr_listview = (PullToRefreshListView) findViewById(R.id.pull_myinvest_list);
		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
		ptr_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		TextView tv_empty = (TextView) findViewById(R.id.empty_view);
		ptr_listview.setEmptyView(tv_empty);
		ptr_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetMyInvestTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});

		ListView actualListView = ptr_listview.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter is built on the initial empty array. handleMyInvest later gives it new data
		// through setJsonData.
		investAdapter = new MyInvestAdapter(mJsonArray, this);
		actualListView.setAdapter(investAdapter);
		actualListView.setFocusable(false);
		investAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击返回按钮关闭页面
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}
}
