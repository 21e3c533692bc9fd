/*
 * Drives a list screen for the user's own store. Row 0 is a header with store details, level
 * badges, an unread count, action buttons and four sort radio buttons. Each later row shows two
 * products from productJsonArray side by side, or a placeholder that offers to add goods when the
 * array is empty. Sort buttons and drop-menu choices set the shared sort, page and sequence fields
 * and then call getProductListTask. Its GetStoreProductListTask reports back through
 * MyshopHandler, which swaps in the new array and calls notifyDataSetChanged. The sign-in and
 * delete tasks follow the same pattern, and each task field stays non-null while its task runs.
 */
package com.welretra.ylxc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.activity.AddNewGoodsActivity;
import com.welretra.ylxc.activity.EditShopActivity2;
import com.welretra.ylxc.activity.GoodsDetailActivity;
import com.welretra.ylxc.activity.GroupBuyActivity;
import com.welretra.ylxc.activity.HomeFragment;
import com.welretra.ylxc.activity.MainActivity;
import com.welretra.ylxc.activity.MessageActivity;
import com.welretra.ylxc.activity.ShopLevelActivity;
import com.welretra.ylxc.activity.WalletFragment;
import com.welretra.ylxc.activity.WebActivity;
import com.welretra.ylxc.dialog.ChangePriceDialog;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.dialog.SignInDialog;
import com.welretra.ylxc.onekeyshare.MySharePlatformView;
import com.welretra.ylxc.onekeyshare.OnekeyShare;
import com.welretra.ylxc.task.AddStoreSignTask;
import com.welretra.ylxc.task.DeleteProductAsyncTask;
import com.welretra.ylxc.task.GetStoreProductListTask;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.FontUtil;
import com.welretra.ylxc.util.GoodsFilterDropMenu;
import com.welretra.ylxc.util.GoodsTypeFilterDropMenu;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.util.UILApplication;
import com.welretra.ylxc.util.WeiApplication;
import com.welretra.ylxc.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter {
	/**
	 * Per-column toggle state used by the getXxxList methods. The State flag flips on every call,
	 * and LastState keeps its value from before the flip. Another column's call sets this column's
	 * Swift flag, so the next call here restores LastState first. For example, price starting
	 * false gives ascending and State becomes true; a rebate call sets clickPriceSwift; the next
	 * price call restores false and gives ascending again.
	 */
	private int priceCurrSequence = 1; 
	private int rebateCurrSequence = 0;
	private int timeCurrSequence = 0;
	private int salenumCurrSequence = 0;
	private boolean clickPriceState=false;
	private boolean clickRebateState=false;
	private boolean clickTimeState=false;
	private boolean clickSaleNumState=false;
	private boolean clickPriceSwift=false;
	private boolean clickRebateSwift=false;
	private boolean clickTimeSwift=false;
	private boolean clickSaleNumSwift=false;
	private boolean clickPriceLastState=false;
	private boolean clickRebateLastState=false;
	private boolean clickTimeLastState=false;
	private boolean clickSaleNumLastState=false;
	/**
	 * Sort code sent as the first list parameter. The radio buttons use 6, 2, 7 and 8, the default
	 * listing uses 1 and a category pick uses 9.
	 */
	public   int sort=1;
	/**
	 * Every path that loads in this class resets this to 1 before loading.
	 */
	private int page=1;
	/**
	 * Non-null while a list load runs. getProductListTask starts nothing new until MyshopHandler
	 * or stopAllTask sets it back to null.
	 */
	private GetStoreProductListTask getStoreProductListTask=null;
	/**
	 * Only read here, so its null value goes out as the keyword parameter of every load.
	 */
	private String keyword=null;
	private MyshopHandler mHandler=new MyshopHandler();
	private Context mContext=null;
	/**
	 * Row count computed by getCount, including the header row.
	 */
	private int mCount=0;
	private JSONArray  productJsonArray =new JSONArray();
	private ShopGoodNullView mShopGoodNullView=null;
	JSONObject myShopJsonObject = new JSONObject();
	MyClickListener clickListener = new MyClickListener();
	private AddStoreSignTask mAddStoreSignTask=null;
	private int shopLevel = 1;
	private int saleAmount = 0;
	private DeleteProductAsyncTask deleteProductAsyncTask=null;
	/**
	 * Array index of the product picked for deletion. onDelete reads it, and onDeleteProduct reads
	 * it again to drop that entry, so it must not change while the delete task runs.
	 */
	private int pop_index=0;
	private static final String TAG="MyShopListAdapter";
	JSONObject mNotReadJsonObject=null;
	private String shopName=null;
	private String shopLogo=null;
	private String shopUrl=null;
	private int shopId=0;
	/**
	 * Holder of the header row, set when getView draws position 0. The sort arrows and popup
	 * placement dereference it, so they need the header to have been bound first.
	 */
	MyShopView myShopView=null;
	private boolean isSigned = false;
	/**
	 * Radio button id of the active sort column. initViewMyShop replaces it with the radio group's
	 * checked id on each header bind.
	 */
	private int  currSelected =R.id.tv_myshop_price;
	/**
	 * JSON of the category last chosen in the type menu. It is handed to GoodsTypeFilterDropMenu,
	 * and the non-category loads in the constructor's handler clear it.
	 */
	private JSONObject lastMyShopTypeMenu = null;
	/**
	 * Label of the last chosen filter entry, passed to each new GoodsFilterDropMenu. Being static,
	 * it carries over between adapter instances.
	 */
	private static String lastSelectLeftMenu = null;
	/**
	 * ASCENDING (1) and DESCENDING (0) are sent as the last list parameter and pick the up or down
	 * arrow icon.
	 */
	private final int ASCENDING=1;
	public static boolean isNeedRefreshMyShop=false;
	/**
	 * When true, getProductListTask forces sequence to ASCENDING before every load.
	 */
	public static boolean isNeedRefreshMyGoods=false;
	private final int DESCENDING=0;
	private int sequence =DESCENDING;
	public GoodsFilterDropMenu pwGoodCtgLeftMenu;
	/**
	 * Read from the "orgtype" preference once in the constructor. A value of 1 shows the agency
	 * controls in the header and red two-line product names.
	 */
	private int orgType ;
	private SharedPreferencesUtil sharedPreferencesHelper;
	/**
	 * Category popup that showCategory toggles; it is null while closed.
	 */
	public PopupWindow typeGoodMenu = null;
	Handler handler;
	/**
	 * Nulls the field after dismissing, so the next header-filter click builds a fresh menu
	 * instead of toggling a closed one.
	 */
	public void dismissGoodsFilterDropMenu() {
		if (pwGoodCtgLeftMenu != null) {
			pwGoodCtgLeftMenu.dismiss();
			pwGoodCtgLeftMenu=null;
		}
	}
	public JSONArray getProductJsonArray() {
		return productJsonArray;
	}
	public void setProductJsonArray(JSONArray jsonarray) {
		productJsonArray = jsonarray;
	}
	public JSONObject getMyShopJsonObject() {
		return myShopJsonObject;
	}
	public void setMyShopJsonObject(JSONObject jsonob) {
		myShopJsonObject = jsonob;
	}
	public void setNotReadJsonObject(JSONObject jsonob){
		mNotReadJsonObject=jsonob;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that runs this constructor, so the
	 * adapter must be built on a looper thread such as the UI thread. The fields set after the
	 * handler are read only when messages arrive.
	 */
	public ShopListAdapter(Context context,JSONObject jsonob,JSONObject notReadJsonOb,JSONArray ja) {
		super();
		// handles the choices made in the goods filter drop menus
		handler = new Handler() {
			private final int TYPE_MYSHOP_CATEGORY = 1;
			private final int TYPE_PREFERENCE_CATEGORY = 2;

			@Override
			public void handleMessage(Message msg) {
				// Message codes from the drop menus map straight to reloads. Each reload sets sort
				// and page itself and goes through getProductListTask.
				switch (msg.what) {
				case 88:
					getMyshopList();
					break;
				case 89:
					getMySalesList();
					break;
				case 90:
					getRebatesList();
					break;
				case 93:
					getAddtimeList();
					break;
				case 94:
					getPriceList();
					break;
				// Category pick: msg.obj carries JSON text with an "Id" that becomes the category
				// parameter under sort 9. Only arg1 equal to TYPE_MYSHOP_CATEGORY loads anything.
				// If parsing fails, the timeout toast shows and every task is cancelled.
				case 108:
					if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
						dismissGoodsFilterDropMenu();
					}
					page = 1;
					sort = 9;
					if (msg.arg1 == TYPE_MYSHOP_CATEGORY) {
						lastSelectLeftMenu = mContext.getString(R.string.myshop_type);
						try {
							lastMyShopTypeMenu = new JSONObject(msg.obj.toString());
							getProductListTask(lastMyShopTypeMenu.getString("Id"));
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
							stopAllTask();
						}
					}
					break;
				// Toggles the category popup and records the category label for the next left
				// menu.
				case 111:
					showCategory(TYPE_MYSHOP_CATEGORY);
					lastSelectLeftMenu = mContext.getString(R.string.myshop_type);
					break;
				default:
					break;
				}
			}

			// A second call closes an open popup. Otherwise it builds a GoodsTypeFilterDropMenu
			// from the "today_recomend_type" preference and shows it only while the left filter
			// menu is open, just right of that menu. For example, a header at (0, 300) with height
			// 80 and a left menu 200 wide gives x = 190 and y = 385.
			private void showCategory(int type) {
				try {
					if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
						typeGoodMenu.dismiss();
						typeGoodMenu = null;
					} else {
						String list = sharedPreferencesHelper.getStringValue("today_recomend_type");
						Log.i(TAG, "list:" + list);
						if (type == TYPE_MYSHOP_CATEGORY) {
							typeGoodMenu = new GoodsTypeFilterDropMenu(mContext, handler, lastMyShopTypeMenu, list);
							if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
								// show next to the open filter menu, below the header filter bar
								int[] location = new int[2];
								myShopView.ll_header_filter.getLocationOnScreen(location);
								int x = location[0] + pwGoodCtgLeftMenu.getWidth() - 10;
								int y = location[1] + 5 + myShopView.ll_header_filter.getHeight();
								typeGoodMenu.showAtLocation(myShopView.ll_header_filter, Gravity.NO_GRAVITY, x, y);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Same toggle scheme as getTimeList but mirrored: the first call gives ASCENDING, the
			// next DESCENDING. It also clears the category and sends a null category id under sort
			// 6.
			private void getAddtimeList() {
				if (clickTimeSwift) {
					clickTimeState = clickTimeLastState;
				}
				clickTimeLastState = clickTimeState;
				if (!clickTimeState) {
					timeCurrSequence = ASCENDING;
					clickTimeState = true;
				} else {
					timeCurrSequence = DESCENDING;
					clickTimeState = false;
				}
				sequence = timeCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickTimeSwift = false;
				sort = 6;
				page = 1;
				lastSelectLeftMenu = mContext.getString(R.string.myshop_addtime);
				lastMyShopTypeMenu = null;
				getProductListTask(null);
			}

			// Mirrors getRebateList: the first call gives ASCENDING. Unlike that method, it also
			// sets clickTimeSwift, records the rebates label and clears the category.
			private void getRebatesList() {
				if (clickRebateSwift) {
					clickRebateState = clickRebateLastState;
				}
				clickRebateLastState = clickRebateState;
				if (!clickRebateState) {
					rebateCurrSequence = ASCENDING;
					clickRebateState = true;
				} else {
					rebateCurrSequence = DESCENDING;
					clickRebateState = false;
				}
				sequence = rebateCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = false;
				clickSaleNumSwift = true;
				clickTimeSwift = true;
				sort = 8;
				page = 1;
				lastSelectLeftMenu = mContext.getString(R.string.myshop_rebates);
				lastMyShopTypeMenu = null;
				getProductListTask(null);
			}

			// Leaves sequence at whatever the last sort set, so the default listing keeps the
			// previous direction.
			private void getMyshopList() {
				sort = 1;
				page = 1;
				lastSelectLeftMenu = mContext.getString(R.string.myshop_default);
				lastMyShopTypeMenu = null;
				getProductListTask(null);
			}
		};
		mContext=context;
		myShopJsonObject=jsonob;
		mNotReadJsonObject=notReadJsonOb;
		productJsonArray=ja;
		sharedPreferencesHelper = SharedPreferencesUtil.getInstance(context);
		// Read once, so a later change to the preference is seen only by a newly built adapter.
		orgType = sharedPreferencesHelper.getIntegerValue("orgtype");
	}
	/**
	 * Returns one header row plus ceil(n / 2) product rows, or header plus placeholder when n is
	 * 0. For example, 5 products give 5/2 + 2 = 4 rows, the last holding one product, and 4
	 * products give 4/2 + 1 = 3.
	 */
	@Override
	public int getCount() {
		int nums=productJsonArray.length();
		// 0,1 for header view and null view
		if(nums>0){
			if(nums%2>0){
				mCount=nums/2+2;
			}else{
				mCount=nums/2+1;
			}
		}else{
			mCount=2;
		}
		return mCount;
	}

	/**
	 * Rows fetch their own data by position, so getItem and getItemId return fixed values.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * No view types are declared, so a recycled convertView may come from a different kind of row.
	 * The ItemTag check in the init methods decides whether to reuse it or inflate a new one. Row
	 * 3 binds products 4 and 5.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position==0){
			convertView = initViewMyShop(convertView);
		}
		else{
			if (productJsonArray.length() > 0) {
				int id = position - 1;//去掉了头部部后，正好实现了两两绘制
				id = id * 2;
				convertView = addViewShopGood(convertView, id);
			}
			else if (position == 1 && productJsonArray.length() == 0) {
				convertView = initShopGoodNullView(convertView);
			} 
		}
		return convertView;
	}

	/**
	 * Always inflates a new view and sets no ItemTag. If that view is later recycled,
	 * isTypeCorrect rejects it and a proper view is inflated. The add button opens
	 * AddNewGoodsActivity.
	 */
	private View initShopGoodNullView(View convertView) {
		View vv= LayoutInflater.from(mContext).inflate(R.layout.view_shop_good_null, null);  
		   Log.i("NullView", vv==null?"true":"false");
		mShopGoodNullView=new ShopGoodNullView();
		mShopGoodNullView.ll_null_add=(LinearLayout)vv.findViewById(R.id.ll_null_add);
		mShopGoodNullView.ll_null=(LinearLayout)vv.findViewById(R.id.ll_null_good);
		mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
		mShopGoodNullView.ll_null.setVisibility(View.GONE);
		String addinfo=mContext.getString(R.string.myshop_add_info);
		mShopGoodNullView.tv_add_info=(TextView)vv.findViewById(R.id.tv_add_info);
		mShopGoodNullView.tv_add_info.setText(addinfo);
		mShopGoodNullView.btn_add_product =(Button)vv.findViewById(R.id.btn_add_product);
		mShopGoodNullView.btn_add_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentadd = new Intent(mContext,
						AddNewGoodsActivity.class);
				mContext.startActivity(intentadd);
			}
		});
		return vv;
	}

	// 如果convertView不为空，取得多级缓冲里面的View
	private View initViewMyShop(View convertView) {
		// A recycled header keeps its holder, so only data, check state and listeners are bound
		// again below.
		if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_MyShop)) {
			ItemTag tag = (ItemTag) convertView.getTag();
			myShopView = (MyShopView) tag.itemView;
		}
		else{
			myShopView=new MyShopView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_myshop_header, null);
			generateMyshopMember(convertView,myShopView);
			ItemTag tag=new ItemTag();
			tag.type=ItemType.TYPE_MyShop;
			tag.itemView=myShopView;
			convertView.setTag(tag);
		}
		// The order matters: the checked id is read before restoreSortSelected uses it, and
		// myShopView must be set before any of these steps, since they all read it.
		currSelected =myShopView.rg_filtergoods.getCheckedRadioButtonId();
		setData(myShopView);
		setNotReadData(myShopView);
		restoreSortSelected(myShopView);
		initMyShopHeadListener(myShopView);
		return convertView;
	}

	/**
	 * Re-checks the button matching currSelected and redraws its arrow from the current sequence.
	 * An id outside the four sort buttons changes neither.
	 */
	private void restoreSortSelected(MyShopView myshopview) {
		switch(currSelected){
		case R.id.rb_latest:
			myShopView.tv_latest.setChecked(true);
			break;
		case R.id.rb_sale:
			myshopview.tv_sale.setChecked(true);
			break;
		case R.id.rb_price:
			myshopview.tv_price.setChecked(true);
			break;
		case R.id.rb_rebate:
			myshopview.tv_rebate.setChecked(true);
			break;
		}
		setButtonLeftImage(currSelected);
	}
	/**
	 * Shows the "Data" count unless it is empty or "0". If the key is missing, the JSONException
	 * is only logged and the badge keeps its previous visibility.
	 */
	private void setNotReadData(MyShopView myShopView){
		try {
			if (mNotReadJsonObject!=null&&mNotReadJsonObject.length()!=0) {
				String mNotReadCount =mNotReadJsonObject.getString("Data");
				if (!TextUtils.isEmpty(mNotReadCount)&&!mNotReadCount.equals("0")) {
					myShopView.tv_not_read.setVisibility(View.VISIBLE);
					myShopView.tv_not_read.setText(mNotReadCount);
				} else {
					myShopView.tv_not_read.setVisibility(View.INVISIBLE);
				}
			}else{
				myShopView.tv_not_read.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			Log.e(TAG,  e.toString());
		}
	}
	/**
	 * Binds the header from myShopJsonObject in key order. A missing key throws, and every later
	 * step is skipped; for example, a missing "levelNo" leaves the level badges, sale amount and
	 * background untouched. The background URL is also stored under the "mystorebg" preference on
	 * each bind.
	 */
	private void setData(MyShopView myShopView) {
		try {
			shopName=myShopJsonObject.getString("storeName");
			shopLogo=myShopJsonObject.getString("storeLogo");
			shopUrl=myShopJsonObject.getString("storeUrl");
			shopId=myShopJsonObject.getInt("id");
			String defaultStoreBgImg = myShopJsonObject.getString("defaultStoreBgImg");
			SharedPreferencesUtil.getInstance(mContext).putStringValue("mystorebg", defaultStoreBgImg);
			myShopView.shopname.setText(shopName);

			if(orgType==1){
				myShopView.tv_agencyname.setVisibility(View.VISIBLE);
				myShopView.tv_agencyname.setText(sharedPreferencesHelper.getStringValue("orgname"));
				myShopView.tv_sign.setVisibility(View.VISIBLE);
				myShopView.tv_add_goods.setVisibility(View.VISIBLE);
				myShopView.tv_shop_share.setVisibility(View.VISIBLE);
				myShopView.tv_shopmethod.setVisibility(View.VISIBLE);
			}else{
				myShopView.tv_agencyname.setVisibility(View.INVISIBLE);
				myShopView.tv_sign.setVisibility(View.GONE);
				myShopView.tv_add_goods.setVisibility(View.GONE);
				myShopView.tv_shop_share.setVisibility(View.GONE);
				myShopView.tv_shopmethod.setVisibility(View.GONE);
			}
			// Once a sign-in succeeds, the tip shows and the sign row stops taking clicks, so a
			// second sign-in cannot be started here.
			if(isSigned){
				myShopView.iv_signed_tip.setVisibility(View.VISIBLE);
				myShopView.ll_sign.setClickable(false);
			}else{
				myShopView.iv_signed_tip.setVisibility(View.INVISIBLE);
				myShopView.ll_sign.setClickable(true);
			}

			DisplayImageOptions options = UILApplication.setMyShopCustomOptions(180);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(shopLogo, myShopView.logo,options);
			myShopView.logo.setOnClickListener(clickListener);
			// The preview image carries the store URL in its tag, while the click handler reads
			// the shopUrl field instead.
			myShopView.iv_previewShop.setTag(shopUrl);
			myShopView.iv_previewShop.setOnClickListener(clickListener);

			shopLevel = myShopJsonObject.getInt("levelNo");

			// Only the badge matching the level gets its icon and becomes clickable; the others
			// keep their layout state. Levels outside 1 to 6 change nothing.
			switch(shopLevel) {
			case 1://普通
				myShopView.iv_home.setBackgroundResource(R.drawable.ic_level_shop);
				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_shop);
				myShopView.iv_home.setClickable(true);
				break;
			case 2://铜牌
				myShopView.iv_copper.setBackgroundResource(R.drawable.ic_level_copper);
				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_copper);
				myShopView.iv_copper.setClickable(true);
				break;
			case 3://银牌
				myShopView.iv_silver.setBackgroundResource(R.drawable.ic_level_silver);

				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_silver);
				myShopView.iv_silver.setClickable(true);
				break;
			case 4://金牌
				myShopView.iv_gold.setBackgroundResource(R.drawable.ic_level_gold);

				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_gold);
				myShopView.iv_gold.setClickable(true);
				break;
			case 5://钻石
				myShopView.iv_diamond.setBackgroundResource(R.drawable.ic_level_diamond);

				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_diamond);
				myShopView.iv_diamond.setClickable(true);
				break;
			case 6://皇冠
				myShopView.ib_mylevel.setBackgroundResource(R.drawable.ic_level_crown);
				myShopView.iv_imperial_crown.setBackgroundResource(R.drawable.ic_level_crown);
				myShopView.iv_imperial_crown.setClickable(true);
				break;
			}

			saleAmount = myShopJsonObject.getInt("saleAmount");

			// With an empty background URL, the image view keeps whatever it showed before, the
			// layout default on a fresh header.
			if(!TextUtils.isEmpty(defaultStoreBgImg)){
				DisplayImageOptions options2 = setCustomOptions();
				imageLoader.displayImage(defaultStoreBgImg, myShopView.iv_myshop_bg,options2);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		} 

	}

	/**
	 * Shows bg_shop_default while loading and on failure, and caches in memory and on disk.
	 * RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
	 */
	private DisplayImageOptions setCustomOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_shop_default) 
		.showImageOnFail(R.drawable.bg_shop_default) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return  options;
	}

	/**
	 * Runs once per inflated header to find its views and set fonts. The task frame is hidden for
	 * agency accounts, a choice made at inflation time that recycled headers do not revisit.
	 */
	private void generateMyshopMember(View convertView,MyShopView myShopView) {
		myShopView.fl_myshop_top =(FrameLayout) convertView.findViewById(R.id.fl_myshop_top);
		myShopView.iv_myshop_bg = (ImageView) convertView.findViewById(R.id.iv_myshop_bg);
		myShopView.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
		myShopView.tv_agencyname =(TextView) convertView.findViewById(R.id.tv_agencyname);
		FontUtil.setFont(myShopView.shopname, mContext, "fonts/xiyuan.ttf");
		myShopView.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
		FontUtil.setFont(myShopView.tv_not_read, mContext, "fonts/xiyuan.ttf");
		myShopView.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		myShopView.iv_home =(ImageButton)convertView.findViewById(R.id.iv_shop_home);
		myShopView.iv_copper=(ImageButton)convertView.findViewById(R.id.iv_shop_copper);
		myShopView.iv_silver=(ImageButton)convertView.findViewById(R.id.iv_shop_silver);
		myShopView.iv_diamond=(ImageButton)convertView.findViewById(R.id.iv_shop_diamond);
		myShopView.iv_gold=(ImageButton)convertView.findViewById(R.id.iv_shop_gold);
		myShopView.iv_imperial_crown=(ImageButton)convertView.findViewById(R.id.iv_shop_imperial_crown);
		myShopView.iv_previewShop=(ImageView)convertView.findViewById(R.id.iv_preview_shop);
		myShopView.fl_private_message =(FrameLayout)convertView.findViewById(R.id.fl_private_message);
		myShopView.fl_task =(FrameLayout)convertView.findViewById(R.id.fl_task);
		myShopView.fl_editshop =(FrameLayout)convertView.findViewById(R.id.fl_editshop);
		myShopView.ll_addgoods =(LinearLayout)convertView.findViewById(R.id.ll_addgoods);
		myShopView.ll_sign =(LinearLayout)convertView.findViewById(R.id.ll_sign);
		myShopView.ll_header_filter =(LinearLayout)convertView.findViewById(R.id.ll_header_filter);
		if (WeiApplication.getInstance().isAgency()) {
			myShopView.fl_task.setVisibility(View.GONE);
		}else{
			myShopView.fl_task.setVisibility(View.VISIBLE);
		}
		myShopView.ll_togethersale =(LinearLayout)convertView.findViewById(R.id.ll_togethersale);
		myShopView.ll_share =(LinearLayout)convertView.findViewById(R.id.ll_shop_share);
		myShopView.tv_price =(RadioButton)convertView.findViewById(R.id.rb_price);
		myShopView.tv_sale =(RadioButton)convertView.findViewById(R.id.rb_sale);
		myShopView.tv_rebate =(RadioButton)convertView.findViewById(R.id.rb_rebate);
		myShopView.tv_latest =(RadioButton)convertView.findViewById(R.id.rb_latest);
		myShopView.iv_signed_tip=(ImageView)convertView.findViewById(R.id.iv_signed_tip);
		myShopView.ib_mylevel=(ImageButton)convertView.findViewById(R.id.ib_mylevel);
		myShopView.tv_sign=(TextView) convertView.findViewById(R.id.tv_sign);
		myShopView.tv_add_goods=(TextView) convertView.findViewById(R.id.tv_add_goods);
		myShopView.tv_shopmethod=(TextView) convertView.findViewById(R.id.tv_shopmethod);
		myShopView.tv_shop_share=(TextView) convertView.findViewById(R.id.tv_shop_share);
		myShopView.rg_filtergoods =(RadioGroup) convertView.findViewById(R.id.rg_filtergoods);
	}

	// 初始化监听事件
	private void initMyShopHeadListener(MyShopView myShopView) {
		// Every header control shares one MyClickListener, which dispatches on the view id.
		myShopView.fl_private_message.setOnClickListener(clickListener);
		myShopView.fl_task.setOnClickListener(clickListener);
		myShopView.fl_editshop.setOnClickListener(clickListener);
		myShopView.ll_addgoods.setOnClickListener(clickListener);
		myShopView.ll_sign.setOnClickListener(clickListener);
		myShopView.ll_togethersale.setOnClickListener(clickListener);
		myShopView.ll_share.setOnClickListener(clickListener);
		myShopView.iv_silver.setOnClickListener(clickListener);
		myShopView.iv_gold.setOnClickListener(clickListener);
		myShopView.iv_copper.setOnClickListener(clickListener);
		myShopView.iv_diamond.setOnClickListener(clickListener);
		myShopView.iv_imperial_crown.setOnClickListener(clickListener);
		myShopView.tv_price.setOnClickListener(clickListener);
		myShopView.tv_latest.setOnClickListener(clickListener);
		myShopView.tv_sale.setOnClickListener(clickListener);
		myShopView.tv_rebate.setOnClickListener(clickListener);
		myShopView.iv_home.setOnClickListener(clickListener);
		myShopView.ib_mylevel.setOnClickListener(clickListener);
		myShopView.ll_header_filter.setOnClickListener(clickListener);
	}

	/**
	 * position here is the array index of the row's left product, not the list position.
	 */
	private View addViewShopGood(View convertView, int position) {
		GoodItemView itemView = null;
		if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_Pro)) {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = (GoodItemView) tag.itemView;
		}
		else{
			itemView=new GoodItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myshop_goods, null);   		  
			generateItemViewMember(convertView,itemView);
			ItemTag tag=new ItemTag();
			tag.type=ItemType.TYPE_Pro;
			tag.itemView=itemView;
			convertView.setTag(tag);
		}
		setItemViewData(itemView,position);
		initItemViewListener(itemView,position);
		return convertView;
	}
	/**
	 * Binds product position on the left and position + 1 on the right when it exists; otherwise
	 * the right cell is hidden. The values read for id and levelNo only act as checks: a missing
	 * key throws, the catch logs it, and the remaining fields keep their recycled values. Image
	 * tags store the array index that the click handler reads.
	 */
	private void setItemViewData(GoodItemView itemView,int position) {
		try {
			JSONObject leftJson = productJsonArray.getJSONObject(position);

			leftJson.getString("id");
			String imgUrl = leftJson.getString("productImage");
			String price = leftJson.getString("productPrice");
			String rebate = leftJson.getString("rebates");
			String goodsname = leftJson.getString("productName");
			leftJson.getInt("levelNo");
			itemView.tv_left_goodsname.setText(goodsname);
			itemView.tv_left_price.setText("￥"+price);
			itemView.tv_left_rebate.setText("分红￥"+rebate);
			DisplayImageOptions options =UILApplication.setOptions(0);
			ImageLoader.getInstance().displayImage(imgUrl, itemView.img_left,options);
			itemView.img_left.setOnClickListener(clickListener);
			itemView.img_left.setTag(position);
			position++;
			if(position!=productJsonArray.length())
			{
				itemView.rl_right_goods.setVisibility(View.VISIBLE);
				JSONObject rightJson = productJsonArray.getJSONObject(position);
				String rightGoodsName=rightJson.getString("productName");
				rightJson.getString("id");
				String imgUrl2 = rightJson.getString("productImage");
				String price2 = rightJson.getString("productPrice");
				String rebate2 = rightJson.getString("rebates");
				rightJson.getInt("levelNo");
				itemView.tv_right_goodsname.setText(rightGoodsName);
				itemView.tv_right_price.setText("￥"+price2);
				itemView.tv_right_rebate.setText("分红￥"+rebate2);
				DisplayImageOptions options2 =UILApplication.setOptions(0);
				ImageLoader.getInstance().displayImage(imgUrl2, itemView.img_right,options2);
				itemView.img_right.setOnClickListener(clickListener);
				itemView.img_right.setTag(position);
			}else{
				itemView.rl_right_goods.setVisibility(View.INVISIBLE);
			}

			// orgType 1 gets red prices and two-line names on both sides; all others get black
			// prices.
			if(orgType == 1){
				itemView.tv_left_price.setTextColor(mContext.getResources().getColor(R.color.red));
				itemView.tv_right_price.setTextColor(mContext.getResources().getColor(R.color.red));
				itemView.tv_left_goodsname.setSingleLine(false);
				itemView.tv_left_goodsname.setLines(2);
				itemView.tv_right_goodsname.setSingleLine(false);
				itemView.tv_right_goodsname.setLines(2);
			}else{
				itemView.tv_left_price.setTextColor(mContext.getResources().getColor(R.color.black));
				itemView.tv_right_price.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			// Checked on every bind, so a change to the "hide_profit" preference shows on the next
			// redraw.
			SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
			if (config.getBooleanValue("hide_profit")) {
				itemView.tv_left_rebate.setVisibility(View.GONE);
				itemView.tv_right_rebate.setVisibility(View.GONE);
			} else {
				itemView.tv_left_rebate.setVisibility(View.VISIBLE);
				itemView.tv_right_rebate.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Maps levels 1 to 6 to display labels; any other value falls back to the level 1 label.
	 */
	private String getLevelName(int level){
		String name="普通";
		switch(level){
		case 1:
			name="普通";
			break;
		case 2:
			name="铜牌";	
			break;
		case 3:
			name="银牌";
			break;
		case 4:
			name="金牌";
			break;
		case 5:
			name="钻石";
			break;
		case 6:
			name="皇冠";
			break;
		}
		return name;
	}
	/**
	 * Tags the change-price and delete buttons with array indexes for MyClickListener. For
	 * example, with 5 products the row for index 4 increments to 5, which equals the length, so
	 * the right cell is hidden and its buttons keep their old tags.
	 */
	private void initItemViewListener(GoodItemView itemView,int position ) {
		itemView.ll_goods_left_changeprice.setTag(position);
		itemView.ll_goods_left_delete.setTag(position);
		itemView.ll_goods_left_changeprice.setOnClickListener(clickListener);
		itemView.ll_goods_left_delete.setOnClickListener(clickListener);
		position++;
		if(position==productJsonArray.length())
		{
			itemView.rl_right_goods.setVisibility(View.INVISIBLE);
		}else{
			itemView.ll_goods_right_changeprice.setTag(position);
			itemView.ll_goods_right_delete.setTag(position);
			itemView.ll_goods_right_changeprice.setOnClickListener(clickListener);
			itemView.ll_goods_right_delete.setOnClickListener(clickListener);
		}
	}
	/**
	 * Finds the views of a product row once per inflation and sets fonts on the labels and
	 * buttons.
	 */
	private void generateItemViewMember(View convertView,GoodItemView itemView) {
		itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
		itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
		itemView.tv_left_goodsname = (TextView) convertView .findViewById(R.id.tv_myshop_left_goodsname);
		FontUtil.setFont(itemView.tv_left_goodsname, mContext, "fonts/xiyuan.ttf");
		itemView.tv_right_goodsname = (TextView) convertView .findViewById(R.id.tv_myshop_right_goodsname);
		FontUtil.setFont(itemView.tv_right_goodsname, mContext, "fonts/xiyuan.ttf");
		itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
		FontUtil.setFont(itemView.tv_left_price, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
		FontUtil.setFont(itemView.tv_right_price, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_left_rebate = (TextView) convertView.findViewById(R.id.tv_left_rebate);
		FontUtil.setFont(itemView.tv_left_rebate, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_right_rebate = (TextView) convertView.findViewById(R.id.tv_right_rebate);
		FontUtil.setFont(itemView.tv_right_rebate, mContext, "fonts/zhunyuan.ttf");
		SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
		if (config.getBooleanValue("hide_profit")) {
			itemView.tv_left_rebate.setVisibility(View.GONE);
			itemView.tv_right_rebate.setVisibility(View.GONE);
		} else {
			itemView.tv_left_rebate.setVisibility(View.VISIBLE);
			itemView.tv_right_rebate.setVisibility(View.VISIBLE);
		}
		itemView.ll_goods_left_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_changeprice);
		itemView.ll_goods_right_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_changeprice);
		itemView.ll_goods_left_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_delete);
		itemView.ll_goods_right_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_delete);
		itemView.rl_left_goods=(RelativeLayout) convertView.findViewById(R.id.rl_left_goods);
		itemView.rl_right_goods=(RelativeLayout) convertView.findViewById(R.id.rl_right_goods);
		FontUtil.setFont(convertView.findViewById(R.id.tv_left_goods_delete), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(convertView.findViewById(R.id.tv_right_goods_delete), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(convertView.findViewById(R.id.tv_left_myshop_changeprice), mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(convertView.findViewById(R.id.tv_right_myshop_changeprice), mContext, "fonts/xiyuan.ttf");
	}

	// 检测viewholder中tag的种类是否正确
	private boolean isTypeCorrect(View convertView, int type) {
		// Returns false for a null or untagged view, such as the placeholder row. Any tag present
		// is cast to ItemTag.
		boolean result_type=false;
		if (convertView != null && convertView.getTag() != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			if (tag.type == type)
				result_type=true;
		}
		return result_type;
	}
	@SuppressLint("HandlerLeak")
	private  class  MyshopHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch(msg.what){
				// Code 0 shows the timeout toast and cancels every running task.
				case 0:
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;	

				// List result: closes the left menu and frees the task slot before parsing, so a
				// bad payload still allows the next load. The "Data" array replaces the products.
				case 78:
					dismissGoodsFilterDropMenu();
					getStoreProductListTask=null;
					
					if (msg.obj!=null) {
						JSONObject jsonObj=new JSONObject(msg.obj.toString());
						setProductJsonArray(jsonObj.getJSONArray("Data"));
						notifyDataSetChanged();
					}
					break;

				// Sign-in success: isSigned makes the next header bind show the tip and block the
				// sign row, and the wallet screen is flagged for refresh.
				case 246:
					WalletFragment.needRefresh=true;
					mAddStoreSignTask=null;
					isSigned = true;
					notifyDataSetChanged();
					JSONObject signSuccessJO=new JSONObject(msg.obj.toString());
					String succeedMsg=signSuccessJO.getString("Message");
					Toast.makeText(mContext, succeedMsg, Toast.LENGTH_LONG).show();
					break;
				case 247:
					mAddStoreSignTask=null;
					JSONObject signFailJO=new JSONObject(msg.obj.toString());
					String failureMsg=signFailJO.getString("Message");
					Toast.makeText(mContext, failureMsg, Toast.LENGTH_LONG).show();
					break;
				// Both delete result codes carry a JSON body handled by onDeleteProduct.
				case 40:
				case 170: 
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					onDeleteProduct(jsonObject);
					break;
				// Frees the list task slot without touching the shown data.
				case 80:
					getStoreProductListTask=null;
					break;
				}
			} catch (Exception e) {
				Log.e(TAG,e.toString());
			}
		}
	}
	/**
	 * Frees the delete slot first, then treats ResultCode "1000" as success. On success, it copies
	 * every entry except pop_index into a new array; for example, index 2 of [a, b, c, d] leaves
	 * [a, b, d]. The success toast casts mContext to MainActivity, so another context type throws
	 * and the handler only logs it.
	 */
	private void onDeleteProduct(JSONObject jsonObject) throws JSONException {
		deleteProductAsyncTask=null;
		if(jsonObject.getString("ResultCode").equals("1000")){
			((MainActivity) mContext).showToast(mContext.getResources().getString(
					R.string.layout_dialog_drop_success));
			JSONArray tmpJA = new JSONArray();
			for (int i = 0; i < productJsonArray.length(); i++) {
				if (i != pop_index) {
					tmpJA.put(productJsonArray.get(i));
				}
			}
			HomeFragment.setRefreshGoodsFromMyShop(true);
			productJsonArray=tmpJA;
			setProductJsonArray(productJsonArray);
			notifyDataSetChanged();
		}else{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.myshop_delete_product_fail), Toast.LENGTH_SHORT).show();
		}
	}
	public OnekeyShare setshareParam(String info,String text, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,boolean flag,String sid,String pid,String rebates,String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActivity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, mContext.getResources()
				.getString(R.string.app_name));
		oks.setTitle(info);
		oks.setTitleUrl( url);
		if(flag){
			oks.setText( mContext.getString(R.string.myshop_share_text));
		}else{
			oks.setText( text);
		}
		oks.setFlag(flag);
		if (img != null && !TextUtils.isEmpty(img)&& !img.endsWith(".gif")&& img.startsWith("http://")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);
		oks.setSite(mContext.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		if(pid!=null&&!pid.equals("")){
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;
	}

	/**
	 * Shares the store itself: the title wraps the store name in two string resources, the product
	 * id is empty, and all four sheet buttons stay visible. The dialog listener does nothing.
	 */
	public void onShareShop() {

		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			OnekeyShare oks=setshareParam(mContext.getString(R.string.MyShopActivity_welcome_start)+shopName+mContext.getString(R.string.MyShopActivity_welcome_end), "", 
					shopLogo, shopUrl,shareDialogOnClickListener,true, String.valueOf(shopId),"","","");
			oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks,false, false, false, false);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}

	}
	/**
	 * Also shows the sheet, so it must be the last step after every other setting.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,boolean isBtnPreHidden,boolean isBtnEditHidden,boolean isBtnDelHidden){
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}

	/**
	 * One instance serves the header and every product row, so the view id alone picks the action.
	 * Only JSONException is caught here.
	 */
	private  class  MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.iv_logo:

					Intent intent = new Intent(mContext,
							EditShopActivity2.class);
					mContext.startActivity(intent);
					break;

				case R.id.ll_shop_share:

					onShareShop();
					break;

				// The tag is the array index that setItemViewData stored on the image.
				case R.id.img_left:
				case R.id.img_right:
					int posi=(Integer) v.getTag();
					String id=productJsonArray.getJSONObject(posi).getString("id");
					Intent detailIntent=new Intent(mContext,GoodsDetailActivity.class);
					detailIntent.putExtra("id",id);
					mContext.startActivity(detailIntent);
					break;
				// The change-price buttons build a share sheet for the tagged product. The URL,
				// name and image each come from the first key present among several spellings, or
				// stay empty. The title is the "storeName" preference, a string resource and the
				// product name.
				case R.id.ll_goods_left_changeprice:
				case R.id.ll_goods_right_changeprice:
					int position = (Integer) v.getTag();
					JSONObject json = productJsonArray.getJSONObject(position);
					String  url = "";
					if(json.has("PreviewUrl")) {
						url = json.getString("PreviewUrl");
					} else if (json.has("previewUrl")) {
						url = json.getString("previewUrl");
					} else if (json.has("url")) {
						url = json.getString("url");
					} else if (json.has("Url")) {
						url = json.getString("Url");
					}
					MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener1 = new MySharePlatformView.ShareDialogOnClickListener() {
						@Override
						public void onClick(int itembtn) {
						}
					};
					String productName = "";
					if (json.has("productName")) {
						productName = json.getString("productName");
					} else if (json.has("ProductName")) {
						productName = json.getString("ProductName");
					} else if (json.has("title")) {
						productName = json.getString("title");
					}
					String img = "";
					if (json.has("productImage_300_300")) {
						img = json.getString("productImage_300_300");
					} else if (json.has("Image_300_300")) {
						img = json.getString("Image_300_300");
					} else if (json.has("img_x")) {
						img = json.getString("img_x");
					}
					String title = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName")
							+ mContext.getString(R.string.myshop_goods_share_title) + productName;
					OnekeyShare oks=setShareParam(title, "", img, url,shareDialogOnClickListener1,true,"","","","","");
					oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
					setShareFrameBtnVisibility(oks,false,false, false, false);


					break;
				// The delete button tag is parsed from text, and pop_index stays set until
				// onDeleteProduct reads it.
				case R.id.ll_goods_left_delete:
				case R.id.ll_goods_right_delete:

					pop_index = Integer.parseInt(v.getTag().toString());
					onDelete();
					break;
				case R.id.iv_preview_shop:
					Intent previewshopIntent=new Intent(mContext,WebActivity.class);
					previewshopIntent.putExtra("title", mContext.getString(R.string.preview_shop));
					previewshopIntent.putExtra("url", shopUrl);
					mContext.startActivity(previewshopIntent);
					break;
				case R.id.fl_private_message:
					mContext.startActivity(new Intent(mContext, MessageActivity.class));
					break;
				// All level badges open the same screen with the level and sale amount from the
				// last header bind.
				case R.id.iv_shop_home://普通商家
				case R.id.ib_mylevel:
				case R.id.iv_shop_copper:
				case R.id.iv_shop_silver:
				case R.id.iv_shop_gold: 
				case R.id.iv_shop_diamond:
				case R.id.iv_shop_imperial_crown:
					Intent shopLevelIntent = new Intent(mContext, ShopLevelActivity.class);							
					Bundle data =new Bundle();
					data.putInt("shopLevel", shopLevel);
					data.putInt("saleAmount", saleAmount);
					shopLevelIntent.putExtras(data);
					mContext.startActivity(shopLevelIntent);
					break;
				case R.id.fl_task:
					Intent intentbuy = new Intent(mContext,
							GroupBuyActivity.class);
					mContext.startActivity(intentbuy);
					break;
				case R.id.fl_editshop:
					Intent intentedit = new Intent(mContext,
							EditShopActivity2.class);
					mContext.startActivity(intentedit);
					break;
				// Guards the sign-in dialog against a store that has already signed in.
				case R.id.ll_sign:
					if(!isSigned){
						openSignDialog();
					}
					break;
				case R.id.ll_addgoods:
					Intent intentadd = new Intent(mContext,
							AddNewGoodsActivity.class);
					mContext.startActivity(intentadd);
					break;
					
					
				case R.id.ll_header_filter:
					showGoodsLeftCtgPopList(myShopView.ll_header_filter);
					break;
					
					
				case R.id.ll_togethersale:
					Intent strategyIntent = new Intent(mContext, WebActivity.class);
					strategyIntent.putExtra("title", mContext.getString(R.string.shop_method));
					String shopStrategyUrl = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeStrategyUrl");
					strategyIntent.putExtra("url", shopStrategyUrl);
					mContext.startActivity(strategyIntent);
					break;
				// Sort codes 6, 2, 7 and 8 go with the latest, sale, price and rebate buttons.
				case R.id.rb_latest:
					RadioButton latestButton =(RadioButton)v;
					refreshProductList(latestButton,6);
					break;
				case R.id.rb_sale:
					RadioButton saleButton=(RadioButton)v;
					refreshProductList(saleButton,2);
					break;
				case R.id.rb_price:
					RadioButton priceButton=(RadioButton)v;
					refreshProductList(priceButton,7);
					break;
				case R.id.rb_rebate:
					RadioButton rebateButton =(RadioButton) v;
					refreshProductList(rebateButton,8);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Toggles the left filter menu. A new menu is built on each open and posts its choices to
		 * the constructor's handler, dropped 5 px right of and below the header filter bar.
		 */
		private void showGoodsLeftCtgPopList(LinearLayout ll_header_filter) {
			if(pwGoodCtgLeftMenu!=null&&pwGoodCtgLeftMenu.isShowing()){
				pwGoodCtgLeftMenu.dismiss();
				pwGoodCtgLeftMenu=null;
			}else{
				pwGoodCtgLeftMenu = new GoodsFilterDropMenu(
						mContext, handler,lastSelectLeftMenu);
				pwGoodCtgLeftMenu.showAsDropDown(ll_header_filter,5,5);
			}
		}

		/**
		 * Order matters: changeSequenceAndSelectedBtn compares against the old currSelected before
		 * updating it. The load then sends the new sequence with category "0", and the arrow is
		 * redrawn from it.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint("HandlerLeak")
		public void refreshProductList(
				RadioButton v, int newSort) {
			sort=newSort;
			page=1;
			changeSequenceAndSelectedBtn(v);
			getProductListTask("0");
			setButtonLeftImage(v.getId());
		}
		/**
		 * Draws the down arrow for DESCENDING or the up arrow otherwise on the given button, then
		 * clears the other buttons.
		 */
		private void changeArrowPic(RadioButton rButton) {
			Drawable img =null;
			if (sequence == DESCENDING)
				img = mContext.getResources().getDrawable(
						R.drawable.arrow_down);
			else
				img = mContext.getResources().getDrawable(
						R.drawable.arrow_up);
			refreshOrderTab(rButton, img);
		}
		/**
		 * Tapping the active column flips the direction; tapping another starts it at DESCENDING.
		 * For example, with price descending, tapping price gives ascending and tapping sale then
		 * gives descending.
		 */
		private void changeSequenceAndSelectedBtn(
				RadioButton rButton) {
			if (rButton.getId() == currSelected) {
				if (sequence == DESCENDING) {
					sequence = ASCENDING;
				} else {
					sequence = DESCENDING;
				}
				Log.d(TAG, "change cur arrow");
			} else {
				sequence = DESCENDING;
				Log.d(TAG, "change other arrow");
			}
			currSelected = rButton.getId();
		}
		private void refreshOrderTab(RadioButton rButton,
				Drawable img) {
			img.setBounds(0, 0,
					ZteUtil.dip2px(mContext, 10), ZteUtil
					.dip2px(mContext, 10));
			rButton.setCompoundDrawablesWithIntrinsicBounds(null,
					null, img, null);
			// Every child of the radio group is cast to RadioButton, so the group must hold only
			// radio buttons.
			int childCount = myShopView.rg_filtergoods.getChildCount();
			for (int i = 0; i < childCount; i++) {
				RadioButton rbChild = (RadioButton) myShopView.rg_filtergoods
						.getChildAt(i);
				if (rbChild.getId() != rButton.getId()) {
					rbChild.setCompoundDrawables(null, null, null, null);
				}
			}
		}
		public OnekeyShare setShareParam(String title,String text, String img, String url,
				MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,boolean flag,String sid,String pid,String rebates,String integ, String type) {
			OnekeyShare oks = new OnekeyShare();
			oks.setMyShopActivity(mContext);
			oks.setShareDialogOnClickListener(shareDialogOnClickListener);
			oks.setNotification(R.drawable.ic_launcher, mContext.getResources()
					.getString(R.string.app_name));
			oks.setTitle(title);
			oks.setTitleUrl( url);
			if(flag){
				oks.setText( mContext.getString(R.string.myshop_share_text));
			}else{
				oks.setText( text);
			}
			oks.setFlag(flag);
			if (img != null && !TextUtils.isEmpty(img)&& !img.endsWith(".gif")) {
				oks.setImageUrl(img);
			} else {
				oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
			}
			oks.setUrl(url);
			oks.setSite(mContext.getResources().getString(R.string.app_name));
			oks.setSiteUrl(url);
			oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));
			oks.setProductId(pid);
			oks.setStoreId(sid);
			oks.setSilent(false);
			if(pid!=null&&!pid.equals("")){
				oks.setCaller("shareAppGoods");
			}
			oks.setShareType(type);
			oks.setRebate(rebates);
			oks.setIntegral(integ);
			return oks;
		}

		/**
		 * Shows the loading dialog only if none is showing, then deletes the product at pop_index
		 * by its "id". The result arrives in MyshopHandler under code 40 or 170.
		 */
		public void onDelete() {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, mHandler);
			}
			JSONObject productJson;
			try {
				productJson = productJsonArray.getJSONObject(pop_index);
				String id = productJson.getString("id");
				String[] p = { id };
				deleteProductAsyncTask = new DeleteProductAsyncTask(mContext, mHandler);
				deleteProductAsyncTask.execute(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts the sign task and shows the dialog at once, without waiting for the task's result
		 * message.
		 */
		private void openSignDialog() {
			runAddStoreSignTask();
			final SignInDialog mdialog = new SignInDialog(mContext);
			mdialog.setButtonOKListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.cancel();
				}
			});
			mdialog.show();

		}

		/**
		 * The null check keeps a second tap from starting another sign task while one runs.
		 */
		private void runAddStoreSignTask() {
			if (mAddStoreSignTask==null) {
				LoadingDialog.showProgressDialog(mContext,mHandler);
				mAddStoreSignTask=new AddStoreSignTask(mContext, mHandler);
				mAddStoreSignTask.execute(new String[0]);
			}
		}
		@SuppressWarnings("unused")
		private void openChangePriceDialog(JSONObject jo) {
			final ChangePriceDialog mdialog = new ChangePriceDialog(mContext,jo);
			mdialog.setGiveupOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.cancel();
				}
			});
			mdialog.show();
		}

	}

	/**
	 * Tag values that tell a recycled header row from a product row.
	 */
	private class ItemType {
		public  static final int TYPE_MyShop=0;
		public  static final int TYPE_Pro=1;
	}
	/**
	 * Stored as a view's tag: the row kind plus its holder object.
	 */
	private class ItemTag {
		int type;
		Object itemView;
	}
	/**
	 * View holder for one two-product row; the right-side fields belong to the odd-index product.
	 */
	private class GoodItemView {

		ImageView img_left;
		TextView tv_left_goodsname;
		TextView tv_left_price;
		TextView tv_left_rebate;
		LinearLayout ll_goods_left_changeprice;
		LinearLayout ll_goods_left_delete;
		ImageView img_right;
		LinearLayout ll_goods_right_changeprice;
		LinearLayout ll_goods_right_delete;
		TextView tv_right_goodsname;
		TextView tv_right_price;
		TextView tv_right_rebate;
		RelativeLayout rl_right_goods;
		RelativeLayout rl_left_goods;
	}

	/**
	 * View holder for the header row, filled by generateMyshopMember.
	 */
	public  static class MyShopView{
		ImageView logo;
		TextView shopname;
		TextView nickname;
		TextView tv_not_read,tv_agencyname;
		FrameLayout fl_private_message;
		FrameLayout fl_task;
		FrameLayout fl_editshop;
		LinearLayout ll_addgoods;
		LinearLayout ll_sign;
		LinearLayout ll_togethersale;
		LinearLayout ll_share;
		LinearLayout ll_header_filter;
		RadioButton tv_price;
		RadioButton tv_sale;
		RadioButton tv_rebate;
		RadioButton tv_latest;
		ImageView iv_signed_tip,iv_myshop_bg,iv_previewShop;
		ImageButton ib_mylevel;
		ImageButton iv_silver;
		ImageButton iv_copper;
		ImageButton iv_gold;
		ImageButton iv_diamond;
		ImageButton iv_home;
		ImageButton iv_imperial_crown;
		TextView tv_sign,tv_add_goods,tv_shopmethod,tv_shop_share;
		RadioGroup  rg_filtergoods;
		FrameLayout fl_myshop_top;
	}
	/**
	 * Views of the empty-store placeholder. A new instance is made on every bind.
	 */
	public static class ShopGoodNullView{
		LinearLayout ll_null_add,ll_null;
		TextView tv_add_info;
		Button btn_add_product;

	}

	/**
	 * Takes effect on the next header bind, so the caller must trigger a redraw.
	 */
	public void setSignedResult(boolean b) {
		this.isSigned = b;
	}
	/**
	 * Cancels each running task and nulls its field, so guarded starters can run again.
	 * cancel(true) may interrupt a running background thread.
	 */
	public void stopAllTask() {
		if (getStoreProductListTask!=null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask=null;
		}
		
		if(mAddStoreSignTask!=null){
			mAddStoreSignTask.cancel(true);
			mAddStoreSignTask=null;
		}
		
		if(deleteProductAsyncTask!=null){
			deleteProductAsyncTask.cancel(true);
			deleteProductAsyncTask=null;
		}
	}
	public int  getSort(){
		return sort;
	}
	/**
	 * Puts a 10 dp arrow, down for DESCENDING and up otherwise, on the button with the given id
	 * and clears the other three. Any other id changes nothing.
	 */
	private void setButtonLeftImage(int id) {
		Drawable img =null;
		if (sequence == DESCENDING)
			img = mContext.getResources().getDrawable(
					R.drawable.arrow_down);
		else
			img = mContext.getResources().getDrawable(
					R.drawable.arrow_up);
		img.setBounds(0, 0,
				ZteUtil.dip2px(mContext, 10), ZteUtil
				.dip2px(mContext, 10));
		switch(id){
		case R.id.rb_latest:
			myShopView.tv_latest.setCompoundDrawables(null, null, img, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null ,null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		case R.id.rb_sale:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null ,null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, img, null);
			break;
		case R.id.rb_price:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, img, null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		case R.id.rb_rebate:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null ,null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, img, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		}
	}

	/**
	 * Unlike price, the first call here gives DESCENDING. It sends sort 2 with category "0" but
	 * leaves lastMyShopTypeMenu unchanged.
	 */
	private void getMySalesList() {
		if(clickSaleNumSwift){
			clickSaleNumState=clickSaleNumLastState;
		}
		clickSaleNumLastState=clickSaleNumState;
		if(!clickSaleNumState){
			salenumCurrSequence=DESCENDING;
			clickSaleNumState=true;
		}else{
			salenumCurrSequence=ASCENDING;
			clickSaleNumState=false;
		}
		sequence=salenumCurrSequence;
		clickPriceSwift=true;
		clickRebateSwift=true;
		clickSaleNumSwift=false;
		clickTimeSwift=true;
		sort = 2;
		lastSelectLeftMenu =mContext.getString(R.string.myshop_sales);
		page=1;
		getProductListTask("0");
	}

	/**
	 * The first call gives DESCENDING under sort 8. It does not set clickTimeSwift or the menu
	 * label.
	 */
	private void getRebateList() {
		if(clickRebateSwift){
			clickRebateState=clickRebateLastState;
		}
		clickRebateLastState=clickRebateState;
		if(!clickRebateState){
			rebateCurrSequence=DESCENDING;
			clickRebateState=true;
		}else{
			rebateCurrSequence=ASCENDING;
			clickRebateState=false;
		}
		sequence=rebateCurrSequence;
		clickPriceSwift=true;
		clickRebateSwift=false;
		clickSaleNumSwift=true;
		sort=8;
		page=1;
		getProductListTask("0");
	}

	/**
	 * The first call gives ASCENDING under sort 7. It sets the Swift flag of every other column,
	 * so each of them restores its previous state on its next call.
	 */
	private void getPriceList() {
		if(clickPriceSwift){
			clickPriceState=clickPriceLastState;
		}
		clickPriceLastState=clickPriceState;
		if(!clickPriceState){
			priceCurrSequence=ASCENDING;
			clickPriceState=true;
		}else{
			priceCurrSequence=DESCENDING;
			clickPriceState=false;
		}
		sequence=priceCurrSequence;
		clickPriceSwift=false;
		clickRebateSwift=true;
		clickSaleNumSwift=true;
		clickTimeSwift=true;
		sort=7;
		lastSelectLeftMenu = mContext.getString(R.string.myshop_price);
		page=1;
		getProductListTask("0");
	}

	/**
	 * The first call gives DESCENDING under sort 6, the opposite of getAddtimeList.
	 */
	protected void getTimeList() {
		if(clickTimeSwift){
			clickTimeState=clickTimeLastState;
		}
		clickTimeLastState=clickTimeState;
		if(!clickTimeState){
			timeCurrSequence=DESCENDING;
			clickTimeState=true;
		}else{
			timeCurrSequence=ASCENDING;
			clickTimeState=false;
		}
		sequence=timeCurrSequence;
		clickPriceSwift=true;
		clickRebateSwift=true;
		clickTimeSwift=false;
		clickSaleNumSwift=true;
		sort=6;
		page=1;
		getProductListTask("0");
	}

	/**
	 * Runs only when no list load is in flight; otherwise the call is dropped without queueing.
	 * When isNeedRefreshMyGoods is true, the forced ASCENDING stays in sequence after the load.
	 */
	private void getProductListTask(String categoryid) {
		if(getStoreProductListTask==null){
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, mHandler);
			}
			if(isNeedRefreshMyGoods){
				sequence =ASCENDING;
			}
			String storeid= SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			// Parameter order is sort, store id, page, keyword, category id, direction; for
			// example, a price tap sends 7, the stored id, "1", null, "0", then "1" or "0".
			String[] par={String.valueOf(sort),storeid,String.valueOf(page),keyword,categoryid,String.valueOf(sequence)};
			for (int i = 0; i < par.length; i++) {
				Log.i("ProductListParams", "parms:"+par[i]);
			}
			getStoreProductListTask = new GetStoreProductListTask(mHandler,mContext);
			getStoreProductListTask.execute(par);
		}
	}
}
