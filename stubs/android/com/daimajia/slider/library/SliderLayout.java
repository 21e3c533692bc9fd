/*
 * Stand-in for the image slider library (com.daimajia.slider.library), which is not served here:
 * a pager of the added slides, each showing its image and (through the description animation) its
 * description, turning to the next slide every `duration` ms, a dot per slide below; a tap on a
 * slide calls that slide's listener. Only the members the app calls.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

	public enum Transformer {
		/** The pager's own sideways slide. */
		Default
	}

	public enum PresetIndicators {
		/** A row of dots, centred along the bottom. */
		Center_Bottom
	}

	private final List<BaseSliderView> mSlides = new ArrayList<BaseSliderView>();
	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DescriptionAnimation mAnimation;
	private long mDuration = 4000;

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mSlides.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View slide = mSlides.get(position).getView();
			container.addView(slide);
			if (mAnimation != null) {
				mAnimation.showDescription(slide);
			}
			return slide;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// the slides may all have been replaced: rebuild every page
			return POSITION_NONE;
		}
	};

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (mSlides.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSlides.size());
			}
			mHandler.postDelayed(this, mDuration);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setAdapter(mAdapter);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(mIndicator, lp);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDots();
				if (mAnimation != null) {
					mAnimation.showDescription(mSlides.get(position).getView());
				}
			}
		});
	}

	public void setPresetTransformer(Transformer transformer) {
		mPager.setPageTransformer(false, null);
	}

	public void setPresetIndicator(PresetIndicators indicator) {
		mIndicator.setVisibility(View.VISIBLE);
	}

	public void setCustomAnimation(DescriptionAnimation animation) {
		mAnimation = animation;
	}

	/** Each slide shows this long (ms) before the next one turns in. */
	public void setDuration(long duration) {
		mDuration = duration;
		mHandler.removeCallbacks(mTurn);
		if (getWindowToken() != null) {
			mHandler.postDelayed(mTurn, mDuration);
		}
	}

	public void removeAllSliders() {
		mSlides.clear();
		changed();
	}

	public void addSlider(BaseSliderView slider) {
		mSlides.add(slider);
		changed();
	}

	private void changed() {
		mAdapter.notifyDataSetChanged();
		mIndicator.removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mSlides.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			mIndicator.addView(new View(getContext()), lp);
		}
		markDots();
	}

	/** The current slide's dot white, the others grey. */
	private void markDots() {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == mPager.getCurrentItem() ? Color.WHITE : 0xFF9E9E9E);
			mIndicator.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, mDuration);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTurn);
		super.onDetachedFromWindow();
	}
}
