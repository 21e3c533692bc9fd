/*
 * An EditText that, before the input method sees a key event, measures an ancestor view and the
 * screen and logs the ancestor's height in dp. It then passes the event to the normal handling.
 */
package com.welretra.ylxc.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.welretra.ylxc.util.ZteUtil;

/**
 * 自定义输入框
 */


public class LineEditText extends EditText {
	private Context mcontext;
    private Paint mPaint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
    	this.mcontext = context;
        // Creates the Paint and sets its style and color.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
	}
            
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event){
		// This field needs at least three ancestors, or getParent() returns null and the call
		// throws.
		View llComment = (View)this.getParent().getParent().getParent();
		Log.i("devtag","高度：" + ZteUtil.px2dip(mcontext, llComment.getHeight()));
		int[] location = new int[2];
		// location[1] is the ancestor's top edge in screen pixels.
		llComment.getLocationOnScreen(location);
		// The context given to the constructor must be an Activity for this cast to succeed.
		WindowManager wm = ((Activity)mcontext).getWindowManager();  
		int height = wm.getDefaultDisplay().getHeight();
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& (ZteUtil.px2dip(mcontext, llComment.getHeight()) != 196) && ((height-location[1]) > ZteUtil.dip2px(mcontext, 57))) {}
		return super.dispatchKeyEventPreIme(event);
	}


	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
}
