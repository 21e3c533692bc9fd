/*
 * Shows a two-tab coupon screen whose tabs host CouponUnReceiveFragment and CouponUnUseFragment,
 * each titled from mTabTitles at the same index. Setting CouponUnReceiveFragment.needRefresh on
 * create makes the first tab load its list again each time this screen opens.
 */
package com.welretra.ylxc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.welretra.ylxc.R;

public class CouponActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    /**
     * Must keep the same length and order as mTabTitles, because initView reads both arrays with
     * the same index.
     */
    private Class<?>[] mFragments = new Class[] {
            CouponUnReceiveFragment.class,CouponUnUseFragment.class
    };

    private int[] mTabTitles={R.string.coupon_tab_unreceive,R.string.coupon_tab_unuse};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        mContext = this;
        CouponUnReceiveFragment.needRefresh = true;

        initTopView();
        initView();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(mContext.getString(R.string.coupon_title));
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this,
                getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < mFragments.length; i++) {
            mTabHost.addTab(mTabHost.newTabSpec(mContext.getString(mTabTitles[i]))
                    .setIndicator(getViews(i)), mFragments[i], null);
        }
    }

    /**
     * Inflates item_tab_coupon as the tab indicator and puts the title at index i into it.
     */
    protected View getViews(int i){
        View view = View.inflate(mContext ,R.layout.item_tab_coupon,null );
        TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
        tv_tab.setText(mTabTitles[i]);

        return view;
    }

    @Override
    protected void onDestroy() {

        mTabHost = null;
        super.onDestroy();
    }
}
