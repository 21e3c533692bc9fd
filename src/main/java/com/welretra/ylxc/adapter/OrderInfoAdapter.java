/*
 * Binds order products from a JSON array to list rows and routes every row button's click to the
 * order activity, which reads the product back from the button's tag. addJsonArray swaps the whole
 * array and refreshes the list in one step.
 */
package com.welretra.ylxc.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.ActOrderInfo2;
import com.welretra.ylxc.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情的商品行：图片、名称、价格、数量、规格（空时隐藏），以及申请退货、评价、晒单按钮；
 * 按钮带着该商品的 JSON，点击交给 ActOrderInfo2。
 */
public class OrderInfoAdapter extends BaseAdapter {

	/**
	 * These are the row buttons that each get the product as their tag and the activity as their
	 * click listener.
	 */
	private static final int[] BUTTONS = { R.id.cancel_btn, R.id.appraise_btn, R.id.sun_btn };

	private final ActOrderInfo2 mActivity;
	private final LayoutInflater inflater;
	/**
	 * Starts as an empty array so that getCount is 0 before any data arrives.
	 */
	private JSONArray mItems = new JSONArray();

	public OrderInfoAdapter(ActOrderInfo2 activity) {
		this.mActivity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	/** Shows the given products in place of the ones shown before. */
	public void addJsonArray(JSONArray jsonArray) {
		mItems = jsonArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		return mItems.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_info_item, parent, false);
		}
		JSONObject item = mItems.optJSONObject(position);
		// The image loads through the shared loader held on BaseActivity, using the product's
		// 300x300 image url.
		BaseActivity.mImageLoader.displayImage(item.optString("productImage_300_300"), (ImageView) convertView.findViewById(R.id.http_image));
		((TextView) convertView.findViewById(R.id.title)).setText(item.optString("product"));
		((TextView) convertView.findViewById(R.id.price)).setText("¥" + item.optString("productPrice"));
		((TextView) convertView.findViewById(R.id.count)).setText("x" + item.optString("quantity"));
		TextView specs = (TextView) convertView.findViewById(R.id.specs);
		specs.setText(item.optString("specs"));
		// Visibility is set on every bind, so a recycled row that hid the specs shows them again
		// when the next product has some.
		specs.setVisibility(TextUtils.isEmpty(item.optString("specs")) ? View.GONE : View.VISIBLE);
		for (int id : BUTTONS) {
			View button = convertView.findViewById(id);
			// The tag is rewritten on each bind, so a reused row's buttons carry the product now
			// shown and not the one shown before.
			button.setTag(item);
			button.setOnClickListener(mActivity);
		}
		return convertView;
	}
}
