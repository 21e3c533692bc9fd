/*
 * Shows a pull-to-refresh list with an image slider as its header, filled by three background
 * requests for banner, broadcast and goods lists, plus an AddProductsTask request sent with one
 * product id. Each request is an AsyncTask that posts its reply to mHandler. The handler dismisses
 * the loading dialog, ends the pull refresh and routes the reply by its what code to a refresh
 * method. Those methods parse the reply's Data array, cache it in SharedPreferences, and hand it
 * to the adapter or rebuild the slider. Row buttons and item clicks index into the shared goods
 * array, and a successful add sets flage to 1 on the matching item so its button switches from
 * adding to sharing.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.ylxc.R;
import com.welretra.ylxc.adapter.RecommendAdapter;
import com.welretra.ylxc.dialog.ChangePriceDialog;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.onekeyshare.MySharePlatformView;
import com.welretra.ylxc.onekeyshare.OnekeyShare;
import com.welretra.ylxc.task.AddProductsTask;
import com.welretra.ylxc.task.GainAdvertisementListTask;
import com.welretra.ylxc.task.GainRemindMsgTipTask;
import com.welretra.ylxc.task.TodayRecommedV4Task;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RecommendFragment extends BaseFragment implements 
		AdapterView.OnItemClickListener{
	
	private static final String TAG = "RecommendFragment";
	
	private PullToRefreshListView mPullView;
	private ListView 			  mListView;
	private RecommendAdapter 	  mAdapter;
	
	// Each list starts empty so the adapter has non-null arrays before any reply arrives. The
	// refresh methods replace these references with newly parsed arrays.
	private JSONArray mJsonArrayBanner = new JSONArray();
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	private JSONArray mJsonArrayBroadcast = new JSONArray();
	private GainRemindMsgTipTask gainRemindMsgTipTask = null;
	private JSONArray mJsonArrayRecommend = new JSONArray();
	private JSONArray mJsonArrayGoods = new JSONArray();
	private TodayRecommedV4Task todayRecommedV4Task = null;
	
	// Id of the product most recently sent with AddProductsTask, which refreshGoodsList looks for
	// when the reply arrives. Zero means none, and refreshGoodsList does nothing unless the id is
	// positive.
	private int mProductID = 0;
	private AddProductsTask addProductsTask = null;
	
	private SliderLayout mSliderLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_common_list2, null);
		mContext = getActivity();
		// initView must run before initData, because the replies reach mPullView, mAdapter and
		// mSliderLayout, and initView creates them.
		initView(view);
		initData();
		initEvent();
		return view;
	}
	
	private void initData() {
		runGainAdvertisementListTask();
		runTodayRecommedV4Task();
		runGainRemindMsgTipTask();
	}
	
	// Starts the request only when none is in flight (a task that ended without a reply, a
	// timeout, counts as none), so repeated pulls do not issue duplicate requests.
	private void runGainAdvertisementListTask() {
		if(gainAdvertisementListTask == null || gainAdvertisementListTask.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog.showProgressDialog(mContext);
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext, mHandler);
			gainAdvertisementListTask.execute("");
		}
	}
	
	// Handles messages on the main thread. Every message, whatever its code, first dismisses the
	// loading dialog and ends the pull animation. Code 0 shows a timeout toast. The other listed
	// codes stop the matching task and pass msg.obj to its refresh method. Any exception thrown
	// while handling is logged and also shows the timeout toast.
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				mPullView.onRefreshComplete();
				switch(msg.what){
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 232:
					// Stopping clears the task field, so the next pull can start a new request.
					stopGainAdvertisementListTask();
					refreshBanners(msg.obj);
					break;
				case 296:
					stopGainRemindMsgTipTask();
					refreshBroadcast(msg.obj);
					break;
				case 103:
					stopTodayRecommedV4Task();
					refreshGoods(msg.obj);
					break;
				case 124:
					stopAddProductsTask();
					refreshAddProducts(msg.obj);
					break;
				}
			} catch(Exception e){
				Log.e(TAG, e.toString());
				showToast(R.string.common_network_timeout);
			}
		}	
	};
	
	// The goods list is updated locally only when handleHttpResult2 accepts the reply; the goods
	// are not fetched again.
	protected void refreshAddProducts(Object obj) {
		boolean flag = handleHttpResult2(obj, false, true);
		if(flag) {
			refreshGoodsList();
		}
	}

	// Copies the goods into a new array and sets flage to 1 on each item whose id equals
	// mProductID. Example: with mProductID 42 and goods ids 7 and 42, the second item gets flage
	// 1, the adapter gets the new array and ShopFragment.setNeedRefreshMyGoods is called. If no id
	// matches, nothing is replaced or called.
	private void refreshGoodsList() {
		JSONArray jsonArray = new JSONArray();
		boolean isFind = false;
		if(mProductID > 0) {
			try {
				for(int i=0; i<mJsonArrayGoods.length(); i++) {
					JSONObject jo = mJsonArrayGoods.getJSONObject(i);
					int id = jo.getInt("id");
					if(id == mProductID) {
						isFind = true;
						jo.remove("flage");
						jo.put("flage", 1);
					}			
					jsonArray.put(jo);
				}
				if(isFind) {
					mJsonArrayGoods = jsonArray;
					mAdapter.setJsonArrayGoods(mJsonArrayGoods);
			        mAdapter.notifyDataSetChanged();
			        ShopFragment.setNeedRefreshMyGoods();
				}
			} catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// Replaces the broadcast list with the reply's Data array and caches its JSON text. The new
	// array must be passed to the adapter, which otherwise keeps the array it was built with. A
	// reply without Data is logged and the old list stays.
	protected void refreshBroadcast(Object obj) {
		boolean flag = handleHttpResult2(obj, true, false);
		if(flag) {
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				mJsonArrayBroadcast = jsonObject.getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext).putStringValue("today_recomend_broadcast", mJsonArrayBroadcast.toString());
				mAdapter.setJsonArrayBroadcast(mJsonArrayBroadcast);
		        mAdapter.notifyDataSetChanged();
			} catch(JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// Same flow as refreshBroadcast, for the goods array that row clicks and buttons index into.
	protected void refreshGoods(Object obj) {
		boolean flag = handleHttpResult2(obj, true, false);
		if(flag) {
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				mJsonArrayGoods = jsonObject.getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext).putStringValue("today_recomend_good", mJsonArrayGoods.toString());
				mAdapter.setJsonArrayGoods(mJsonArrayGoods);
		        mAdapter.notifyDataSetChanged();
			} catch(JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// Cancels the task and drops the reference, so the run method's null check lets a new request
	// start.
	private void stopGainAdvertisementListTask() {
		if(gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
	}
	
	// Uses the same in-flight guard as the banner request. A new task is created each time because
	// an AsyncTask instance can execute only once.
	private void runTodayRecommedV4Task() {
		if(todayRecommedV4Task == null || todayRecommedV4Task.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog.showProgressDialog(mContext);
			todayRecommedV4Task = new TodayRecommedV4Task(mContext, mHandler);
			todayRecommedV4Task.execute("");
		}
	}
	
	private void stopTodayRecommedV4Task() {
		if(todayRecommedV4Task != null) {
			todayRecommedV4Task.cancel(true);
			todayRecommedV4Task = null;
		}
	}
	
	private void runGainRemindMsgTipTask() {
		if(gainRemindMsgTipTask == null || gainRemindMsgTipTask.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog.showProgressDialog(mContext);
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, mHandler);
			gainRemindMsgTipTask.execute("");
		}
	}
	
	private void stopGainRemindMsgTipTask() {
		if(gainRemindMsgTipTask != null) {
			gainRemindMsgTipTask.cancel(true);
			gainRemindMsgTipTask = null;
		}
	}

	/** Stores the banner list and rebuilds the slider from it. */
	protected void refreshBanners(Object obj) {
		boolean flag = handleHttpResult2(obj, true, false);
		if(flag) {
			try {
				JSONObject jsonObject = new JSONObject(obj.toString());
				mJsonArrayBanner = jsonObject.getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext).putStringValue("today_recomend_advertisement", mJsonArrayBanner.toString());
				// Also records, in epoch milliseconds, when the banners were last fetched.
				SharedPreferencesUtil.getInstance(mContext).putLongValue("today_recomend_time", System.currentTimeMillis());

				initSliderValues(mJsonArrayBanner);
			} catch(JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	// Clears the slider first so repeated refreshes do not stack slides, then adds one slide per
	// banner from activityImage and activityName. A missing key throws, which ends the loop and
	// keeps the slides added so far.
	private void initSliderValues(JSONArray jsonArray) {
		mSliderLayout.removeAllSliders();
		try {
			for (int i=0; i<jsonArray.length(); i++) {
				// json is final so that each slide's click listener keeps its own banner.
				final JSONObject json = (JSONObject) jsonArray.get(i);
				DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
				String imgUrl = json.getString("activityImage");
				String name = json.getString("activityName");
				Log.e("sliderLayout", "imgUrl：" + imgUrl);
				Log.e("sliderLayout", "name：" + name);
				defaultSliderView.description(name)
				.image(imgUrl)
				.setScaleType(BaseSliderView.ScaleType.Fit)
				.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					
					@Override
					public void onSliderClick(BaseSliderView slider) {
						try{   
							// Type 0 opens WebActivity with activityUrl, 1 opens
							// SalesBestSingleActivity and 3 opens GoodsDetailActivity with
							// productID. Type 2 and any other value do nothing. A missing key is
							// caught and logged.
							String type = json.getString("secondType");//获取类型
							if (type.equals("0")) {    //活动
								Intent strategyIntent = new Intent(mContext, WebActivity.class);
								strategyIntent.putExtra("title",mContext.getString(R.string.app_name));
								strategyIntent.putExtra("url", json.getString("activityUrl"));
				
								mContext.startActivity(strategyIntent);
								((Activity)(mContext)).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							} else if (type.equals("1")) {     //pz团
								Intent intent = new Intent(mContext, SalesBestSingleActivity.class); 
								intent.putExtra("hot_view", json.getString("productID"));
								intent.putExtra("isHotSale", "2");
								intent.putExtra("activityName", json.getString("activityName"));
								intent.putExtra("coverImage", json.getString("coverImage"));
								intent.putExtra("ORDERSTYLE_ID", "2");
								startActivity(intent);
								((Activity)(mContext)).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							} else if (type.equals("2")) {//本地团
								
							} else if (type.equals("3")) {    //普通商品
								Intent intent = new Intent(mContext, GoodsDetailActivity.class); 
								intent.putExtra("id", json.getString("productID"));
								startActivity(intent);
								((Activity)(mContext)).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
						} catch (Exception e){
							Log.e(TAG, e.toString());
						}
					}
				});
				mSliderLayout.addSlider(defaultSliderView);
			}
		} catch(JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	// Hides the top bar and allows refresh only by pulling down from the start. Adds the slider as
	// a list header, so item-click positions count that header.
	private void initView(View view) {
		getView(view, R.id.view_top).setVisibility(View.GONE);
		mPullView = getView(view, R.id.mPullView);
		mPullView.setEmptyView(getView(view, R.id.empty_view));
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mPullView.getRefreshableView();
		mAdapter = new RecommendAdapter(this, mJsonArrayBroadcast, mJsonArrayRecommend, mJsonArrayGoods);
		mPullView.setAdapter(mAdapter);
		
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sliderLayout = mInflater.inflate(R.layout.slid_layout, null);
		initSliderView(sliderLayout);
		mListView.addHeaderView(sliderLayout);
	}
	
	// Configures the slider only once, when mSliderLayout is null. onDestroyView clears the field,
	// so a recreated view configures its own slider. Slides change every 4000 ms.
	private void initSliderView(View view) {
		if(mSliderLayout == null) {
			mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
			mSliderLayout.setDuration(4000);
		}
	}

	private void initEvent() {
		// A pull re-runs all three list requests; any that is still in flight is skipped.
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainAdvertisementListTask();
				runTodayRecommedV4Task();
				runGainRemindMsgTipTask();
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tv_operate:
			upOrDownGoods(v);
			break;

		default:
			break;
		}
	}

	// Reads the row index stored in the view's tag under getJsonKey0. If the item's flage is not 1
	// it adds the item, otherwise it opens a share panel for it. A missing flage or a bad index
	// throws JSONException, which is logged.
	public void upOrDownGoods(View v) {
		try {
			int index = (Integer)v.getTag(R.string.getJsonKey0);
			JSONObject jo = mJsonArrayGoods.getJSONObject(index);
			int isshelves = jo.getInt("flage"); 
			if(isshelves != 1){ // not on the shelf yet: add it
				addProduct(jo);
			} else {// already on the shelf: share it
				// Each share field tries several key spellings in order and takes the first one
				// present. If none is present the field stays empty.
				String shareUrl = "";
				
				if(jo.has("PreviewUrl")) {
					shareUrl = jo.getString("PreviewUrl"); 
				} else if(jo.has("previewUrl")) {
					shareUrl = jo.getString("previewUrl"); 
				} else if(jo.has("url")) {
					shareUrl = jo.getString("url"); 
				} else if(jo.has("Url")) {
					shareUrl = jo.getString("Url"); 
				} 
				MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {					
					@Override
					public void onClick(int itembtn) {
					}		
				};
				
				String productName = "";
				if(jo.has("productName")) {
					productName = jo.getString("productName"); 
				} else if(jo.has("ProductName")) {
					productName = jo.getString("ProductName"); 
				} else if(jo.has("title")) {
					productName = jo.getString("title"); 
				}
				String img = "";
				if(jo.has("productImage_300_300")) {
					img = jo.getString("productImage_300_300"); 
				} else if(jo.has("Image_300_300")) {
					img = jo.getString("Image_300_300"); 
				} else if(jo.has("img_x")) {
					img = jo.getString("img_x"); 
				} 	
				// The title is the stored storeName, then a fixed string, then the product name.
				String title = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName") + mContext.getString(R.string.myshop_goods_share_title)+productName;
				OnekeyShare oks = setShareParam(
						title, "", img, 
						shareUrl, shareDialogOnClickListener, 
						true, "", "", "", "", "");
				oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
				setShareFrameBtnVisibility(oks, false, false, false, false);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	// Stores the id before starting the task, because refreshGoodsList matches the reply against
	// mProductID.
	private void addProduct(JSONObject jo) {
		try {
			mProductID = jo.getInt("id");
			runAddProductsTask();
		} catch(JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	// Sends mProductID as the request's only parameter. While an earlier add is in flight, a new
	// click starts no request.
	private void runAddProductsTask() {
		if(addProductsTask == null || addProductsTask.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, mHandler);
			addProductsTask.execute(String.valueOf(mProductID));
		}
	}
	
	private void stopAddProductsTask() {
		if(addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	// Cancels and clears all four tasks.
	private void stopAllTask() {
		stopAddProductsTask();
		stopGainAdvertisementListTask();
		stopGainRemindMsgTipTask();
		stopTodayRecommedV4Task();
	}

	// Shows a price dialog for the given goods item; its give-up button cancels the dialog.
	private void openChangePriceDialog(JSONObject jo){
		 final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		 mdialog.setGiveupOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		mdialog.cancel();
		 	}
		 });
		 mdialog.show();
	}
	
	// Clears the slider reference and stops all tasks when the view goes away, so a recreated view
	// starts fresh.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		mSliderLayout = null;
		stopAllTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "position==" + position);
		// Positions 0 to 3 do nothing. Position 4 maps to goods index 0, 5 maps to 1, and so on,
		// and the item's id is passed on as a string.
		if(position >= 4){
			try {
				goToGoodsDetail(mJsonArrayGoods.getJSONObject(position-4).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
