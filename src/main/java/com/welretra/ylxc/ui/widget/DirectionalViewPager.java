package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 纵向翻页的 ViewPager（滚动播报）：页面上下移动，下一页从下方进入
 */
public class DirectionalViewPager extends ViewPager {

	public DirectionalViewPager(Context context) {
		this(context, null);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// The pager still scrolls sideways; each page undoes that shift and moves up or down instead.
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(-position * page.getWidth());
				page.setTranslationY(position * page.getHeight());
			}
		});
	}
}
