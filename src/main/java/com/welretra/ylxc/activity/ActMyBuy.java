/*
 * Shows a five-tab order screen in which a ViewPager switches among five MyBuyFragment pages. All
 * five pages are added to the pager container once and hidden, and the custom adapter then only
 * shows or hides them as pages come and go. Tab titles and badge counts come from the parallel
 * titlec and titlecValue arrays, joined by index into TabTitle items that both the adapter and the
 * tab strip read. Shortly after creation, a one-shot timer posts back to the main thread to jump
 * to the page named by the "position" intent extra. Payment results reach the first fragment only
 * while page 0 is selected.
 */
package com.welretra.ylxc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.bean.TabTitle;
import com.welretra.ylxc.typeface.TypefaceHelper;
import com.welretra.ylxc.ui.widget.PagerSlidingTabStrip;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActMyBuy extends BaseActivity {
    private final TabPagerListener mTabPagerListener = new TabPagerListener();
    /**
     * The list index is the pager position: getItem, onPageSelected and the payment callbacks all
     * look fragments up by that index.
     */
    List<MyBuyFragment> Fragment_list = new ArrayList<MyBuyFragment>();
    private BuyPagerAdapter mAdapter; // 为适配器声明对象
    private ViewPager mPager;    // 声明一个ViewPager
    private PagerSlidingTabStrip mTabStrip; // 声明这个组件
    private FragmentTransaction fragmentTransaction;
    private LinearLayout mBackBtn;
    private TextView mTopTitle;

    private Timer timer;
    /**
     * titlec drives the tab count, and titlecValue and the adapter's icons are read at the same
     * index, so each needs at least as many entries as titlec.
     */
    private CharSequence[] titlec = {"待付款",
            "待发货",
            "待收货",
            "已完成",
            "退货"};// 初始化viewpage指示条的名称数组
    private int[] titlecValue = {1, 5, 10, 0, 1};
    private List<TabTitle> title;
    /**
     * Only stored and returned through the setter and getter below; it starts at INIT_NO_POSITION
     * (-1).
     */
    private int needRefreshPosition = INIT_NO_POSITION;// 是否需要刷新，表示选中的页
    public static final int INIT_NO_POSITION = -1;
    private static final int REQUEST_UNIPAY = 10;// 银联支付
    /**
     * Last page reported by TabPagerListener; it defaults to 0, which matches page 0 until a
     * selection arrives.
     */
    int index;

    private static int WAITING_TIMEOUT_MESSAGE = 1;
    /**
     * Delay in milliseconds for Timer.schedule in startTimer.
     */
    private static long WAITING_TIMEOUT = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The five fragments are made anew below, so none is restored from a saved state.
        super.onCreate(null);
        System.out.println("ActMyBuy onCreate");
        setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.layout_mybug, TypefaceHelper.FONT_NORMAL));

        Fragment_list.add(new MyBuyFragment(0, this));
        Fragment_list.add(new MyBuyFragment(1, this));
        Fragment_list.add(new MyBuyFragment(2, this));
        Fragment_list.add(new MyBuyFragment(3, this));
        Fragment_list.add(new MyBuyFragment(4, this));

        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabStrip.setDividerColor(Color.parseColor("#E6E6E6"));
        mTabStrip.setTextSize(30);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setUnderlineHeight(1);
        mTabStrip.setIndicatorHeight(4);
        mTabStrip.setIndicatorColor(Color.RED);
        mTabStrip.setSelectedTextColor(Color.RED);
        mTabStrip.setTabBackground(0);

        mTabStrip.setTextSingleLine(false);

        title = new ArrayList<TabTitle>();
        int i = 0;
        // The loop uses its own counter i rather than t, so each TabTitle pairs titlec[i] with
        // titlecValue[i]; for example, the third tab gets badge 10.
        for (CharSequence t : titlec) {
            TabTitle tabTitle = new TabTitle();
            tabTitle.setTitle(titlec[i]);
            tabTitle.setTitleNumber(titlecValue[i]);
            i++;
            title.add(tabTitle);
        }

        // 将控件ViewPager与视图文件关联
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new BuyPagerAdapter();
        mPager.setAdapter(mAdapter);
        mTabStrip.setOnPageChangeListener(mTabPagerListener);
        // 特别注意：这行代码一定要置于ViewPager的setAdapter方法之后，否则会报空指针
        mTabStrip.setViewPager(mPager);
        initTitleBar();
        // Every fragment is added to the pager container and hidden in one transaction, so all
        // five exist before the adapter, which never adds fragments, shows one of them.
        fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        for (int j = 0; j < Fragment_list.size(); j++) {

            fragmentTransaction.add(R.id.pager,
                    Fragment_list.get(j));

            fragmentTransaction.hide(Fragment_list.get(j));
        }
        fragmentTransaction.commit();
        // The page jump in initValue runs about 50 ms later through the timer, not during onCreate
        // itself.
        startTimer();
    }

    private void initValue() {
        // If the extra is absent, the screen opens on page 0.
        int position = getIntent().getIntExtra("position", 0);
        mPager.setCurrentItem(position);
    }

    public void startTimer() {
        // Cancelling any earlier timer means repeated calls leave only one pending jump.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // A Handler built with no Looper argument binds to the calling thread, the main thread
        // when called from onCreate. The TimerTask runs on the Timer's own thread, so it hands off
        // through a message and initValue then touches the ViewPager on the main thread.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == WAITING_TIMEOUT_MESSAGE) {
                    initValue();
                }
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = WAITING_TIMEOUT_MESSAGE;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, WAITING_TIMEOUT);
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        this.mTopTitle = ((TextView) findViewById(R.id.tv_top_title));
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText("我的订单");
        // Clicks on the back area go to onClick, which finishes the activity.
        mBackBtn.setOnClickListener(this);
    }

    public class BuyPagerAdapter extends PagerAdapter implements
            PagerSlidingTabStrip.TitleIconTabProvider2 {

        /**
         * Collects the show and hide calls of one pager update; null means no batch is open, and
         * finishUpdate commits the batch and resets it to null.
         */
        private FragmentTransaction mCurTransaction = null;
        private final int[] icons = {R.drawable.icon_daifukuan,
                R.drawable.icon_dakaibaoguo, R.drawable.icon_daishouhuo,
                R.drawable.icon_yijiaoyi, R.drawable.icon_tuihuo};
        private FragmentManager mFragmentManager;

        public BuyPagerAdapter() {

            mFragmentManager = getSupportFragmentManager();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position).getTitle();
        }

        @Override
        public int getCount() {

            return title == null ? 0 : title.size();
        }

        /**
         * Returns the fragment already built in onCreate and never creates one.
         */
        public Fragment getItem(int position) {

            return ActMyBuy.this.Fragment_list.get(position);

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The page is hidden rather than removed, so the fragment and its view stay attached
            // and instantiateItem can simply show it again.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.hide((Fragment) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            final Fragment f = getItem(position);
            mCurTransaction.show(f);
            return f;

        }

        @Override
        public void finishUpdate(View container) {
            if (mCurTransaction != null) {
                // Running pending transactions right after the commit applies the shows and hides
                // at once, instead of leaving them for a later pass of the main thread.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // A page matches when the fragment's root view is the child the pager passes in.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Together with the empty restoreState, this means the adapter carries no page state
            // across recreation, which is consistent with onCreate passing null to super.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getPageIconResId2(int position) {
            // Indexed by position over the five drawables, one per tab.
            return icons[position];
        }

        @Override
        public int getPageBadgeCount(int position) {
            // The badge is the titlecValue entry paired with this tab in onCreate.
            return title.get(position).getTitleNumber();
        }
    }

    // ViewPager的监听类
    private class TabPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The payment callbacks read index to decide whether the first fragment gets a result.
            index = position;
            for (int i = 0; i < Fragment_list.size(); i++) {
                // Only the selected fragment gets a true hint; all others get false.
                Fragment_list.get(i).setUserVisibleHint(i == position);

            }

        }
    }

    /**
     * Every click routed here, including the back area, runs the base handling and then closes the
     * screen.
     */
    public void onClick(View v) {
        super.onClick(v);
        finishWithAnim();
    }

    /***
     * 银联支付的回调
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_UNIPAY:
                String msg = "";
                // The result extra is read and passed on only while page 0 is selected; otherwise
                // msg stays empty and is not used.
                if (index == 0) {
                    msg = data.getExtras().getString("pay_result");
                    Fragment_list.get(0).runUnionPayCallBack(msg);
                }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.checkNeedWeixinPayCallBack();
    }

    private void checkNeedWeixinPayCallBack() {
        Log.i("weixin dk", "weixinErrCode = "
                + SharedPreferencesUtil.getInstance(this).getIntegerValue(
                "weixinErrCode"));
        // A stored value of 1 means nothing is pending. Any other value goes to the first fragment
        // if page 0 is selected and is then reset to 1, so it is not delivered again on the next
        // resume. The reset also happens on other pages, so in that case the result is dropped.
        if (SharedPreferencesUtil.getInstance(this).getIntegerValue(
                "weixinErrCode") != 1) {
            if (index == 0)
                Fragment_list.get(0).runWeixinPayCallBack(
                        SharedPreferencesUtil.getInstance(this)
                                .getIntegerValue("weixinErrCode"));
            SharedPreferencesUtil.getInstance(this).putIntegerValue(
                    "weixinErrCode", 1);
        }
    }

    public void setNeedRefreshPosition(int position) {
        needRefreshPosition = position;
    }

    public int getNeedRefreshPosition() {
        return needRefreshPosition;
    }

}
