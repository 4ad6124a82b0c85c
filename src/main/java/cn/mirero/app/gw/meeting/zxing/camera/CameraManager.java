/*
 * Singleton: get() returns null until init() has run. Callers use the order init, openDriver,
 * startPreview, then requestPreviewFrame and requestAutoFocus, with stopPreview and closeDriver at
 * the end. Each request delivers at most one message: the callbacks drop their handler after
 * forwarding, so the decode loop must ask again for every frame and every focus round.
 * cameraResolution is set while opening and read by PreviewCallback to tag each frame with its
 * width and height.
 */
package cn.mirero.app.gw.meeting.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理（单例）：打开/关闭相机，开始/停止预览，把一帧预览数据交给解码线程，定时对焦。
 * 预览帧为相机的 YUV(NV21) 数据，整帧交给 zxing 解码。
 * 系统属性 {@link ImageFileCamera#PROPERTY_IMAGE} 指定一个图片文件时，用 ImageFileCamera 代替设备相机，
 * 预览帧取自该图片。
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** 两次自动对焦的间隔 */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	/**
	 * Created once. Later init calls with another Context are ignored.
	 */
	private static CameraManager cameraManager;

	/** 屏幕分辨率 */
	private final Point screenResolution;
	/** 预览尺寸（相机横向） */
	private Point cameraResolution;

	private Camera camera;
	private ImageFileCamera imageCamera;
	private boolean previewing;

	private final PreviewCallback previewCallback = new PreviewCallback();
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

	/**
	 * 以调用方的 Context（取屏幕尺寸）初始化单例，只在第一次调用时创建
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 打开相机并把预览显示到 holder 上
	 * 
	 * @throws IOException 相机无法打开时
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second open while a source is already open does nothing.
		if (camera != null || imageCamera != null) {
			return;
		}
		// When the property is unset or empty, the device camera is opened instead.
		String imagePath = System.getProperty(ImageFileCamera.PROPERTY_IMAGE);
		if (imagePath != null && imagePath.length() > 0) {
			imageCamera = new ImageFileCamera(imagePath);
			cameraResolution = new Point(imageCamera.getWidth(), imageCamera.getHeight());
			return;
		}
		// Camera.open() opens the first back-facing camera and returns null when there is none.
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("no camera");
		}
		camera.setPreviewDisplay(holder);
		// Parameters are applied after the preview surface is attached, and startPreview comes
		// later.
		setDesiredCameraParameters(camera);
	}

	/**
	 * 关闭相机
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		imageCamera = null;
		previewing = false;
	}

	public void startPreview() {
		if (!previewing) {
			if (camera != null) {
				camera.startPreview();
				previewing = true;
			} else if (imageCamera != null) {
				// With the image file there is nothing to start. The flag only lets
				// requestPreviewFrame through.
				previewing = true;
			}
		}
	}

	public void stopPreview() {
		if (previewing) {
			if (camera != null) {
				camera.stopPreview();
			}
			// Clearing the handlers means a callback arriving after the stop forwards nothing.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，数据以 Message(what=message, arg1=宽, arg2=高, obj=byte[]) 发给 handler
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (!previewing) {
			return;
		}
		if (camera != null) {
			previewCallback.setHandler(handler, message);
			// The one-shot callback delivers only the next frame.
			camera.setOneShotPreviewCallback(previewCallback);
		} else if (imageCamera != null) {
			imageCamera.requestPreviewFrame(handler, message);
		}
	}

	/**
	 * 请求自动对焦，对焦完成后隔 AUTOFOCUS_INTERVAL_MS 把 message 发给 handler。图片代替相机时无需对焦
	 */
	public void requestAutoFocus(Handler handler, int message) {
		// With the image file, or when not previewing, this does nothing, so no focus message
		// arrives and the focus loop never starts.
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			try {
				// autoFocus throws a RuntimeException on cameras without auto-focus. It is
				// swallowed, and the focus loop simply ends.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持自动对焦的相机
			}
		}
	}

	/**
	 * 以整帧预览数据构造 zxing 的亮度源
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop rectangle is the whole frame with no mirroring. width and height are the
		// landscape preview size sent in arg1 and arg2.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	/**
	 * 选最接近屏幕（按横向比较）的预览尺寸，竖屏显示
	 */
	private void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// Preview sizes are listed in landscape, so the screen's long side is compared with the
		// width. Example: a 1080x1920 portrait screen becomes 1920x1080.
		Point screenForCamera = new Point(Math.max(screenResolution.x, screenResolution.y),
				Math.min(screenResolution.x, screenResolution.y));
		cameraResolution = findBestPreviewSize(parameters, screenForCamera);
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
		// Only the on-screen preview is rotated for portrait. Frame data stays in the landscape
		// preview size.
		camera.setDisplayOrientation(90);
	}

	private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Example: against 1920x1080, the size 1280x720 scores 640 + 360 = 1000, while
				// 1920x1088 scores 8 and wins. Strict < keeps the earlier size on ties.
				int diff = Math.abs(size.width - screen.x) + Math.abs(size.height - screen.y);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best == null) {
			// With no supported list, the camera's current preview size is kept.
			best = parameters.getPreviewSize();
		}
		return new Point(best.width, best.height);
	}

	/**
	 * 把一帧预览数据转发给解码线程
	 */
	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler previewHandler;
		private int previewMessage;

		void setHandler(Handler previewHandler, int previewMessage) {
			this.previewHandler = previewHandler;
			this.previewMessage = previewMessage;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				Message message = previewHandler.obtainMessage(previewMessage,
						cameraResolution.x, cameraResolution.y, data);
				message.sendToTarget();
				// Forwards once per request, matching setOneShotPreviewCallback.
				previewHandler = null;
			}
		}
	}

	/**
	 * 对焦完成后定时通知再次对焦
	 */
	private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
		private Handler autoFocusHandler;
		private int autoFocusMessage;

		void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
			this.autoFocusHandler = autoFocusHandler;
			this.autoFocusMessage = autoFocusMessage;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
				// The focus result rides in obj and arrives 1500ms later, so focusing repeats
				// about every 1.5s for as long as the handler asks again.
				autoFocusHandler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	}
}
