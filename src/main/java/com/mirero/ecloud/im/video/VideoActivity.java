/*
 * Records a short video or picks a local one, and returns its path as the "path" result. The
 * recorder view writes to a per-chat file named with the current time. A message with what 1 on
 * handler stops recording and finishes with the recorder's file. A result with request code 0
 * finishes with the "path" it carries. showUntilCancel keeps the hint toast on screen by reposting
 * itself every three seconds while toast_press is set.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

/**
 * 小视频：按住录制（上滑取消，松手发送），或从本地视频中选一个。结果路径以 "path" 返回。
 */
public class VideoActivity extends BaseActivity {

	public static final String TAG = "VideoActivity";

	Toast toast_press;
	MovieRecorderView mRecorderView;
	String videoFilePath;

	/**
	 * what 1：录制结束（松手或录满），停止录制并返回文件
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Recording stops before the file path is returned, so the recorder has finished
				// with the file.
				mRecorderView.stop();
				finishWithPath(mRecorderView.getVecordFile());
			}
		}
	};

	private final Runnable showToastAgain = new Runnable() {
		@Override
		public void run() {
			showUntilCancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record);
		initHeader();
		setTopTitle(R.string.video_record_title);
		hiddenFunctionButton();
		// The directory comes from FileHelper.ECLOUD_VIDEO with usercode and chatid, followed by
		// the current time in milliseconds and ".mp4", so each recording gets a new name.
		videoFilePath = String.format(FileHelper.ECLOUD_VIDEO, usercode, getIntent().getStringExtra("chatid"))
				+ System.currentTimeMillis() + ".mp4";
		mRecorderView = (MovieRecorderView) findViewById(R.id.movie_recorder_view);
		Button recordButton = (Button) findViewById(R.id.video_record_btn);
		recordButton.setOnTouchListener(new VideoTouchListener(this));
		findViewById(R.id.video_local_btn).setOnClickListener(new VideoInfoOpenListener(this));
	}

	/**
	 * 让提示一直显示，直到 toast_press 被取消置空
	 */
	public void showUntilCancel() {
		if (toast_press == null) {
			return;
		}
		toast_press.show();
		// Removing the pending repost first keeps at most one in the queue, however often this is
		// called.
		handler.removeCallbacks(showToastAgain);
		handler.postDelayed(showToastAgain, 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			finishWithPath(data.getStringExtra("path"));
		}
	}

	private void finishWithPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the repost ends the toast loop once the activity is gone, and the recorder is
		// stopped in case it is still running.
		handler.removeCallbacks(showToastAgain);
		mRecorderView.stop();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
