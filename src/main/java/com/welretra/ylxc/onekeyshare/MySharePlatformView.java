package com.welretra.ylxc.onekeyshare;

/**
 * 分享面板的按钮回调
 */
public class MySharePlatformView {

	/** itembtn: 0 copy info, 1 preview, 2 edit, 3 delete (the panel's buttons below the share one). */
	public interface ShareDialogOnClickListener {
		void onClick(int itembtn);
	}
}
