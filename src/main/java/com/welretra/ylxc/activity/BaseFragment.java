package com.welretra.ylxc.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.UiUtils;

/**
 * Fragment 基类：顶部标题栏、提示、跳转与服务器结果处理
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;
	private TextView tv_top_title;
	private ImageButton iv_top_left;

	protected void initTopView(View v) {
		tv_top_title = (TextView) v.findViewById(R.id.tv_top_title);
		iv_top_left = (ImageButton) v.findViewById(R.id.iv_top_left);
	}

	protected void setTopViewTitle(String title) {
		tv_top_title.setText(title);
	}

	/** The title, and the left icon button with its listener. */
	protected void setTopViewTitleLeft(String title, int iconRes, View.OnClickListener listener) {
		setTopViewTitle(title);
		iv_top_left.setImageResource(iconRes);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(listener);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(View v, int id) {
		return (T) v.findViewById(id);
	}

	public void showToast(String msg) {
		UiUtils.ToastMessage(getActivity(), msg);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	protected void turnToActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected boolean handleHttpResult2(Object result, boolean hideSuccessMsg, boolean showFailMsg) {
		return BaseActivity.checkResult(getActivity(), result, hideSuccessMsg, showFailMsg);
	}

	@Override
	public void onClick(View v) {
	}
}
