/*
 * An ImageView the user drags by finger: each move shifts it by the change in the raw screen
 * position. The move is clamped to the bounds and image size given to the setters, and it is
 * dropped if it would overlap the wish button, so the setters must run before touches arrive.
 */
package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.List;

/**
 * 半圆许愿的子视图：可拖动，不出父视图边界，也不压住许愿按钮
 */
public class EditView extends ImageView {

	/** minX, maxX, minY, maxY of the parent. */
	private int[] mMaxLocation = new int[4];
	private int mImgWidth;
	private int mImgHeight;
	/** The wish button's left, top, right, bottom. */
	private List<Integer> mWishButtonLocation;
	private float mLastX;
	private float mLastY;

	public EditView(Context context) {
		this(context, null);
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxLocation(int[] maxLocation) {
		mMaxLocation = maxLocation;
	}

	public void setImgWidth(int width) {
		mImgWidth = width;
	}

	public void setImgHeight(int height) {
		mImgHeight = height;
	}

	public void setWishButtonLocation(List<Integer> location) {
		mWishButtonLocation = location;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: with minX 0, maxX 500, width 100, left 380 and a drag of 50 to the right,
			// min(400, 430) gives 400, so the right edge stops at 500.
			int left = Math.max(mMaxLocation[0], Math.min(mMaxLocation[1] - mImgWidth,
					getLeft() + (int) (event.getRawX() - mLastX)));
			int top = Math.max(mMaxLocation[2], Math.min(mMaxLocation[3] - mImgHeight,
					getTop() + (int) (event.getRawY() - mLastY)));
			if (!hitsWishButton(left, top)) {
				layout(left, top, left + mImgWidth, top + mImgHeight);
			}
		}
		// Updated on every event, DOWN included, so the first MOVE is measured from where the
		// finger landed.
		mLastX = event.getRawX();
		mLastY = event.getRawY();
		return true;
	}

	private boolean hitsWishButton(int left, int top) {
		List<Integer> b = mWishButtonLocation;
		// Only the last four entries are read; a list shorter than four gives i < 0 and never
		// counts as a hit.
		int i = b == null ? -1 : b.size() - 4;
		// The inequalities are strict, so rectangles that only touch at an edge do not count as a
		// hit.
		return i >= 0 && left < b.get(i + 2) && left + mImgWidth > b.get(i)
				&& top < b.get(i + 3) && top + mImgHeight > b.get(i + 1);
	}
}
