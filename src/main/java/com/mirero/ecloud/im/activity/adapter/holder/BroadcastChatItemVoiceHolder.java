/*
 * Extends the broadcast row holder with three voice-message widgets, each found under the
 * inherited row view on first request and kept in a field afterwards.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class BroadcastChatItemVoiceHolder extends BroadcastChatItemHolder {

	private ImageView voiceIconView;
	private TextView voiceSizeText;
	private RelativeLayout voiceLayout;

	public BroadcastChatItemVoiceHolder(View view) {
		super(view);
	}

	public ImageView getVoiceIconView() {
		// If the layout lacks this id, findViewById returns null, the field stays null and every
		// call repeats the search.
		if (null == voiceIconView) {
			voiceIconView = (ImageView) view.findViewById(R.id.ivVoiceIco);
		}
		return voiceIconView;
	}

	public TextView getVoiceSizeText() {
		if (null == voiceSizeText) {
			voiceSizeText = (TextView) view.findViewById(R.id.tvVoiceSize);
		}
		return voiceSizeText;
	}

	public RelativeLayout getVoiceLayout() {
		if (null == voiceLayout) {
			voiceLayout = (RelativeLayout) view.findViewById(R.id.voice_layout);
		}
		return voiceLayout;
	}

}
