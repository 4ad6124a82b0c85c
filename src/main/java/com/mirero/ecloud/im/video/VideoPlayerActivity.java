/*
 * Plays one video file in a player page. onCreate reads the "path" extra and wires a
 * TextureVideoView to PlayerCallback and PlayerClickListener, both built with this activity. It
 * then hides the icon view, hands the path to the player, and publishes the page through the
 * static instance field. onDestroy withdraws that reference and stops the player.
 */
package com.mirero.ecloud.im.video;

import android.os.Bundle;
import android.view.View;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

/**
 * 视频播放：全屏循环播放 "path" 指定的视频；点一下播放中的视频关闭页面。
 */
public class VideoPlayerActivity extends BaseActivity {

	public static final String TAG = "VideoPlayerActivity";
	/** 正在显示的播放页面（网页插件 WDVideoPlayPlugin 由此暂停、停止播放），没有时为 null */
	public static VideoPlayerActivity instance;

	public TextureVideoView mPlayerView;
	String playerFilePath;
	View ivVideoPlayerIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		playerFilePath = getIntent().getStringExtra("path");
		mPlayerView = (TextureVideoView) findViewById(R.id.video_player_view);
		ivVideoPlayerIcon = findViewById(R.id.ivVideoPlayerIcon);
		mPlayerView.setListener(new PlayerCallback(this));
		mPlayerView.setOnClickListener(new PlayerClickListener(this));
		ivVideoPlayerIcon.setVisibility(View.GONE);
		mPlayerView.setDataSource(playerFilePath);
		// Set last, after the view and its listeners are wired, so code that reaches the page
		// through instance always finds mPlayerView ready.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points at this page, so a newer page that has already
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
		mPlayerView.stop();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
