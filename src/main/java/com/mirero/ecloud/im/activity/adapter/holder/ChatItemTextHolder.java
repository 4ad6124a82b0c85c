/*
 * Holds the widgets of a text chat row on top of the common chat row fields: the content text and
 * its linear container, a receipt icon, download status, a loading bar and three container
 * layouts. Every getter searches the inherited view for its id only while its field is still null,
 * then returns the cached widget.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemTextHolder extends ChatItemHolder {

	private ImageView ivReceipt;
	private ImageView ivDownloadStatus;
	private ProgressBar ivloadingBar;
	private TextView tvChatContent;
	private LinearLayout llChatContent;
	private FrameLayout chatContentCell;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemTextHolder(View baseView) {
		super(baseView);
	}

	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}

	/**
	 * The field is llChatContent but the id is ll_textContent. This getter and getTvChatContent
	 * return different widgets: the container and the text inside it.
	 */
	public LinearLayout getLlChatContent() {
		if (llChatContent == null) {
			llChatContent = (LinearLayout) view.findViewById(R.id.ll_textContent);
		}
		return llChatContent;
	}

	public ImageView getIvReceipt() {
		if (ivReceipt == null) {
			ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	/**
	 * chatContentCell is read as a FrameLayout here, matching the image holder. A layout with
	 * another type under that id makes the cast throw ClassCastException.
	 */
	public FrameLayout getChatContentCell() {
		if (null == chatContentCell) {
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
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
