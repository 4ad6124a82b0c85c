/*
 * Holds the title, content, thumbnail and content cell of a single image-text chat row, on top of
 * the common chat row fields. Each getter looks up its id under the inherited view once and caches
 * the widget.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 单条图文显示
 */
public class ChatItemSingleImageTextHolder extends ChatItemHolder {

	private TextView tvChatTitle;
	private TextView tvChatContent;
	// 图片缩略图
	private ImageView ivImageIco_nomal;
	private RelativeLayout chatContentCell;

	public ChatItemSingleImageTextHolder(View baseView) {
		super(baseView);
	}

	public TextView getTvChatTitle() {
		if (tvChatTitle == null) {
			tvChatTitle = (TextView) view.findViewById(R.id.image_text_title_tv);
		}
		return tvChatTitle;
	}

	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = (TextView) view.findViewById(R.id.image_text_info_tv);
		}
		return tvChatContent;
	}

	/**
	 * Returns the ImageView with id ivImageIco_nomal despite the getter name.
	 */
	public ImageView getTvChatImage() {
		if (ivImageIco_nomal == null) {
			ivImageIco_nomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIco_nomal;
	}

	/**
	 * Here chatContentCell is cast to RelativeLayout, so this holder needs a layout that uses that
	 * type for the id.
	 */
	public RelativeLayout getchatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = (RelativeLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

}
