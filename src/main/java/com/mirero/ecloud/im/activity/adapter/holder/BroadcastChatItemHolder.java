/*
 * Wraps one broadcast chat row view and hands out its child widgets. Each getter looks up its
 * widget by id only on the first call, then keeps it in a field so later calls skip the view-tree
 * search. The image, text and voice subclasses reuse the protected view for their own lookups.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class BroadcastChatItemHolder {
	/**
	 * Root of the row that every getter searches beneath, so it must be the inflated layout
	 * holding the ids used here.
	 */
	protected View view;

	private TextView reciverText;
	private TextView chatdateText;
	private RelativeLayout reciverLayout;
	private ProgressBar pbSending;
	private ImageView ivMsgSendFail;
	private TextView newReplyCount;

	public BroadcastChatItemHolder(View view) {
		super();
		this.view = view;
	}

	public TextView getReciverText() {
		if (null == reciverText) {
			reciverText = (TextView) view.findViewById(R.id.reciver_tv);
		}
		return reciverText;
	}

	public TextView getChatdateText() {
		if (null == chatdateText) {
			chatdateText = (TextView) view.findViewById(R.id.tvchatdate);
		}
		return chatdateText;
	}

	public RelativeLayout getReciverLayout() {
		if (null == reciverLayout) {
			reciverLayout = (RelativeLayout) view.findViewById(R.id.reciver_div);
		}
		return reciverLayout;
	}

	public ProgressBar getPbSending() {
		if (null == pbSending) {
			pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
		}
		return pbSending;
	}

	public ImageView getIvMsgSendFail() {
		if (null == ivMsgSendFail) {
			ivMsgSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
		}
		return ivMsgSendFail;
	}

	public TextView getNewReplyCount() {
		if (null == newReplyCount) {
			newReplyCount = (TextView) view.findViewById(R.id.tvreplycount);
		}
		return newReplyCount;
	}
}
