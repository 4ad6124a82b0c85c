/*
 * Runs a QR scan loop with one preview frame in flight at a time. Once the surface exists and the
 * camera opens, startScanning starts a decode thread and asks CameraManager for one frame for
 * DecodeHandler. DecodeHandler posts the outcome to ResultHandler on the main thread: a failure
 * requests the next frame, and a success stops scanning, vibrates, delivers the text and finishes.
 */
package cn.mirero.app.gw.zxing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.plugins.WDQRCodePlugin;
import cn.mirero.app.gw.meeting.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 浏览器的扫一扫（WDQRCodePlugin 和浏览器菜单打开）：相机预览帧在解码线程里用 zxing 识别二维码，
 * 识别到后振动一下，把内容交给页面（WDQRCodePlugin 的回调）并关闭。
 * 相机由 meeting.zxing.camera.CameraManager 管理（一次运行里可用图片文件代替相机给出预览帧）。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;
	private static final int MSG_AUTO_FOCUS = 4;

	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It lets onResume open the camera at
	 * once when the surface survived a pause.
	 */
	private boolean hasSurface = false;
	/**
	 * True between startScanning and stopScanning. It makes both calls idempotent and makes
	 * ResultHandler drop messages that arrive after a stop.
	 */
	private boolean scanning = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler resultHandler = new ResultHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		// This must run before any CameraManager.get() call in the lifecycle methods.
		CameraManager.init(getApplication());

		findViewById(R.id.capture_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Without a surface, the camera is opened later from surfaceCreated.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scanning stops before the driver closes, because stopScanning still calls stopPreview
		// through CameraManager.
		stopScanning();
		CameraManager.get().closeDriver();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException e) {
			cameraError();
			return;
		} catch (RuntimeException e) {
			// 相机被占用或没有权限
			cameraError();
			return;
		}
		startScanning();
	}

	private void cameraError() {
		Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void startScanning() {
		if (scanning) {
			return;
		}
		scanning = true;
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper());
		// Only one frame is requested. The next is requested only after a failed decode comes
		// back, so frames never queue up on the decode thread.
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
		CameraManager.get().requestAutoFocus(resultHandler, MSG_AUTO_FOCUS);
	}

	private void stopScanning() {
		if (!scanning) {
			return;
		}
		scanning = false;
		CameraManager.get().stopPreview();
		// Pending decode messages are dropped before quitting. join waits at most 500 ms, so
		// onPause is not held up long by a slow decode.
		decodeHandler.removeMessages(MSG_DECODE);
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
		// These are removed after the join, so results that a finishing decode posted are
		// discarded too.
		resultHandler.removeMessages(MSG_DECODE_SUCCEEDED);
		resultHandler.removeMessages(MSG_DECODE_FAILED);
		resultHandler.removeMessages(MSG_AUTO_FOCUS);
	}

	/**
	 * 识别成功：把内容交给页面，关闭
	 */
	void handleDecode(Result result) {
		stopScanning();
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
		// The text is delivered only when a plugin callback is waiting and not yet finished;
		// otherwise it is dropped and the screen still closes.
		if (WDQRCodePlugin.callbackContext != null
				&& !WDQRCodePlugin.callbackContext.isFinished()) {
			WDQRCodePlugin.callbackContext.success(result.getText());
		}
		finish();
	}

	/** 主线程：解码结果、继续取帧、定时对焦 */
	private class ResultHandler extends Handler {

		ResultHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages already queued when scanning stopped are ignored.
			if (!scanning) {
				return;
			}
			switch (msg.what) {
			case MSG_DECODE_SUCCEEDED:
				handleDecode((Result) msg.obj);
				break;
			case MSG_DECODE_FAILED:
				CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
				break;
			case MSG_AUTO_FOCUS:
				// Re-arms focus with this handler as the target, so focus requests repeat for as
				// long as scanning stays on.
				CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
				break;
			default:
				break;
			}
		}
	}

	/** 解码线程：识别一帧预览数据（arg1 宽，arg2 高，obj 数据） */
	private class DecodeHandler extends Handler {

		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper) {
			super(looper);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
					DecodeHintType.class);
			// Only QR codes are tried, and byte content is read as UTF-8.
			hints.put(DecodeHintType.POSSIBLE_FORMATS,
					Collections.singletonList(BarcodeFormat.QR_CODE));
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_DECODE) {
				return;
			}
			Result result = null;
			LuminanceSource source = CameraManager.get().buildLuminanceSource(
					(byte[]) msg.obj, msg.arg1, msg.arg2);
			try {
				result = reader.decodeWithState(new BinaryBitmap(
						new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// 本帧未识别到
			} finally {
				// reset in finally clears the state that decodeWithState keeps, so each frame is
				// decoded fresh whether or not this one succeeded.
				reader.reset();
			}
			if (result != null) {
				resultHandler.obtainMessage(MSG_DECODE_SUCCEEDED, result)
						.sendToTarget();
			} else {
				resultHandler.sendEmptyMessage(MSG_DECODE_FAILED);
			}
		}
	}
}
