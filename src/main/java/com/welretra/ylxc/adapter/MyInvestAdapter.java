/*
 * Feeds a list of investment records held as a JSON array, inflating one row layout per record and
 * filling its text fields from the record's keys.
 */
package com.welretra.ylxc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretra.ylxc.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投资记录列表：每行一条记录（名称、金额、时间、状态）
 */
public class MyInvestAdapter extends BaseAdapter {

	private JSONArray mJsonArray;
	private LayoutInflater mInflater;

	public MyInvestAdapter(JSONArray jsonArray, Context context) {
		mJsonArray = jsonArray;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the array without telling the list, so notifyDataSetChanged must be called
	 * afterwards for the rows to change.
	 */
	public void setJsonData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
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
			// A row view is inflated only the first time, and reused views are refilled in full
			// below.
			convertView = mInflater.inflate(R.layout.item_myinvest, parent, false);
		}
		// Missing keys come back from optString as empty text. The amount takes its money-unit
		// prefix from the row view's own context, e.g. an amount of "500" shows as that unit
		// followed by 500.
		JSONObject json = mJsonArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tv_invest_name)).setText(json.optString("investName"));
		((TextView) convertView.findViewById(R.id.tv_invest_amount)).setText(
				convertView.getContext().getString(R.string.common_money_unit) + json.optString("amount"));
		((TextView) convertView.findViewById(R.id.tv_invest_time)).setText(json.optString("investTime"));
		((TextView) convertView.findViewById(R.id.tv_invest_status)).setText(json.optString("statusName"));
		return convertView;
	}
}
