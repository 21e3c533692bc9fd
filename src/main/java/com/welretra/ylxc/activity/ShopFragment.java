/*
 * Shows the store's own page: a header from the stored "myshop" record and the product shelf
 * through one ShopListAdapter that outlives the view. The shelf is fetched by
 * GetStoreProductListTask, one at a time through mTask. It reloads only on first creation or when
 * the shared flag set by setNeedRefreshMyGoods is found on a later view creation.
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

import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.ShopListAdapter;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GetStoreProductListTask;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺：the store header and its shelf through ShopListAdapter; loads the shelf (sort 1, page 1)
 * when first shown, and again when the tab shows after setNeedRefreshMyGoods().
 */
public class ShopFragment extends BaseFragment {

	private ShopListAdapter mAdapter;
	private GetStoreProductListTask mTask;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply or timeout frees the task slot, so the next reload can start.
			LoadingDialog.dismissProgressDialog();
			mTask = null;
			switch (msg.what) {
			case 0:
				showToast(R.string.common_network_timeout);
				break;
			// 78 marks the shelf reply. No ResultCode check happens here, so any reply whose Data
			// is an array replaces the rows.
			case 78:
				try {
					mAdapter.setProductJsonArray(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					showToast(R.string.common_network_timeout);
				}
				break;
			case 80:
				// 80 only shows the server's Message, either success or refusal. The shelf is not
				// reloaded.
				handleHttpResult2(msg.obj, true, true);
				break;
			}
		}
	};

	/** After a product goes on the shelf: the list reloads when this tab shows again. */
	public static void setNeedRefreshMyGoods() {
		// The flag lives in ShopListAdapter as a static, so any screen can set it and the next
		// view creation here reads it.
		ShopListAdapter.isNeedRefreshMyGoods = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop, container, false);
		mContext = getActivity();
		initTopView(v);
		setTopViewTitle(getString(R.string.tab_shop));
		// The adapter survives view recreation while the fragment instance lives, so switching
		// tabs does not refetch the shelf.
		if (mAdapter == null) {
			JSONObject myshop;
			try {
				myshop = new JSONObject(SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop"));
			} catch (JSONException e) {
				// An unparsable "myshop" value leaves an empty header record instead of failing
				// the screen.
				myshop = new JSONObject();
			}
			mAdapter = new ShopListAdapter(mContext, myshop, null, new JSONArray());
			loadShelf();
		} else if (ShopListAdapter.isNeedRefreshMyGoods) {
			// Cleared before loading, so one flag triggers one reload.
			ShopListAdapter.isNeedRefreshMyGoods = false;
			loadShelf();
		}
		ListView lv_shop = getView(v, R.id.lv_shop);
		lv_shop.setAdapter(mAdapter);
		return v;
	}

	private void loadShelf() {
		if (mTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			String storeid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			mTask = new GetStoreProductListTask(mHandler, mContext);
			// The arguments are fixed, so every reload fetches the same first page again.
			mTask.execute("1", storeid, "1", null, null, "0");
		}
	}
}
