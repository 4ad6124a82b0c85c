/*
 * Caches the widgets of one broadcast conversation list row: each getter searches the wrapped view
 * for its id the first time and returns the stored widget after that. It stands alone, keeping its
 * own private root view instead of sharing the chat row holder base.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class BroadcastConversationHolder {
	private View baseView;

	private ImageView contactLogo;
	private TextView contactName;
	private TextView time;
	private TextView content;
	private TextView unReadCount;

	/**
	 * The view passed here is the only root searched, so it must not be null when any getter runs.
	 */
	public BroadcastConversationHolder(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getContactLogo() {
		if (null == contactLogo) {
			contactLogo = (ImageView) baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	public TextView getContactName() {
		if (null == contactName) {
			contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	public TextView getTime() {
		if (null == time) {
			time = (TextView) baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}

	public TextView getContent() {
		if (null == content) {
			content = (TextView) baseView.findViewById(R.id.contact_content_tv);
		}
		return content;
	}

	public TextView getUnReadCount() {
		if (null == unReadCount) {
			unReadCount = (TextView) baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}

}
