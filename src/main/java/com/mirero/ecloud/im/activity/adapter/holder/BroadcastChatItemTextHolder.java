/*
 * Adds lazy lookup of the text content widget to the broadcast row holder, searching the inherited
 * row view once and caching it.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class BroadcastChatItemTextHolder extends BroadcastChatItemHolder {

	private TextView contentText;

	public BroadcastChatItemTextHolder(View view) {
		super(view);
	}

	public TextView getContentText() {
		if (null == contentText) {
			contentText = (TextView) view.findViewById(R.id.content_tv);
		}
		return contentText;
	}

}
