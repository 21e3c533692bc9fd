package com.welretra.ylxc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滚动播报的页面适配器：页数不尽，第 i 页为第 i % size 个 View
 */
public class ScrollMsgAdapter extends PagerAdapter {

	private List<View> mViews;
	/** The page each view stands at now. */
	private Map<View, Integer> mPageOf = new HashMap<View, Integer>();

	public ScrollMsgAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position % mViews.size());
		// A jump of several pages can ask for a view that still stands at a page about to go:
		// it moves to the new page, and that older page's destroyItem leaves it there.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		mPageOf.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Integer page = mPageOf.get(object);
		if (page != null && page == position) {
			container.removeView((View) object);
			mPageOf.remove(object);
		}
	}
}
