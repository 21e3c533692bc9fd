/*
 * Collects share settings through setters and, on show, builds a fresh dialog from them. The share
 * button sends the title as subject and the text plus url as body to the system chooser, and the
 * four side buttons report their index to the listener. Setters only store values, so they have to
 * run before show, and a later show uses whatever is set by then. The values the setters put in
 * platformParams play no part in the dialog built here.
 */
package com.welretra.ylxc.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welretra.ylxc.R;

import java.util.HashMap;

/**
 * 一键分享：show() opens a panel titled TvShareTitle whose share button hands title, text and url
 * to Android's share chooser (the social platforms themselves are outside services), with the
 * copy-info, preview, edit and delete buttons unless hidden, each reporting its index.
 */
public class OnekeyShare {

	private String title;
	private String text;
	private String url;
	private String tvShareTitle;
	/**
	 * Holds one flag per side button in the order copy-info, preview, edit, delete. Index i here
	 * matches buttons[i] in show and the index passed to the listener.
	 */
	private final boolean[] hidden = new boolean[4];
	private MySharePlatformView.ShareDialogOnClickListener listener;
	/** What only the social platforms would read; kept with the share. */
	private final HashMap<String, Object> platformParams = new HashMap<String, Object>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTvShareTitle(String tvShareTitle) {
		this.tvShareTitle = tvShareTitle;
	}

	public void setShareDialogOnClickListener(MySharePlatformView.ShareDialogOnClickListener listener) {
		this.listener = listener;
	}

	public void setBtnCopyInfoHidden(boolean b) {
		hidden[0] = b;
	}

	public void setBtnPreHidden(boolean b) {
		hidden[1] = b;
	}

	public void setBtnEditHidden(boolean b) {
		hidden[2] = b;
	}

	public void setBtnDelHidden(boolean b) {
		hidden[3] = b;
	}

	/**
	 * Stores the context under "activity" in platformParams, while show takes its own context as
	 * an argument.
	 */
	public void setMyShopActivity(Context context) {
		platformParams.put("activity", context);
	}

	/**
	 * Stores two entries, the icon id and the title, under separate keys.
	 */
	public void setNotification(int icon, String title) {
		platformParams.put("notificationIcon", icon);
		platformParams.put("notificationTitle", title);
	}

	public void setTitleUrl(String v) {
		platformParams.put("titleUrl", v);
	}

	public void setFlag(boolean v) {
		platformParams.put("flag", v);
	}

	public void setImageUrl(String v) {
		platformParams.put("imageUrl", v);
	}

	public void setSite(String v) {
		platformParams.put("site", v);
	}

	public void setSiteUrl(String v) {
		platformParams.put("siteUrl", v);
	}

	public void setComment(String v) {
		platformParams.put("comment", v);
	}

	public void setProductId(String v) {
		platformParams.put("productId", v);
	}

	public void setStoreId(String v) {
		platformParams.put("storeId", v);
	}

	public void setSilent(boolean v) {
		platformParams.put("silent", v);
	}

	public void setCaller(String v) {
		platformParams.put("caller", v);
	}

	public void setShareType(String v) {
		platformParams.put("shareType", v);
	}

	public void setRebate(String v) {
		platformParams.put("rebate", v);
	}

	public void setIntegral(String v) {
		platformParams.put("integral", v);
	}

	public void show(final Context context) {
		// A new dialog is built on each call, so each show reflects the settings at that moment.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		((TextView) dialog.findViewById(R.id.tv_share_title)).setText(tvShareTitle);
		dialog.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is dismissed before the chooser starts, so it is not left open behind
				// it.
				dialog.dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, title);
				// Text and url are joined with a newline, and a null field turns into the word
				// null, e.g. text "Hi" with no url gives "Hi\nnull".
				send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
				// The chooser's heading is the same tvShareTitle that titles the panel.
				context.startActivity(Intent.createChooser(send, tvShareTitle));
			}
		});
		int[] buttons = { R.id.btn_copy_info, R.id.btn_preview, R.id.btn_edit, R.id.btn_delete };
		for (int i = 0; i < buttons.length; i++) {
			// Each listener keeps its own copy of the loop counter, so for example the delete
			// button reports 3.
			final int index = i;
			View button = dialog.findViewById(buttons[i]);
			// Hidden buttons are set to GONE and take no space, and the others are forced visible
			// whatever the layout says.
			button.setVisibility(hidden[i] ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The panel closes before the listener runs, whichever side button was
					// pressed.
					dialog.dismiss();
					listener.onClick(index);
				}
			});
		}
		dialog.show();
	}
}
