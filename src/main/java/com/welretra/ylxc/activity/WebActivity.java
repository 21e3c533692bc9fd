/*
 * Shows a web page in an embedded WebView under the shared top bar, with everything on the screen
 * taken from the extras of the starting intent.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welretra.ylxc.R;

/**
 * 网页：extras "title"、"url"，可选 "rightTitle"
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mContext = this;
		initTopView();
		setTopViewTitleBack(getIntent().getStringExtra("title"));
		String rightTitle = getIntent().getStringExtra("rightTitle");
		// The right-hand top label keeps its layout state unless the extra is present, and then it
		// gets the text and is made visible.
		if (rightTitle != null) {
			TextView tv_top_right = (TextView) findViewById(R.id.tv_top_right);
			tv_top_right.setText(rightTitle);
			tv_top_right.setVisibility(View.VISIBLE);
		}
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
