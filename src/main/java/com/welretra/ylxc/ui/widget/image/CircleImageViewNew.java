/*
 * An ImageView that clips its drawing to the largest circle centered in the view, so a view that
 * is not square shows a circle as wide as its shorter side.
 */
package com.welretra.ylxc.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成与控件内切的圆
 */
public class CircleImageViewNew extends ImageView {

	private final Path mCircle = new Path();

	public CircleImageViewNew(Context context) {
		super(context);
	}

	public CircleImageViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCircle.reset();
		// Rebuilt on each draw so a change of size needs no extra handling; 200x120 gives radius
		// 60 at (100, 60).
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
