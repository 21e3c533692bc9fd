/*
 * Gives fragments the same top bar, toasts, slide navigation and reply check that BaseActivity
 * gives activities, plus building and showing the share panel. Subclasses must set mContext
 * themselves, since goToGoodsDetail and the share methods use it. setShareParam builds an
 * OnekeyShare that setShareFrameBtnVisibility then configures and shows.
 */
package com.welretra.ylxc.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.onekeyshare.MySharePlatformView;
import com.welretra.ylxc.onekeyshare.OnekeyShare;
import com.welretra.ylxc.util.UiUtils;

/**
 * Fragment 基类：顶部标题栏、提示、跳转与服务器结果处理
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext;
	private TextView tv_top_title;
	private ImageButton iv_top_left;

	/**
	 * Takes the fragment's inflated root, since the fragment's own view is not yet available
	 * inside onCreateView.
	 */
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

	/**
	 * The return type is inferred from the assignment. A view of another class fails with a
	 * ClassCastException at the caller, not here.
	 */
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
		// Uses the host activity as context for toasts, so it needs the fragment to be attached.
		return BaseActivity.checkResult(getActivity(), result, hideSuccessMsg, showFailMsg);
	}

	protected void goToGoodsDetail(String id) {
		// Relies on mContext set by the subclass. The product id goes under "id", which
		// GoodsDetailActivity reads to load the product.
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * A share of title and url: with flag the text is the shop's share text, else text. sid, pid,
	 * rebates, integ, type and img go with it for the social platforms.
	 */
	public OnekeyShare setShareParam(String title, String text, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener listener, boolean flag, String sid, String pid,
			String rebates, String integ, String type) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActivity(mContext);
		oks.setShareDialogOnClickListener(listener);
		oks.setTitle(title);
		// With flag true, a passed text is ignored in favour of the shop's share string resource.
		oks.setText(flag ? getString(R.string.myshop_share_text) : text);
		oks.setUrl(url);
		oks.setFlag(flag);
		oks.setImageUrl(img);
		oks.setStoreId(sid);
		oks.setProductId(pid);
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		oks.setShareType(type);
		return oks;
	}

	/** Hides the chosen panel buttons, then shows the share panel. */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// The four hide flags must be set before show, which displays the panel with whatever is
		// set at that moment.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}

	/**
	 * Does nothing, so a subclass that registers itself as a listener gets no behaviour unless it
	 * overrides this.
	 */
	@Override
	public void onClick(View v) {
	}
}
