/*
 * Lays out its children in a half circle above a button pinned to the bottom centre. The first
 * child is that button: layoutWishButton places it and records its rectangle. onLayout then
 * spreads every other child evenly along an arc of radius mRadius around the button's centre,
 * passing each one the view bounds, its own size and the button rectangle. Children after the
 * first are cast to EditView, so they must be of that type.
 */
package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.ylxc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 半圆许愿
 */
public class ArcGiftView extends ViewGroup {

	protected static final String TAG = "ArcGiftView";
	/**
	 * Arc radius in dp, used when the radius attribute is missing; the constructor converts it to
	 * pixels.
	 */
	private final int DEFAULT_RADIUS = 100;
	private int mRadius;
	private View mWishButton;
	private int mWishCenterX = 0;
	private int mWishCenterY = 0;
	/**
	 * Button bounds in left, top, right, bottom order; this one list object is handed to every arc
	 * child and refilled on each layout.
	 */
	private List<Integer> mWishLocation = new ArrayList<Integer>(4);

	public ArcGiftView(Context context) {
		this(context, null);
	}

	public ArcGiftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray t = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ArcGiftView, defStyle, 0);

		mRadius = (int) t.getDimension(R.styleable.ArcGiftView_radius, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS, getResources()
						.getDisplayMetrics()));

		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first so that onLayout can read their sizes; this view's own size
		// comes from the default measuring in super.
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are recomputed only when this view's bounds changed.
		if (changed) {
			layoutWishButton();

			int count = getChildCount();
			for (int i = 0; i < count - 1; i++) {
				EditView child = (EditView) getChildAt(i + 1);

				// The angle step is PI/(count-2), so the count-1 arc children run from angle 0
				// (left of the centre) to PI (right), and y is subtracted to go upward. With
				// radius 300, centre (540, 500) and four children, the first lands at (240, 500),
				// the second at (540, 200) and the last near (840, 500).
				int childX = (int) (mWishCenterX - mRadius
						* Math.cos(Math.PI / (count - 2) * i));
				int childY = (int) (mWishCenterY - mRadius
						* Math.sin(Math.PI / (count - 2) * i));

				int cWidth = child.getMeasuredWidth();
				int cHeight = child.getMeasuredHeight();

				// Each child is centred on its arc point.
				child.layout(childX - cWidth / 2, childY - cHeight / 2, cWidth
						/ 2 + childX, cHeight / 2 + childY);

				// The bounds are passed as {0, width, 0, height}, that is left, right, top,
				// bottom, which is a different order from the button list.
				child.setMaxLocation(new int[] { 0, getMeasuredWidth(), 0,
						getMeasuredHeight() });
				child.setImgWidth(cWidth);
				child.setImgHeight(cHeight);
				child.setWishButtonLocation(mWishLocation);
			}
		}
	}

	private void layoutWishButton() {
		mWishButton = getChildAt(0);

		int width = mWishButton.getMeasuredWidth();
		int height = mWishButton.getMeasuredHeight();

		mWishCenterX = getMeasuredWidth() / 2;
		mWishCenterY = getMeasuredHeight() - height / 2;// 所有子view都基于该按钮进行控制，所以需要获取其中心坐标

		// For a 1080x600 view and a 200x200 button, the centre is (540, 500) and the rectangle is
		// 440, 400, 640, 600, flush with the bottom edge.
		int mWishLeft = mWishCenterX - width / 2;
		int mWishTop = mWishCenterY - height / 2;
		int mWishRight = mWishLeft + width;
		int mWishBottom = mWishTop + height;

		// 提供按钮的坐标,以便其他view检测碰撞
		mWishLocation.clear();
		mWishLocation.add(mWishLeft);
		mWishLocation.add(mWishTop);
		mWishLocation.add(mWishRight);
		mWishLocation.add(mWishBottom);

		mWishButton.layout(mWishLeft, mWishTop, mWishRight, mWishBottom);
	}

}
