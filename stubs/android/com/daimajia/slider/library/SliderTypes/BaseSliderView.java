/*
 * Stand-in for the image slider library (com.daimajia.slider.library), which is not served here:
 * one slide of the SliderLayout stand-in, with the members the app calls. Its image is loaded
 * through ImageLoader; a tap on the slide calls its listener.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseSliderView {

	public enum ScaleType {
		/** The image fills the slide, stretched to its size. */
		Fit
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected final Context mContext;
	private String mDescription;
	private String mUrl;
	private ScaleType mScaleType = ScaleType.Fit;
	private OnSliderClickListener mListener;
	private View mView;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mListener = listener;
		return this;
	}

	/** The slide's view, built once: its image, its description (shown by the slider's description animation). */
	public View getView() {
		if (mView == null) {
			mView = createView();
		}
		return mView;
	}

	/** Builds the slide's view; bind() fills it. */
	protected abstract View createView();

	protected void bind(View slide, ImageView image, TextView description) {
		if (mScaleType == ScaleType.Fit) {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		ImageLoader.getInstance().displayImage(mUrl, image);
		description.setText(mDescription);
		slide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}
}
