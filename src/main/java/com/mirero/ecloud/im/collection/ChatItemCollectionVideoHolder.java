/*
 * Row holder for video favorites, adding views for the thumbnail, loading bar, content frame,
 * in-place TextureVideoView player and play icon to the shared row views. Each getter searches the
 * row view only while its field is null and after that returns the cached view.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.video.TextureVideoView;

public class ChatItemCollectionVideoHolder extends ChatItemCollectionHolder{
	private ImageView ivImageIcoNomal;
	private ImageView ivImageIco;
	private ProgressBar ivloadingBar;
	private FrameLayout chatContentCell;
	 private TextureVideoView mPlayerView;

	private ImageView videoPlayerIcon;
	
	public ChatItemCollectionVideoHolder(View view){
		super(view);
	}
	
	public ImageView getIvImageIcoNomal(){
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
	
	public FrameLayout getChatContentCell(){
		if(chatContentCell==null){
			chatContentCell =  view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
		
	}
	 /**
	  * Looks up movieVideoView once, so repeated calls on one holder return the same player
	  * instance.
	  */
	 public TextureVideoView getChatPlayerView() {
		if(mPlayerView == null){
			mPlayerView = view.findViewById(R.id.movieVideoView);
		}
		 return mPlayerView;
	 }

	public ImageView getVideoPlayerIcon() {
		if (videoPlayerIcon == null) {
			videoPlayerIcon = view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
}
