/*
 * Lists refund orders from a fastjson array. Each row shows the product image, title and order
 * status name, and tapping it opens ActOrderInfo2 with that row's orderNo. The count is 0 until
 * addJsonArray supplies data, which replaces the reference without notifying. remove deletes an
 * entry and notifies. Images go through the static loader taken from BaseActivity.
 */
package com.welretra.ylxc.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.ActOrderInfo2;
import com.welretra.ylxc.activity.BaseActivity;
import com.welretra.ylxc.activity.BaseFragment;
import com.welretra.ylxc.util.FontUtil;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class RefundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private JSONArray mItems;
	private Context mContext;

	public RefundAdapter(BaseFragment fra) {
		this.mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		// 初始化图片工具
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Returns null on any failure, such as no array yet or a position out of range.
	 */
	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = mItems.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Requires the array to be set and pos to be in range. It notifies so the list redraws without
	 * the removed row.
	 */
	public void remove(int pos) {
		mItems.remove(pos);
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray jsonArray) {
		mItems = jsonArray;
	}

	/**
	 * The row object most recently bound. It is reassigned at the start of every getView and used
	 * only within that call.
	 */
	JSONObject item;

	// 创建View方法
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Any exception during binding is swallowed. If it occurs before the inflate, the
			// passed convertView is returned unchanged.
			item = (JSONObject) mItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_refund_item, null);

				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.tv_finish = (TextView) convertView.findViewById(R.id.tv_finish);
				// Fonts are set once, when the row is created, because recycled rows keep their
				// typeface.
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_finish, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				final String url = item.getString("productImage_300_300");
				String status=item.getString("orderStatusName");
				holder.tv_finish.setText(status);
				CharSequence title = item.getString("product");
				final String orderNo = item.getString("orderNo");
				holder.mTitle.setText(title);
				// 加载图片
				mImageLoader.displayImage(url, holder.mHttpImage);
				// The listener is reset on every bind so a recycled row opens the order it now
				// shows. orderNo is captured as final for the click.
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
		TextView tv_finish;

	}
}
