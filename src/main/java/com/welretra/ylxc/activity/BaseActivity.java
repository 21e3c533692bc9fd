/*
 * Gives activities the shared top-bar handling, toasts, slide transitions and the server-reply
 * check. Subclasses call setContentView, then initTopView, then a title setter. The static
 * checkResult is also reached from BaseFragment, so activities and fragments read replies the same
 * way.
 */
package com.welretra.ylxc.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.ylxc.R;
import com.welretra.ylxc.util.UiUtils;

import org.json.JSONObject;

/**
 * Activity 基类：顶部标题栏、提示、跳转与服务器结果处理
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext;
	/**
	 * One static loader instance is shared by every activity, for example GoodsDetailActivity's
	 * product image.
	 */
	public static ImageLoader mImageLoader = ImageLoader.getInstance();
	private TextView tv_top_title;
	private LinearLayout ll_back;

	/**
	 * Must run after setContentView and before either title setter. Otherwise the fields are null
	 * and setting the title throws a NullPointerException.
	 */
	protected void initTopView() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
	}

	protected void setTopViewTitle(String title) {
		tv_top_title.setText(title);
	}

	/** The title, and the back button that closes this screen. */
	protected void setTopViewTitleBack(String title) {
		setTopViewTitle(title);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	protected View getView(int id) {
		return findViewById(id);
	}

	public void showToast(String msg) {
		UiUtils.ToastMessage(this, msg);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	protected void turnToActivity(Class<?> cls, boolean finishThis) {
		startActivity(new Intent(this, cls));
		// The new screen slides in from the right while this one slides out left. finishWithAnim
		// plays the reverse.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		if (finishThis) {
			finish();
		}
	}

	protected void finishWithAnim() {
		finish();
		// The transition is set after finish() so that it replaces the default close animation of
		// this screen.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		// Applies only where a subclass registers this activity as the back view's listener.
		// Subclasses that override onClick and do not call super lose this.
		if (v.getId() == R.id.ll_back) {
			finishWithAnim();
		}
	}

	protected boolean handleHttpResult(JSONObject result, boolean hideSuccessMsg, boolean showFailMsg) {
		return checkResult(this, result, hideSuccessMsg, showFailMsg);
	}

	protected boolean handleHttpResult2(Object result, boolean hideSuccessMsg, boolean showFailMsg) {
		return checkResult(this, result, hideSuccessMsg, showFailMsg);
	}

	/**
	 * True when the reply's ResultCode is "1000". Its Message is toasted on success unless
	 * hideSuccessMsg, and on refusal when showFailMsg; a reply that is no JSON counts as a timeout.
	 */
	static boolean checkResult(Context context, Object result, boolean hideSuccessMsg, boolean showFailMsg) {
		try {
			// A String reply is parsed from text. A null result throws a NullPointerException
			// here, which the catch turns into false, the same as a timeout.
			JSONObject jo = result instanceof JSONObject ? (JSONObject) result : new JSONObject(result.toString());
			// getString coerces a number, so both "1000" and 1000 count as success, while "1001"
			// or a missing ResultCode does not (missing also throws and lands in the catch).
			boolean ok = "1000".equals(jo.getString("ResultCode"));
			// ok with hideSuccessMsg false shows the Message. Not ok with showFailMsg true also
			// shows it. Every other combination stays silent.
			if (ok ? !hideSuccessMsg : showFailMsg) {
				UiUtils.ToastMessage(context, jo.optString("Message"));
			}
			return ok;
		} catch (Exception e) {
			if (showFailMsg) {
				UiUtils.ToastMessage(context, context.getString(R.string.common_network_timeout));
			}
			return false;
		}
	}
}
