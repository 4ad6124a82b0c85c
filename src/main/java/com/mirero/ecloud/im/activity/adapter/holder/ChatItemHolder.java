/*
 * Base holder for chat rows: it keeps the inflated row view and lazily resolves the widgets shared
 * by its subclasses, such as date, avatar, user name, send status and notice text. Each getter
 * calls findViewById once, stores the widget and returns the stored one afterwards. Subclasses
 * read the protected view to look up their own widgets the same way.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemHolder {
	/**
	 * Protected so subclasses can search the same row. It is set once in the constructor, and
	 * every cached widget belongs to it.
	 */
	protected View view;

	private ImageView ivUserAlbum;
	private ImageView ivLeaveIco;
	private TextView tvChatDate;
	private ImageView ivSendStatus;
	private ProgressBar sendProgress;
	private TextView tvUserName;
	private TextView yhbyView;
	private ImageView receiptMessageIcon;

	private TextView tvChatNotice;

	// 撤回提醒
	private TextView tvChatRevoke;

	public ChatItemHolder(View view) {
		super();
		this.view = view;
	}

	/**
	 * Returns the wrapped row itself, which callers can use without triggering any lookup.
	 */
	public View getView() {
		return view;
	}

	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	public ImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	public ImageView getIvLeaveIco() {
		if (ivLeaveIco == null) {
			ivLeaveIco = (ImageView) view.findViewById(R.id.ivLeaveIco);
		}
		return ivLeaveIco;
	}

	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	public TextView getYhbyView() {
		if (null == yhbyView) {
			yhbyView = (TextView) view.findViewById(R.id.yhby_view);
		}
		return yhbyView;
	}

	public ImageView getReceiptMessageIcon() {
		if (null == receiptMessageIcon) {
			receiptMessageIcon = (ImageView) view.findViewById(R.id.dingxiaoxi_view);
		}
		return receiptMessageIcon;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	/**
	 * A null result is not stored, so a row layout without tvChatRevoke repeats the search on
	 * every call, and callers must handle null.
	 */
	public TextView getTvChatRevoke() {
		if (null == tvChatRevoke) {
			tvChatRevoke = (TextView) view.findViewById(R.id.tvChatRevoke);
		}
		return tvChatRevoke;
	}

}
