/*
 * Caches the notice text, date and rename container of a chat notice row, each found under its own
 * private view on first request. It does not extend the chat row holder, so it shares none of that
 * class's widgets.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 聊天画面项目公告类型holder类
 */
public class ChatItemNoticeHolder {
	private View view;
	private RelativeLayout rlChangeName;
	private TextView tvChatNotice;
	private TextView tvChatDate;

	public ChatItemNoticeHolder(View baseView) {
		super();
		this.view = baseView;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	public RelativeLayout getRlChangeName() {
		if (rlChangeName == null) {
			rlChangeName = (RelativeLayout) view.findViewById(R.id.change_chat_name_rl);
		}
		return rlChangeName;
	}

}
