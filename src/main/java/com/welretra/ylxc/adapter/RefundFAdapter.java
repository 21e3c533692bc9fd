/*
 * Lists orders from an org.json array, one row each with order number, title, image, price,
 * quantity and optional specs. Tapping a row opens ActOrderInfo2 with its orderNo. The count is 0
 * until addJsonArray sets the array, which replaces the reference without notifying. Images use
 * the static loader from BaseActivity, and the constructor needs only a Context.
 */
package com.welretra.ylxc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.ActOrderInfo2;
import com.welretra.ylxc.activity.BaseActivity;
import com.welretra.ylxc.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RefundFAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private JSONArray mItems;
	private Context mContext;

	public RefundFAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// 初始化图片工具
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers needing the row data must read their own array.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Swaps the array without notifying; the caller must refresh the list.
	public void addJsonArray(JSONArray jsonArray) {
		mItems = jsonArray;
	}

	// The row object most recently bound. It is reassigned on every getView and used only inside
	// that call.
	JSONObject item;

	// 创建View方法
	public View getView(int position, View convertView, ViewGroup parent) {
		// An out-of-range position throws. The exception is swallowed, and the view is returned
		// as far as it was bound. A missing field binds as empty.
		try {
			item = (JSONObject) mItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);

				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				holder.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);
				// The tip is made visible once at creation and never hidden afterwards, so every
				// row shows it. Fonts are also set only here, since recycled rows keep them.
				holder.tv_tip.setVisibility(View.VISIBLE);
				FontUtil.setFont(holder.tv_orderno, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_tip, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				final String url = item.optString("productImage_300_300");
				CharSequence title = item.optString("product");
				final String orderNo = item.optString("orderNo");
				// The order-number line is a fixed prefix plus orderNo, and the click handler
				// reuses the same value.
				holder.tv_orderno.setText("订单号：" + item.optString("orderNo"));
				holder.mTitle.setText(title);
				// 加载图片
				mImageLoader.displayImage(url, holder.mHttpImage);
				// Price and quantity are shown as raw strings after their fixed labels, with no
				// number formatting.
				holder.mPrice.setText("价格：" + item.optString("productPrice"));
				holder.mCount.setText("数量：" + item.optString("quantity"));
				// isNull is true both for a missing key and for JSON null. Neither case reaches
				// getString, so the row never shows the text null.
				String specsStr = item.isNull("specs") ? "" : item.getString("specs");
				// Missing, null or empty specs hide the line. The VISIBLE branch restores it on a
				// recycled view that had hidden it.
				if (TextUtils.isEmpty(specsStr)) {
					holder.mSpecs.setVisibility(View.GONE);
				} else {
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specsStr);
				}
				// Reset on every bind so a recycled row opens the order it now displays.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

			}
		} catch (Exception e1) {
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_tip;
		TextView tv_orderno;
	}
}
