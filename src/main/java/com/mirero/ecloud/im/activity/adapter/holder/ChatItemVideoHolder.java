/*
 * Caches the child views of one video chat message row so an adapter can bind them without
 * searching the view tree again. Each getter looks up its widget by id in the view field inherited
 * from ChatItemHolder the first time it is called, then keeps it in a field, so later calls on the
 * same holder return that same reference.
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
import com.mirero.ecloud.im.video.TextureVideoView;

/**
 *Title: ChatItemVideoHolder
 *Description: 视频消息封装holder
 */
public class ChatItemVideoHolder extends ChatItemHolder{
	/**
	 * Stays null until getIvImageIco runs; every other widget field here follows the same lazy
	 * rule.
	 */
	private ImageView ivImageIco;
	/** 视频加载 */
	private ImageView ivImageIcoNomal;
	/** 视频播放器 */
	private TextureVideoView mPlayerView;
	private ImageView videoPlayerIcon;
	/** 视频图片加载圆形进度条 */
	private ProgressBar ivloadingBar;
	/** 透明背景 */
	private ImageView ivImageTrans;
	private ImageView ivDownloadStatus;
	/** 进度文本 */
	private TextView tvImageProgress;
	
	private RelativeLayout chatitem_rl;
	private LinearLayout chatitem_ly;
	/** 矩形消息框容器 */
	private FrameLayout chatContentCell;

	/**
	 * Hands the inflated row to ChatItemHolder; the getters below search the inherited view field.
	 */
	public ChatItemVideoHolder(View baseView) {
		super(baseView);
	}

	public ImageView getIvImageIco() {
		// If findViewById finds no view with this id it returns null, the field stays null and the
		// search repeats on each call; a view of another type under this id makes the cast throw
		// ClassCastException.
		if(ivImageIco == null){
			ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}

	public ImageView getIvImageIcoNomal() {
		if(ivImageIcoNomal == null){
			ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	public ProgressBar getIvloadingBar() {
		if(ivloadingBar == null){
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}
	public ImageView getIvImageTrans() {
		if(ivImageTrans == null){
			ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}

	public ImageView getIvDownloadStatus() {
		if(ivDownloadStatus == null){
			ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public TextView getTvImageProgress() {
		if(tvImageProgress == null){
			tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}
	public FrameLayout getChatContentCell() {
		if(chatContentCell == null){
			chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}
	
	/**
	 * The view under movieVideoView must be a TextureVideoView, or the cast fails on the first
	 * call.
	 */
	public TextureVideoView getChatPlayerView(){
		if(mPlayerView == null){
			mPlayerView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
		}
		return mPlayerView;
	}
	public ImageView getVideoPlayerIcon() {
		if(videoPlayerIcon == null){
			videoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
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
