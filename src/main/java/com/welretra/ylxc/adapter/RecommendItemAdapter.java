/*
 * Grid adapter whose cell count follows the given JSON array, but every cell binds the same fixed
 * title, description and image; the array's contents are never read. Holders are kept with the
 * plain view tag, and only a cell's right divider varies, by position parity.
 */
package com.welretra.ylxc.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.BaseFragment;
import com.welretra.ylxc.util.UILApplication;

import org.json.JSONArray;

@SuppressLint({ "InflateParams" })
public class RecommendItemAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private BaseFragment mFragment;
	private JSONArray mJsonArray;
	
	// The array must be non-null, because getCount reads its length directly.
	public RecommendItemAdapter(BaseFragment fra, JSONArray jsonArray) {
		super();
		this.mFragment = fra;
		this.mInflater = LayoutInflater.from(fra.getActivity());
		this.mJsonArray = jsonArray;
	}
	
	// Swaps the array without notifying; the caller must refresh the grid itself.
	public void setData(JSONArray jsonArray) {
		this.mJsonArray = jsonArray;
	}
	
	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// The holder is created only on first inflation, and recycled cells reuse it through
		// getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recommed, null);
			itemView = new ItemView();
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.line_right = convertView.findViewById(R.id.line_right);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.tv_title.setText("限时抢购");
		itemView.tv_desc.setText("抢购时间   05:37:30");
		String imgUrl = "http://img1.imgtn.bdimg.com/it/u=359072352,577267423&fm=11&gp=0.jpg";
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgUrl,itemView.iv_pic,options);
		// Positions 0, 2 and 4 hide the right divider, while 1, 3 and 5 show it. Both branches set
		// visibility so a recycled cell does not keep its old state.
		if (position % 2 == 0) {
			itemView.line_right.setVisibility(View.INVISIBLE);
		}else{
			itemView.line_right.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_title ;
		TextView tv_desc ;
		ImageView iv_pic ;
		View line_right ;
	}

}
