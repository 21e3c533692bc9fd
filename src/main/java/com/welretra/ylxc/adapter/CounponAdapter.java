/*
 * Lays out coupons from a JSON array in a fragment's list, one row per object. The type given with
 * the data picks the state label that every row shows. setData swaps the array and the type
 * together but does not call notifyDataSetChanged, so the caller must trigger the refresh.
 */
package com.welretra.ylxc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.BaseFragment;
import com.welretra.ylxc.activity.CouponUnReceiveFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券列表：type 0 为未领取，1 为未使用
 */
public class CounponAdapter extends BaseAdapter {

	/**
	 * The fragment supplies both the inflation context, which is its activity, and the string
	 * resources.
	 */
	private BaseFragment mFragment;
	private JSONArray mJsonArray;
	private int mType;

	public CounponAdapter(BaseFragment fragment, JSONArray jsonArray, int type) {
		mFragment = fragment;
		setData(jsonArray, type);
	}

	public void setData(JSONArray jsonArray, int type) {
		mJsonArray = jsonArray;
		mType = type;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused by the list, and every field is rewritten
			// below, so no value from a recycled row survives.
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_coupon, parent, false);
		}
		// The amount gets the money-unit string in front of it, and the end time is formatted into
		// the coupon_end_time string. Any type other than CouponUnReceiveFragment.TYPE shows the
		// unused label.
		JSONObject json = mJsonArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_coupon_amount)).setText(
				mFragment.getString(R.string.common_money_unit) + json.optString("amount"));
		((TextView) convertView.findViewById(R.id.tv_coupon_name)).setText(json.optString("couponName"));
		((TextView) convertView.findViewById(R.id.tv_coupon_condition)).setText(json.optString("condition"));
		((TextView) convertView.findViewById(R.id.tv_coupon_time)).setText(
				mFragment.getString(R.string.coupon_end_time, json.optString("endTime")));
		((TextView) convertView.findViewById(R.id.tv_coupon_state)).setText(
				mType == CouponUnReceiveFragment.TYPE ? R.string.coupon_tab_unreceive : R.string.coupon_tab_unuse);
		return convertView;
	}
}
