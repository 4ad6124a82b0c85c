/*
 * Caches the child views of one conversation-list row so each findViewById lookup runs at most
 * once per view that is found. Each getter searches baseView on its first call and keeps the
 * result in its field. Later calls return the cached view. If an id is absent from the row's
 * layout, findViewById returns null, the field stays null, and the lookup repeats on every call.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 会话列表一行的控件缓存（布局 im_recent_chat_item）。每个控件第一次取时查找，之后复用。
 */
public class ConversationHolder {
	/**
	 * Row root that every lookup searches; set once in the constructor.
	 */
	private View baseView;

	private ImageView contactLogo;
	private TextView contactName;
	private TextView content;
	private TextView time;
	private TextView unReadCount;
	private ImageView leaveIco;
	private ImageView notifyicon;

	public ConversationHolder(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getContactLogo() {
		if (contactLogo == null) {
			contactLogo = (ImageView) baseView.findViewById(R.id.contact_logo_iv);
		}
		return contactLogo;
	}

	public TextView getContactName() {
		if (contactName == null) {
			contactName = (TextView) baseView.findViewById(R.id.contact_name_tv);
		}
		return contactName;
	}

	public TextView getContent() {
		if (content == null) {
			content = (TextView) baseView.findViewById(R.id.tv_lastChatContent);
		}
		return content;
	}

	public TextView getTime() {
		if (time == null) {
			time = (TextView) baseView.findViewById(R.id.contact_time_tv);
		}
		return time;
	}

	public TextView getUnReadCount() {
		if (unReadCount == null) {
			unReadCount = (TextView) baseView.findViewById(R.id.contact_unread_tv);
		}
		return unReadCount;
	}

	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			leaveIco = (ImageView) baseView.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}

	public ImageView getNotifyicon() {
		if (notifyicon == null) {
			notifyicon = (ImageView) baseView.findViewById(R.id.iv_notifyicon);
		}
		return notifyicon;
	}
}
