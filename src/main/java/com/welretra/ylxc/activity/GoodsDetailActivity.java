/*
 * Shows one product: the "id" extra is sent through GetProductDetailTask, and the reply, when
 * accepted, fills the name, price, rebate and image. The loading dialog opened in onCreate is
 * closed by the handler on whatever message arrives.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GetProductDetailTask;
import com.welretra.ylxc.util.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：extra "id"; loads that product from the server and shows its name, image, price and rebate
 */
public class GoodsDetailActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			// 0 means no reply. 1 is a reply, which still needs ResultCode "1000". Any refusal is
			// toasted by handleHttpResult2.
			if (msg.what == 0) {
				showToast(R.string.common_network_timeout);
			} else if (msg.what == 1 && handleHttpResult2(msg.obj, true, true)) {
				try {
					// A reply whose Data lacks any of the four product keys is treated like a
					// timeout.
					showProduct(new JSONObject(msg.obj.toString()).getJSONObject("Data"));
				} catch (JSONException e) {
					showToast(R.string.common_network_timeout);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		mContext = this;
		initTopView();
		// The title is the activity's label, not the product name.
		setTopViewTitleBack(getTitle().toString());
		LoadingDialog.showProgressDialog(this);
		// A missing "id" extra is passed on as null. This screen does not check it.
		new GetProductDetailTask(this, mHandler).execute(getIntent().getStringExtra("id"));
	}

	private void showProduct(JSONObject product) throws JSONException {
		((TextView) findViewById(R.id.tv_goods_name)).setText(product.getString("productName"));
		((TextView) findViewById(R.id.tv_goods_price)).setText(getString(R.string.goods_price, product.getString("productPrice")));
		((TextView) findViewById(R.id.tv_goods_rebate)).setText(getString(R.string.goods_rebate, product.getString("rebates")));
		// Every product image is loaded through the shared loader with UILApplication's display
		// options.
		mImageLoader.displayImage(product.getString("productImage"), (ImageView) findViewById(R.id.iv_goods_image), UILApplication.setOptions());
	}
}
