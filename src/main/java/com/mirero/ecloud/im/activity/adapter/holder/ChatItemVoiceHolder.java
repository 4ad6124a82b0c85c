/*
 * Gives an adapter cached access to the widgets of one voice chat message row. Each getter looks
 * its widget up by id in the view inherited from ChatItemHolder on first request and keeps it in a
 * field. Calls after the first return the stored reference without walking the view tree again.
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

/**
 *Title: ChatItemVoiceHolder
 *Description: 音频消息封装holder
 */
public class ChatItemVoiceHolder extends ChatItemHolder {

	private TextView tvVoiceSize;
	private ImageView ivVoiceIco;
    private ProgressBar ivloadingBar;
    private ImageView ivNewFlag;
	private ImageView ivDownloadStatus;
	
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;
	/** 矩形消息框容器 */
	private FrameLayout voiceLayout;
	
	/**
	 * Passes the inflated voice row to ChatItemHolder, whose view field all getters search.
	 */
	public ChatItemVoiceHolder(View baseView) {
		super(baseView);
	}

	public TextView getTvVoiceSize() {
		// Cached only after a non-null lookup; when the id is absent, findViewById returns null
		// and the search repeats on every call.
		if(tvVoiceSize == null){
			tvVoiceSize = (TextView) view.findViewById(R.id.tvVoiceSize);
		}
		return tvVoiceSize;
	}

	public ImageView getIvVoiceIco() {
		if(ivVoiceIco == null){
			ivVoiceIco = (ImageView) view.findViewById(R.id.ivVoiceIco);
		}
		return ivVoiceIco;
	}

	public ProgressBar getIvloadingBar() {
		if(ivloadingBar == null){
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public ImageView getIvNewFlag() {
		if(ivNewFlag == null){
			ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
		}
		return ivNewFlag;
	}

	public ImageView getIvDownloadStatus() {
		if(ivDownloadStatus == null){
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}
	
	public FrameLayout getVoiceLayout() {
		if(voiceLayout == null){
			voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
		}
		return voiceLayout;
	}


	/**
	 * ChatItemVideoHolder's getters read the same ChatItem_rl and ChatItem_ly ids.
	 */
	public RelativeLayout getChatitemrl() {
		if(chatitem_rl == null){
			chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if(chatitem_ly == null){
			chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}
}
