/*
 * Adds lazy lookup of the image content widget to the broadcast row holder, searching the
 * inherited row view and caching the result.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

public class BroadcastChatItemImageHolder extends BroadcastChatItemHolder {

	private ImageView contentView;

	public BroadcastChatItemImageHolder(View view) {
		super(view);
	}

	public ImageView getContentView() {
		if (null == contentView) {
			contentView = (ImageView) view.findViewById(R.id.content_iv);
		}
		return contentView;
	}

}
