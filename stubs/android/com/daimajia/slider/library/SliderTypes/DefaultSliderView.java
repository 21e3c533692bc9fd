/*
 * Stand-in for the image slider library (com.daimajia.slider.library), which is not served here:
 * the plain slide, its image filling the slide and its description in a bar along the bottom
 * (hidden until the slider's description animation shows it).
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultSliderView extends BaseSliderView {

	/** The tag of the description bar. */
	public static final String DESCRIPTION = "description";

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		FrameLayout slide = new FrameLayout(mContext);
		slide.setBackgroundColor(Color.rgb(0xF2, 0xC9, 0x4C));
		ImageView image = new ImageView(mContext);
		slide.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView description = new TextView(mContext);
		description.setTag(DESCRIPTION);
		description.setBackgroundColor(0x88000000);
		description.setTextColor(Color.WHITE);
		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		description.setPadding(pad, pad, pad, pad * 2);
		description.setVisibility(View.GONE);
		slide.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bind(slide, image, description);
		return slide;
	}
}
