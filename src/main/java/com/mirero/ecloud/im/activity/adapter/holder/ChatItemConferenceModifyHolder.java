/*
 * Exposes the content, see and reply text widgets of a conference modification chat row, each
 * found under the inherited view on first use and cached for reuse.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemConferenceModifyHolder extends ChatItemHolder {
	private TextView confContent;
	private TextView confSee;
	private TextView confReply;

	/**
	 * Only stores the view; no lookups run until a getter is called.
	 */
	public ChatItemConferenceModifyHolder(View baseView) {
		super(baseView);
	}

	public TextView getConfContent() {
		if (confContent == null) {
			confContent = (TextView) view.findViewById(R.id.item_conf_modify_content);
		}
		return confContent;
	}
	
	public TextView getConfSee() {
		if (confSee == null) {
			confSee = (TextView) view.findViewById(R.id.item_conf_modify_see);
		}
		return confSee;
	}
	
	public TextView getConfReply() {
		if (confReply == null) {
			confReply = (TextView) view.findViewById(R.id.item_conf_modify_reply);
		}
		return confReply;
	}
}
