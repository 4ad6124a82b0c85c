/*
 * Starts the decode thread and runs a frame loop as a small state machine. A failed decode sets
 * PREVIEW and requests the next frame. A successful one sets SUCCESS, stops requesting and hands
 * the result to the activity. A restart_preview message resumes the loop from SUCCESS.
 * quitSynchronously sets DONE, stops the preview and waits for the decode thread to exit.
 */
package cn.mirero.app.gw.meeting.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.zxing.activity.CaptureActivity;
import cn.mirero.app.gw.meeting.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的消息处理：创建即开始预览并启动解码线程，逐帧请求解码直到成功，
 * 成功后交给 CaptureActivity.handleDecode，不再取帧（再次扫码需新建一个 handler）。
 */
public final class CaptureActivityHandler extends Handler {

	private static final String TAG = CaptureActivityHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets the guard in restartPreviewAndDecode pass on the first call.
		state = State.SUCCESS;
		// 开始预览并解码
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.meeting_zxing_auto_focus) {
			// 每次对焦完成后隔一段时间再对焦，解码成功后停止
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.meeting_zxing_auto_focus);
			}
		} else if (message.what == R.id.meeting_zxing_restart_preview) {
			// Has an effect only in SUCCESS state, per the guard below.
			restartPreviewAndDecode();
		} else if (message.what == R.id.meeting_zxing_decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null
					: (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.meeting_zxing_decode_failed) {
			// 未识别到，继续取下一帧
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.meeting_zxing_decode);
		}
	}

	/**
	 * 停止预览并结束解码线程，返回前等待其退出
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message makes DecodeHandler stop its looper, which ends the thread so join
		// returns.
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.meeting_zxing_quit);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// 丢弃尚未处理的解码结果
		removeMessages(R.id.meeting_zxing_decode_succeeded);
		removeMessages(R.id.meeting_zxing_decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The guard stops a restart during PREVIEW from doubling the frame requests, and ignores
		// restarts after DONE.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.meeting_zxing_decode);
			CameraManager.get().requestAutoFocus(this, R.id.meeting_zxing_auto_focus);
			activity.drawViewfinder();
		}
	}
}
