/*
 * Holds the widgets of a file-attachment chat row on top of the common chat row fields. Each
 * widget is found by id under the inherited view the first time it is asked for, and the cached
 * widget is reused afterwards. An icon, size, description, progress text and a progress bar sit
 * alongside three container layouts.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemAttachHolder extends ChatItemHolder {
	private ImageView ivAttachmentIco;
	private TextView tvAttachmentSize;
	private TextView tvAttachmentDesc;
	private TextView tvAttachmentProgress;
	private RelativeLayout chatContentCell;
	private ProgressBar progressBar;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemAttachHolder(View baseView) {
		super(baseView);
	}

	public ImageView getIvAttachmentIco() {
		if (ivAttachmentIco == null) {
			ivAttachmentIco = (ImageView) view.findViewById(R.id.ivAttachmentIco);
		}
		return ivAttachmentIco;
	}

	public TextView getTvAttachmentSize() {
		if (tvAttachmentSize == null) {
			tvAttachmentSize = (TextView) view.findViewById(R.id.tvAttachmentSize);
		}
		return tvAttachmentSize;
	}

	/**
	 * Returns the progress bar with id progressbar_chat_item_file. A null result is not cached, so
	 * a layout without that id is searched again on every call.
	 */
	public ProgressBar getProgress() {
		if (progressBar == null) {
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
		}
		return progressBar;
	}

	public TextView getTvAttachmentDesc() {
		if (tvAttachmentDesc == null) {
			tvAttachmentDesc = (TextView) view.findViewById(R.id.tvAttachmentDesc);
		}
		return tvAttachmentDesc;
	}

	public TextView getTvAttachmentProgress() {
		if (tvAttachmentProgress == null) {
			tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
		}
		return tvAttachmentProgress;
	}

	/**
	 * The cast must match the widget type in the inflated layout. Here chatContentCell is read as
	 * a RelativeLayout, while the image and text holders read the same id as a FrameLayout, so a
	 * mismatched layout throws ClassCastException.
	 */
	public RelativeLayout getChatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = (RelativeLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public RelativeLayout getChatitemrl() {
		if (chatitem_rl == null) {
			chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if (chatitem_ly == null) {
			chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}
}
