/*
 * A row view inflated from view_arrow_item, holding a left title with an optional icon, a middle
 * text, a right arrow and a right picture. The constructor inflates the layout into itself, and
 * initView then binds the four children and applies the XML attributes. The public methods change
 * text, visibility and gravity at run time. The touch overrides only log the action and defer to
 * LinearLayout, so touch handling is unchanged.
 */
package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.ZteUtil;

/**
 * 自定义样式View
 */
public class ArrowItemView extends LinearLayout {

	private TextView tv_left;// 左标题
	private TextView tv_middle;// 中右标题
	private ImageView iv_arrow;// 右箭头
	private ImageView iv_pic;// 右图片
	private String TAG = "ArrowItemView";

	public ArrowItemView(Context context) {
		this(context, null);
	}

	public ArrowItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrowItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with attachToRoot true has to come before initView, whose findViewById calls
		// look for the children this layout adds.
		LayoutInflater.from(context).inflate(R.layout.view_arrow_item, this,
				true);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ArrowItemView);
		CharSequence textLeft = a.getText(R.styleable.ArrowItemView_leftText);
		// The left text is replaced only when the attribute is non-empty; otherwise the text from
		// the layout stays.
		if (!TextUtils.isEmpty(textLeft)) {
			tv_left.setText(textLeft);
		}
		
		// 获取左侧图标
		Drawable drawableLeft = a.getDrawable(R.styleable.ArrowItemView_leftIcon);
		if (drawableLeft != null) {
			// The icon is forced to a 28dp square with a 10dp gap before the text;
			// setCompoundDrawables uses the drawable's bounds, so they must be set first.
			drawableLeft.setBounds(0, 0, ZteUtil.dip2px(this.getContext(), 28), ZteUtil.dip2px(this.getContext(), 28));
			tv_left.setCompoundDrawables(drawableLeft, null, null, null);
			tv_left.setCompoundDrawablePadding(ZteUtil.dip2px(this.getContext(), 10));
		}

		int textColor = a.getColor(R.styleable.ArrowItemView_middleTextColor,
				this.getResources().getColor(R.color.font_grey));
		// When the attribute is absent, 16sp is used as the size (in pixels, as getDimension gives).
		float textSize = a.getDimension(R.styleable.ArrowItemView_middleTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		// The middle text and the arrow are shown by default when their attributes are absent.
		boolean textVisibleMiddle = a.getBoolean(R.styleable.ArrowItemView_middleTextVisible, true);

		CharSequence textMiddle = a.getText(R.styleable.ArrowItemView_middleText);
		boolean itemArrowShow = a.getBoolean(R.styleable.ArrowItemView_arrowVisible, true);
		int textGravityMiddle = a.getInt(R.styleable.ArrowItemView_middleGravity, 0);// 后者默认值
		
		if (!TextUtils.isEmpty(textMiddle)) {
			tv_middle.setText(textMiddle);
		}
		tv_middle.setTextColor(textColor);
		tv_middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// The attribute is mapped as follows: 0 (the default) gives RIGHT, 1 gives CENTER, and any
		// other value gives LEFT.
		if (textGravityMiddle == 0) {
			tv_middle.setGravity(Gravity.RIGHT);
		} else if (textGravityMiddle == 1) {
			tv_middle.setGravity(Gravity.CENTER);
		} else {
			tv_middle.setGravity(Gravity.LEFT);
		}
		if (textVisibleMiddle) {
			tv_middle.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the middle text's space in the row, whereas the hidden arrow below
			// uses GONE and frees its space.
			tv_middle.setVisibility(View.INVISIBLE);
		}
		if (itemArrowShow) {
			iv_arrow.setVisibility(View.VISIBLE);
		} else {
			iv_arrow.setVisibility(View.GONE);
		}
		a.recycle();
	}
	
	public ImageView getRightPic() {
		// Fetching the picture also makes it visible, so call this only when a picture will be
		// shown.
		iv_pic.setVisibility(View.VISIBLE);
		return iv_pic;
	}
	
	public void setRightText(String str) {
		// This always makes the middle text visible, overriding middleTextVisible=false.
		tv_middle.setVisibility(View.VISIBLE);
		tv_middle.setText(str);
	}
	
	public String getRightText() {
		// Returns "" when the middle text is INVISIBLE or GONE, even if it holds text.
		if (tv_middle.getVisibility() == View.VISIBLE) {
			return tv_middle.getText().toString();
		} else {
			return "";
		}
	}

	public ImageView getArrowView() {
		return iv_arrow;
	}

	public void setMiddleText(String middleText) {
		// Unlike setRightText, this leaves visibility alone, so text set on a hidden middle view
		// stays hidden.
		tv_middle.setText(middleText);
	}

	public void setMiddleText(String middleText, int gravity) {
		tv_middle.setText(middleText);
		// Here gravity is a raw Gravity constant, not the 0/1/other attribute code.
		tv_middle.setGravity(gravity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// getAction() is not masked, so the pointer cases match only for pointer index 0; the
		// logging never changes the returned result.
		switch (ev.getAction()) {

		case MotionEvent.ACTION_UP:
			Log.d(TAG, TAG + "onInterceptTouchEvent+ACTION_UP");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, TAG + "onInterceptTouchEvent+ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, TAG + "onInterceptTouchEvent+ACTION_MOVE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, TAG + "onInterceptTouchEvent+ACTION_POINTER_DOWN");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, TAG + "onInterceptTouchEvent+ACTION_POINTER_UP");
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			Log.d(TAG, TAG + "onTouchEvent+ACTION_UP");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, TAG + "onTouchEvent+ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, TAG + "onTouchEvent+ACTION_MOVE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, TAG + "onTouchEvent+ACTION_POINTER_DOWN");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, TAG + "onTouchEvent+ACTION_POINTER_UP");
			break;
		}
		// Click and press handling are left to LinearLayout.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_UP:
			Log.d(TAG, TAG + "dispatchTouchEvent+ACTION_UP");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, TAG + "dispatchTouchEvent+ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, TAG + "dispatchTouchEvent+ACTION_MOVE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, TAG + "dispatchTouchEvent+ACTION_POINTER_DOWN");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, TAG + "dispatchTouchEvent+ACTION_POINTER_UP");
			break;
		}
		// Dispatch proceeds as in LinearLayout; the override only logs.
		return super.dispatchTouchEvent(ev);
	}

}
