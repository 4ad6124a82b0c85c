/*
 * Camera preview and short video capture on a SurfaceView. The camera opens when the surface is
 * created and is released when the surface is destroyed. record unlocks the camera, hands it to a
 * MediaRecorder and starts a once-per-second Timer. The Timer counts seconds and, on reaching
 * MAX_TIME, stops recording and calls the listener. stop releases the recorder and reconnects the
 * camera so preview can go on, and does nothing when no recording is running.
 */
package com.mirero.ecloud.im.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像 view：预览后置摄像头，record 开始录到给定文件，满 MAX_TIME 秒自动停止并回调
 * OnRecordFinishListener；getTimeCount 返回已录秒数。
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {

	/** 最长录制秒数 */
	private static final int MAX_TIME = 10;

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private Timer mTimer;
	/**
	 * Count of timer ticks; written on the Timer thread and read through getTimeCount.
	 */
	private int mTimeCount;
	private String mRecordFile;
	private OnRecordFinishListener mOnRecordFinishListener;

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder holds the camera, so recording is stopped before the camera is released.
		stop();
		releaseCamera();
	}

	private void openCamera() {
		// Both surfaceCreated and record call this, so an open camera is kept.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				// Turns the preview 90 degrees for portrait; the recording gets the same rotation
				// through setOrientationHint.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(getHolder());
				mCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A half-opened camera is released so that a later call can try again.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 开始录制到 path（目录不存在时创建）
	 */
	public void record(final OnRecordFinishListener onRecordFinishListener, String path) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		this.mRecordFile = path;
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// Opens the camera if the surface callback has not done so yet.
			openCamera();
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				// MediaRecorder can use the camera only after unlock; stop takes it back with
				// reconnect.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
			// The setters follow MediaRecorder's required order: sources, then output format, then
			// size, bit rate and encoders, then output file, then prepare and start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 320x240 video at 1024*1024 = 1,048,576 bits per second.
			mMediaRecorder.setVideoSize(320, 240);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mMediaRecorder.setOutputFile(path);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			// no recording: the recorder is released and the file removed, and no timer reports it finished
			e.printStackTrace();
			stop();
			file.delete();
			return;
		}
		mTimeCount = 0;
		mTimer = new Timer();
		// Runs on the Timer's own thread, first at once and then every 1000 ms, so the count
		// reaches MAX_TIME on the tenth run; the listener is called on that thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				if (mTimeCount == MAX_TIME) {
					stop();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish();
					}
				}
			}
		}, 0, 1000);
	}

	/**
	 * 停止录制（未在录制时什么也不做）
	 */
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was captured, so
				// it is caught and the recorder is still released.
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null) {
				try {
					// Takes back the camera lock given up by unlock in record.
					mCamera.reconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getVecordFile() {
		return mRecordFile;
	}

	public int getTimeCount() {
		return mTimeCount;
	}
}
