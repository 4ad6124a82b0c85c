/*
 * Holds the widgets of an image chat row on top of the shared chat row fields from the base:
 * several image views, a GIF view, download status, a loading bar and progress text. Each getter
 * finds its widget under the inherited view the first time it is called and caches it for the life
 * of the holder.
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

public class ChatItemImageHolder extends ChatItemHolder {
	private ImageView ivDownloadStatus;
	private ProgressBar ivloadingBar;
	private ImageView ivImageIco;
	private ImageView ivImageIcoNomal;
	private ImageView ivGif;
	private ImageView ivImageTrans;
	private TextView tvImageProgress;
	private FrameLayout chatContentCell;
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;

	public ChatItemImageHolder(View baseView) {
		super(baseView);
	}

	public ImageView getIvGif() {
		if (ivGif == null) {
			ivGif = (ImageView) view.findViewById(R.id.ivGif);
		}
		return ivGif;
	}

	public ImageView getIvImageIco() {
		if (ivImageIco == null) {
			ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}

	/**
	 * Reads the id ivImageIco_nomal, separate from ivImageIco above, so the two views are cached
	 * independently.
	 */
	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal == null) {
			ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public ImageView getIvImageTrans() {
		if (ivImageTrans == null) {
			ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public TextView getTvImageProgress() {
		if (tvImageProgress == null) {
			tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}

	/**
	 * Casts chatContentCell to FrameLayout, as the text holder does, while the attachment holder
	 * casts the same id to RelativeLayout. The layout this holder wraps must use a FrameLayout
	 * there, or the cast throws ClassCastException.
	 */
	public FrameLayout getChatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	/**
	 * ChatItem_rl and ChatItem_ly are also resolved, with the same types, by the attachment and
	 * text holders.
	 */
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
