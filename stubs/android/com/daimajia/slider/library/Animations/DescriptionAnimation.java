/*
 * Stand-in for the image slider library (com.daimajia.slider.library), which is not served here:
 * the slider's description animation. The slider hands it each slide that comes into view; it
 * shows that slide's description bar, fading it in.
 */
package com.daimajia.slider.library.Animations;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

public class DescriptionAnimation {

	public void showDescription(View slide) {
		View description = slide.findViewWithTag(DefaultSliderView.DESCRIPTION);
		if (description != null) {
			description.setVisibility(View.VISIBLE);
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(400);
			description.startAnimation(fade);
		}
	}
}
