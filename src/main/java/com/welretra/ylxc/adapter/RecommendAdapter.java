/*
 * Feeds a list with three kinds of rows built from three JSON arrays. Row 0 is an auto-advancing
 * broadcast pager, row 1 is a grid of recommended entries, and each later row shows one goods
 * object. Each row kind stores its holder under its own tag key, so a recycled view of another
 * kind is re-inflated rather than cast. Binding row 0 rebuilds the page views in mMsgs and sets a
 * fresh ScrollMsgAdapter on the pager. It then posts to mHandler, which refreshes that adapter and
 * starts a 4-second advance chain.
 */
package com.welretra.ylxc.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.BaseFragment;
import com.welretra.ylxc.ui.widget.DirectionalViewPager;
import com.welretra.ylxc.util.UILApplication;
import com.welretra.ylxc.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak", "ClickableViewAccessibility" })
public class RecommendAdapter extends BaseAdapter{
	// Page views for the broadcast pager. They are rebuilt by getMessgeList on each bind of row 0
	// and passed to each new ScrollMsgAdapter.
	private List<View> mMsgs = new ArrayList<View>();
	private BaseFragment mFragment;
	private LayoutInflater mInflater;
    private static final int MSG_ANIMATION = 0;
    private static final int MSG_GETDATA_SUCCEED = 1;
    // Target page index for the auto-advance. Each tick adds one, and nothing shown resets it when
    // the pages are rebuilt.
    private int mIndex = 0;
    // Set true by startAnimation and checked by every tick; no shown code sets it back to false.
    private boolean isAnimation = false;
    // The adapter most recently set on the pager; MSG_GETDATA_SUCCEED refreshes this one.
    private ScrollMsgAdapter mAdapter;
    // Milliseconds between pager advances, and also the wait before the first advance.
    private static final int ANIMATION_DELAY = 4000;
    private static final String TAG = "RecommendAdapter";
    private JSONArray mJsonArrayBroadcast;
    private JSONArray mJsonArrayRecommend;
    private JSONArray mJsonArrayGoods;
	// Holder of the broadcast row bound last. The handler reads its pager, so ticks act on
	// whichever row 0 view was bound most recently.
	private BroadcastView itemMessageView = null;
	// The three setters only swap the array reference and do not notify, so visible rows change on
	// their next getView. getMessgeList appends a sample entry to the broadcast array when it is
	// empty.
	public void setJsonArrayBroadcast (JSONArray json){
		this.mJsonArrayBroadcast = json;
	}
	public void setJsonArrayRecommend (JSONArray json){
		this.mJsonArrayRecommend = json;
	}
	public void setJsonArrayGoods (JSONArray json){
		this.mJsonArrayGoods = json;
	}
	
	// The goods array must be non-null before the list first asks for its count, because getCount
	// reads its length directly.
	public RecommendAdapter(BaseFragment fra,JSONArray mJsonArrayBroadcast,JSONArray mJsonArrayRecommend,JSONArray mJsonArrayGoods) {
		super();
		this.mJsonArrayBroadcast = mJsonArrayBroadcast;
		this.mJsonArrayRecommend = mJsonArrayRecommend;
		this.mJsonArrayGoods = mJsonArrayGoods;
		this.mFragment = fra;
		this.mInflater = LayoutInflater.from(fra.getActivity());
	}
	
	@Override
	public int getCount() {
		// Two fixed rows come before the goods rows. For example, 5 goods give 7 rows, and
		// position 2 maps to goods index 0.
		return mJsonArrayGoods.length()+2;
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
		// Each row kind passes its own string resource id as the tag key. getTag(key) is therefore
		// null on a view built for another kind, and that forces a fresh inflate.
		return position == 0 ? addBroadcastView(convertView,R.string.getViewKey0) : (position == 1 ? addRecommedView(convertView,R.string.getViewKey1) : addGoodsView(convertView,position,R.string.getViewKey2));
	}

