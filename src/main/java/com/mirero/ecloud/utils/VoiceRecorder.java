package com.mirero.ecloud.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音: records from the microphone into an AMR file at the given path between measureStart and
 * measureStop.
 */
public class VoiceRecorder {

	private final String path;
	private MediaRecorder recorder;

	public VoiceRecorder(String path) {
		this.path = path;
	}

	public void measureStart() {
		if (recorder != null) {
			return;
		}
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			release();
		} catch (RuntimeException e) {
			e.printStackTrace();
			release();
		}
	}

	public void measureStop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start (no data yet) throws; the file is then empty
			e.printStackTrace();
		}
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
