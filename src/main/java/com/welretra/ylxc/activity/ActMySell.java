/*
 * Shows a four-tab sales-order screen with the same paging scheme as the buy screen. Four
 * MySellFragment pages, each built with its own number, are added to the pager container and
 * hidden in one transaction, and the adapter then shows or hides them. Titles and badge numbers
 * come from titlec and titlecValue, paired by index, and the icons array supplies one drawable per
 * tab. The selected page is stored in index and pushed to the fragments as a visibility hint, and
 * any click routed to onClick finishes the activity.
 */
package com.welretra.ylxc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.bean.TabTitle;
import com.welretra.ylxc.typeface.TypefaceHelper;
import com.welretra.ylxc.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ActMySell extends BaseActivity {
    private TabPagerListener mTabPagerListener = new TabPagerListener();
    List<MySellFragment> Fragment_list = new ArrayList<MySellFragment>();
    private MainFragmentPagerAdapter mAdapter; // 为适配器声明对象
    private ViewPager mPager;    // 声明一个ViewPager
    private PagerSlidingTabStrip mTabStrip; // 声明这个组件
    private FragmentTransaction fragmentTransaction;
    private LinearLayout mBackBtn;
    private TextView mTopTitle;
    private List<TabTitle> title;
    private CharSequence[] titlec = {"待买家付款",
            "待品牌商发货",
            "待买家收货",
            "退货信息"};// 初始化viewpage指示条的名称数组
    /**
     * The title loop runs over titlec's four entries, so only the first four values are read:
     * badges 1, 5, 10 and 0.
     */
    private int[] titlecValue = {1, 5, 10, 0, 1, 0};

    /**
     * Written by TabPagerListener on each page selection; it starts at page 0.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four fragments are made anew below, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.layout_mybug, TypefaceHelper.FONT_NORMAL));
        // mContext is assigned before the fragments below receive it.
        mContext = this;
        // The number given to each fragment (1, 2, 3, 5) is separate from its page position (0 to
        // 3); the pager and listener use the list index, not this number.
        Fragment_list.add(new MySellFragment(1, mContext));
        Fragment_list.add(new MySellFragment(2, mContext));
        Fragment_list.add(new MySellFragment(3, mContext));
        Fragment_list.add(new MySellFragment(5, mContext));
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

        title = new ArrayList<>();
        int i = 0;
        for (CharSequence t : titlec) {
            TabTitle tabTitle = new TabTitle();
            tabTitle.setTitle(titlec[i]);
            tabTitle.setTitleNumber(titlecValue[i]);
            i++;
            title.add(tabTitle);
        }
        // 将控件ViewPager与视图文件关联
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new MainFragmentPagerAdapter();
        mPager.setAdapter(mAdapter);
        // Converts 4 dp to pixels using the display density; for example, at density 2.0 this
        // gives 8 pixels between pages.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        mPager.setPageMargin(pageMargin);
        mTabStrip.setOnPageChangeListener(mTabPagerListener);
        // 特别注意：这行代码一定要置于ViewPager的setAdapter方法之后，否则会报空指针
        mTabStrip.setViewPager(mPager);
        initTitleBar();
        // All four fragments are added and hidden up front, so the adapter only ever shows or
        // hides existing fragments.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        for (int j = 0; j < Fragment_list.size(); j++) {

            fragmentTransaction.add(R.id.pager, Fragment_list.get(j));

            fragmentTransaction.hide(Fragment_list.get(j));
        }
        fragmentTransaction.commit();
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        this.mTopTitle = ((TextView) findViewById(R.id.tv_top_title));
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText(getString(R.string.my_sell));
        mBackBtn.setOnClickListener(this);
    }

    public class MainFragmentPagerAdapter extends PagerAdapter implements
            PagerSlidingTabStrip.TitleIconTabProvider2 {

        /**
         * Four drawables, one per title, indexed by page position.
         */
        private final int[] icons = {R.drawable.shapes, R.drawable.details,
                R.drawable.paths, R.drawable.rotation};
        private FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;

        public MainFragmentPagerAdapter() {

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

        @Override
        public int getPageIconResId2(int position) {
            return icons[position];
        }

        @Override
        public int getPageBadgeCount(int position) {
            return title.get(position).getTitleNumber();
        }

        public Fragment getItem(int position) {
            return ActMySell.this.Fragment_list.get(position);

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Hiding instead of removing keeps the fragment and its view alive for the next
            // instantiateItem.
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
                // The batched shows and hides are committed, the batch is cleared, and pending
                // transactions are executed so the change applies at once.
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
            // No adapter state is saved, and restoreState ignores what it is given, in line with
            // onCreate discarding the saved state.
            return null;
        }

        @Override
        public void startUpdate(View container) {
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
            index = position;
            for (int i = 0; i < Fragment_list.size(); i++) {
                // Only the fragment at the selected position gets a true visibility hint.
                Fragment_list.get(i).setUserVisibleHint(i == position);

            }
        }
    }

    /**
     * Every click routed here, including the back area set in initTitleBar, runs the base handling
     * and then closes the screen.
     */
    public void onClick(View v) {
        super.onClick(v);
        finishWithAnim();
    }
}