	// Binds goods object position-2 into a holder-backed row. A missing key throws JSONException,
	// which is logged. Fields set before the failure keep the new values, and later fields keep
	// what the recycled view held.
	private View addGoodsView(View convertView, int position, int key) {
		GoodsView itemView = null;
		if (convertView == null || convertView.getTag(key) == null) {
			itemView = new GoodsView();
			convertView = mInflater.inflate(R.layout.item_goods, null);
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
			itemView.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
			convertView.setTag(key, itemView);
		} else {
			itemView = (GoodsView) convertView.getTag(key);
		}
		try {
			JSONObject json = mJsonArrayGoods.getJSONObject(position-2);
			String productImage = json.getString("productImage_300_300");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage,itemView.iv_pic,options);
			itemView.tv_name.setText(json.getString("productName"));
			// Price is the money-unit string followed by the formatted productPrice. The rebate is
			// formatted into the agency_profit template.
			itemView.tv_price.setText(mFragment.getResources().getString(R.string.common_money_unit)+ZteUtil.getUnitMoney(json.getString("productPrice")));
			itemView.tv_rebate.setText(mFragment.getResources().getString(R.string.agency_profit, ZteUtil.getUnitMoney(json.getString("rebates"))));
			// A flage of 1 shows the share label and icon, and any other value shows the on-shelve
			// pair. Both branches set text and drawable, so a recycled row never keeps the other
			// state.
			if (json.getInt("flage") == 1) {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.ic_share);
				itemView.tv_operate.setText(R.string.common_share);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			}else {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.on_shelve);
				itemView.tv_operate.setText(R.string.agency_on_shelve);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			}
			// The goods index is stored on the button so the fragment, the shared click listener,
			// can tell which product was tapped.
			itemView.tv_operate.setTag(R.string.getJsonKey0, position-2);
			itemView.tv_operate.setOnClickListener(mFragment);
		} catch (JSONException  e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	// A new RecommendItemAdapter is set on every bind, so the grid always reflects the current
	// recommend array reference.
	private View addRecommedView(View convertView, int key) {
		RecommedView itemView = null;
		if (convertView == null || convertView.getTag(key) == null) {
			convertView = mInflater.inflate(R.layout.common_gridview, null);
			itemView = new RecommedView();
			itemView.gridview = (GridView) convertView.findViewById(R.id.gridview);
			convertView.setTag(key, itemView);
		} else {
			itemView = (RecommedView) convertView.getTag(key);
		}
		itemView.gridview.setAdapter(new RecommendItemAdapter(mFragment,mJsonArrayRecommend));
		return convertView;
	}

	// Reuses the tagged holder or inflates a new pager. The touch listener returns true, consuming
	// every touch so the user cannot swipe; pages move only through mHandler.
	private View addBroadcastView(View convertView, int key) {
		if (convertView != null && convertView.getTag(key) != null) {
			itemMessageView = (BroadcastView) convertView.getTag(key);
		} else {
			convertView = mInflater.inflate(R.layout.view_scroll_broadcast, null);
			itemMessageView = new BroadcastView();
			itemMessageView.directviewPager = (DirectionalViewPager)convertView.findViewById(R.id.viewpager);
			itemMessageView.directviewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			convertView.setTag(key, itemMessageView);
		}
		
		// The pages must be built before the adapter wraps mMsgs. The MSG_GETDATA_SUCCEED that
		// getMessgeList posts is handled later, after this adapter is already on the pager.
		getMessgeList();
		mAdapter = new ScrollMsgAdapter(mMsgs);
		itemMessageView.directviewPager.setAdapter(mAdapter);
		return convertView;
	}

    @SuppressWarnings("deprecation")
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANIMATION:
                // A tick advances only while animation is on and the pager has a window token.
                // Otherwise the message is dropped and no further tick is queued.
                if (isAnimation && itemMessageView.directviewPager.getWindowToken() != null) {
                    mIndex++;
                    itemMessageView.directviewPager.setCurrentItem(mIndex);
                    // Re-posting keeps the chain going every ANIMATION_DELAY ms (4 s) while
                    // isAnimation stays true and the pager is in a window; once the fragment's view
                    // is gone the chain ends, and the next bind of row 0 starts it again.
                    mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DELAY);
                }
                break;
            case MSG_GETDATA_SUCCEED:
                // Refreshes the pager adapter for the rebuilt pages, then makes sure the tick
                // chain is running.
                mAdapter.notifyDataSetChanged();
                startAnimation();
                break;
            }
        }
    };
    
	// Holder for a goods row, stored under that row kind's tag key.
	private static class GoodsView {
		ImageView iv_pic ;
		TextView tv_name ;
		TextView tv_price ;
		TextView tv_rebate ;
		TextView tv_operate ;
	}
	private static class RecommedView {
		GridView gridview;
	}
    private static class BroadcastView {
		DirectionalViewPager directviewPager;
	}
    // Posts the first tick only if none is queued, so repeated binds of row 0 do not start
    // parallel chains. With no pages nothing is posted, though isAnimation is still set.
    private void startAnimation(){
    	isAnimation = true;
        if (!mHandler.hasMessages(MSG_ANIMATION)) {
        	if (mMsgs.size() > 0) {
        		mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DELAY);
			}
        }
    }
    
    // Page count depends on the array length. An empty array gets a sample entry appended and is
    // then handled as length 1. Length 1 gives three identical pages, length 2 gives four, and 3
    // or more give one page per entry.
    public void getMessgeList(){
    	mMsgs.clear();
    	try {
    		// JSON数组为空的场合, 模拟数据
    		if (mJsonArrayBroadcast.length() == 0) { 
    			JSONObject json = new JSONObject();
    			json.put("storeLogo", "http://img5.imgtn.bdimg.com/it/u=3893801894,2536435231&fm=11&gp=0.jpg");
    			json.put("storeName", "Sample Store");
    			json.put("tipTile", "有新增订单BV2016091645679");
    			mJsonArrayBroadcast.put(json);
			}
    		// JSON数组为1的场合, 模拟数据
			if (mJsonArrayBroadcast.length() == 1) {
				for (int i = 0; i < 3; i++) {
					View wishView = mInflater.inflate(R.layout.item_scroll_broadcast, null);
		        	TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
		        	ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
		        	TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
		        	String storeLogo = mJsonArrayBroadcast.getJSONObject(0).getString("storeLogo");
		        	// 判断Logo地址
		        	if (storeLogo.equals("")) {
						iv_message.setVisibility(View.GONE);
					}else{
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(storeLogo,iv_message,options);
					}
		        	tv_message_store_name.setText(mJsonArrayBroadcast.getJSONObject(0).getString("storeName"));
		        	mMessageView.setText(mJsonArrayBroadcast.getJSONObject(0).getString("tipTile"));
		        	mMsgs.add(wishView);
				}
				// JSON数组为2的场合, 模拟数据 
			}else if (mJsonArrayBroadcast.length() == 2) {
				for (int i = 0; i < 4; i++) {
					View wishView = mInflater.inflate(R.layout.item_scroll_broadcast, null);
					TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
			        // i%2 picks entries 0, 1, 0, 1 for i from 0 to 3.
			        mMessageView.setText(mJsonArrayBroadcast.getJSONObject(i%2).getString("tipTile"));
			        ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
			        TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
			        tv_message_store_name.setText(mJsonArrayBroadcast.getJSONObject(i%2).getString("storeName"));
			        String storeLogo = mJsonArrayBroadcast.getJSONObject(i%2).getString("storeLogo");
			        // 判断Logo地址
			        if (storeLogo.equals("")) {
			        	iv_message.setVisibility(View.GONE);
					}else{
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(storeLogo,iv_message,options);
					}
			        mMsgs.add(wishView);
				}
			}else {
				for (int i = 0; i < mJsonArrayBroadcast.length(); i++) {
					View wishView = mInflater.inflate(R.layout.item_scroll_broadcast, null);
		        	TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
		        	mMessageView.setText(mJsonArrayBroadcast.getJSONObject(i).getString("tipTile"));
		        	ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
		        	TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
		        	tv_message_store_name.setText(mJsonArrayBroadcast.getJSONObject(i).getString("storeName"));
		        	String storeLogo = mJsonArrayBroadcast.getJSONObject(i).getString("storeLogo");
		        	// 判断Logo地址
		        	if (storeLogo.equals("")) {
						iv_message.setVisibility(View.GONE);
					}else{
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(storeLogo,iv_message,options);
					}
		        	mMsgs.add(wishView);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}
        // Sent outside the try, so the refresh and the animation start happen even after a parse
        // failure.
        mHandler.sendEmptyMessage(MSG_GETDATA_SUCCEED);
    }

}
