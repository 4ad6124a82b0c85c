/*
 * Plays a local video file into a TextureView's surface. setDataSource replaces any current player
 * and prepares a new one asynchronously. The surface is attached once both the player and the
 * surface exist, whichever comes first. mIsPrepared gates start, pause and isPlaying. A play call
 * made before preparation finishes is kept in mPlayWhenPrepared and carried out in onPrepared.
 * stop and surface destruction release the player, so setDataSource must be called again before
 * playing.
 */
package com.mirero.ecloud.im.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * 在聊天气泡和播放界面里直接播放视频的 TextureView。
 * setDataSource 后异步准备，准备好时回调 onVideoPrepared；play 在准备好之前调用时，准备好后自动开始播放；
 * 播放结束回调 onVideoEnd。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
	private static final String TAG = "TextureVideoView";

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private String mDataSource;
	/**
	 * True only between onPrepared and the next release; MediaPlayer start and isPlaying are not
	 * valid before preparation.
	 */
	private boolean mIsPrepared;
	// play() 已调用但尚未准备好
	private boolean mPlayWhenPrepared;
	private MediaPlayerListener mListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	public void setListener(MediaPlayerListener listener) {
		mListener = listener;
	}

	/**
	 * 设置视频文件路径并开始准备，之前的播放被停止。
	 */
	public void setDataSource(String path) {
		mDataSource = path;
		mIsPrepared = false;
		mPlayWhenPrepared = false;
		// prepare releases the old player, so any previous video stops here.
		prepare();
	}

	private void prepare() {
		if (mDataSource == null) {
			return;
		}
		releasePlayer();
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mDataSource);
			// The surface may not exist yet; onSurfaceTextureAvailable attaches it later.
			if (mSurface != null) {
				mMediaPlayer.setSurface(mSurface);
			}
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mIsPrepared = true;
					if (mPlayWhenPrepared) {
						mPlayWhenPrepared = false;
						mp.start();
					}
					if (mListener != null) {
						mListener.onVideoPrepared();
					}
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mListener != null) {
						mListener.onVideoEnd();
					}
				}
			});
			// Returns at once; onPrepared is called later on the looper of the thread that created
			// the player.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setDataSource " + mDataSource, e);
			// After a failure no player remains, so play does nothing until a new data source is
			// set.
			releasePlayer();
		}
	}

	public void play() {
		if (mMediaPlayer == null) {
			return;
		}
		if (mIsPrepared) {
			// A play call while already playing is ignored.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		} else {
			mPlayWhenPrepared = true;
		}
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		mPlayWhenPrepared = false;
		// MediaPlayer.stop is called only on a prepared, playing player; releasePlayer covers
		// every other state.
		if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		releasePlayer();
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		// If setDataSource ran before the surface existed, the waiting player gets the surface
		// here.
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// 视图离开窗口时结束播放
		stop();
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the player when the view leaves its window, even if the surface callback has
		// not run.
		stop();
	}

	public interface MediaPlayerListener {
		void onVideoPrepared();

		void onVideoEnd();
	}
}
