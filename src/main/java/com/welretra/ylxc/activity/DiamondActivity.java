/*
 * Shows the user's stored gem total on a screen with a back button and a title bar. onCreate must
 * set the layout before initView looks up the views, and initView must finish before initValue
 * writes into tv_diamond. initValue reads "total_gem" from shared preferences and shows it with
 * the suffix "KL". The back layout's clicks reach onClick here, which swaps the title and then
 * leaves the screen.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.FontUtil;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import org.json.JSONObject;

public class DiamondActivity extends BaseActivity {

    private JSONObject SALES_JSON;

    private SharedPreferencesUtil sharedPreferencesHelper;

    // Top View
    private TextView tv_title;

    // back layout
    private LinearLayout ll_back;

    private TextView tv_diamond;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_diamond);

        initView();
        initValue();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        // The title is later replaced with card_title when the user leaves through the back
        // layout.
        tv_title.setText(R.string.fragment_mysales_diamond);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        // The activity is the listener, so taps arrive in the onClick override below.
        ll_back.setOnClickListener(this);
        tv_diamond = (TextView) findViewById(R.id.tv_diamond);

        FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_diamond, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(findViewById(R.id.tv_tip1), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(findViewById(R.id.tv_des1), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(findViewById(R.id.tv_tip2), mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(findViewById(R.id.tv_des2), mContext, "fonts/xiyuan.ttf");
    }

    // Shows the stored gem total
    private void initValue() {
        // Any failure is only logged, so the gem label keeps its layout default rather than
        // crashing the screen.
        try
        {
            sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
            String gem = sharedPreferencesHelper.getStringValue("total_gem");
            tv_diamond.setText(gem + "KL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // The title is changed before onBackPressed, so it already holds card_title when
                // the screen closes.
                tv_title.setText(R.string.card_title);
                onBackPressed();
                break;

        }
    }
}
