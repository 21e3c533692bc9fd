/*
 * A horizontally scrolling strip of tabs bound to a ViewPager. setViewPager inflates one tab per
 * adapter page, registers the inner PageListener and records the current item. PageListener then
 * feeds the scroll position and the selection into fields that onDraw and updateTabStyles read,
 * and forwards every event to the delegate. Colors and line heights take effect on the next
 * redraw; text size, expansion, background and single-line settings only affect tabs built by a
 * later setViewPager.
 */
package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;

/**
 * ViewPager 的标签条：每页一个标签（图标、标题、角标），点标签翻到该页；选中的标签用选中文字色，
 * 下方画指示线，标签间画分隔线，底部画一条细线。翻页事件转给 setOnPageChangeListener 设的监听。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** The pager's adapter gives each page's tab an icon and a badge count (none when 0). */
	public interface TitleIconTabProvider2 {
		int getPageIconResId2(int position);

		int getPageBadgeCount(int position);
	}

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * The page the pager reports as the left one during a scroll; together with
	 * currentPositionOffset it places the indicator.
	 */
	private int currentPosition;
	/**
	 * The fraction, 0 to 1, of the way from currentPosition to the next page.
	 */
	private float currentPositionOffset;
	/**
	 * The tab styled as chosen; it changes only in onPageSelected or setViewPager, never partway
	 * through a scroll.
	 */
	private int selectedPosition;

	/**
	 * Colors are ARGB. selectedTextColor starts equal to textColor, so the chosen tab shows no
	 * color change until setSelectedTextColor is called.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int textSize;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textSingleLine = true;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to at least the scroll view's width, so expanded tabs can share
		// the full width.
		setFillViewport(true);
		// HorizontalScrollView skips onDraw by default; without this the indicator and lines would
		// never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		// 12sp converted to pixels, because the titles are later sized with COMPLEX_UNIT_PX.
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		// The result is truncated: 3dp at density 1.5 gives 4 (4.5 cut down).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Builds one tab per page of the pager's adapter, which must be a TitleIconTabProvider2. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// An adapter that does not implement TitleIconTabProvider2 throws ClassCastException here.
		TitleIconTabProvider2 provider = (TitleIconTabProvider2) adapter;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflated against the container but not attached, so the layout's root params resolve
			// and are then replaced by those passed to addView below.
			View tab = inflater.inflate(R.layout.item_tab_strip, tabsContainer, false);
			((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(provider.getPageIconResId2(i));
			TextView title = (TextView) tab.findViewById(R.id.tab_title);
			title.setText(adapter.getPageTitle(i));
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			title.setSingleLine(textSingleLine);
			TextView badge = (TextView) tab.findViewById(R.id.tab_badge);
			int count = provider.getPageBadgeCount(i);
			badge.setText(String.valueOf(count));
			// A count of 0 or less hides the badge; its text is still set.
			badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			// With the default 0 this clears any background the layout gave the tab.
			tab.setBackgroundResource(tabBackgroundResId);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The change goes through the pager, so PageListener, not this click, updates
					// the selection and the indicator.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// With shouldExpand every tab gets width 0 and weight 1, splitting the width equally;
			// otherwise each tab wraps its content and the strip scrolls.
			tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Matches a pager already past page 0, since no onPageSelected fires for the item it
		// already shows.
		selectedPosition = currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			// setSelected lets a selector background from tabBackgroundResId mark the chosen tab.
			tab.setSelected(i == selectedPosition);
			((TextView) tab.findViewById(R.id.tab_title)).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setViewPager there are no tabs and getChildAt would return null.
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		// the indicator slides from the current tab towards the next one while the pager scrolls
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft(), right = current.getRight();
		// The last tab has no neighbor, so its offset is ignored and the indicator stays on it.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Example: the current tab spans 0 to 100, the next 100 to 240 and the offset is 0.5,
			// so the indicator spans 50 to 170.
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(underlineColor);
		// Spans the whole container, which can be wider than the visible area when the tabs wrap
		// their content.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			int x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Updated on every scroll frame, unlike selectedPosition, so the indicator glides
			// while the text colors switch only on selection.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// keeps the tab being scrolled to in the middle of the strip
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// May fire before the scroll settles; the text colors switch here while the indicator
			// keeps following onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces any earlier delegate; null stops the forwarding.
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		// invalidate is enough because onDraw reads these fields on every draw.
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/** Takes effect for the tabs built by the next setViewPager, like the settings below. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	/** In pixels. */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		// Besides the next setViewPager, this color is also picked up at the next page selection,
		// when updateTabStyles runs.
		this.selectedTextColor = selectedTextColor;
	}

	/** A drawable resource, or 0 for none. */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
	}

	public void setTextSingleLine(boolean textSingleLine) {
		this.textSingleLine = textSingleLine;
	}
}
