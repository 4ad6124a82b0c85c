/*
 * Runs on the decode thread's looper. For each decode message, it wraps the frame in a luminance
 * source, binarizes it with HybridBinarizer and runs MultiFormatReader with the hints given at
 * construction. It sends exactly one reply, succeeded or failed, to the activity's handler, and
 * that reply drives the next frame request. A quit message stops the looper.
 */
package cn.mirero.app.gw.meeting.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.zxing.activity.CaptureActivity;
import cn.mirero.app.gw.meeting.zxing.camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 在解码线程中解码预览帧，结果（成功时带缩略图）发回 CaptureActivity 的 handler
 */
final class DecodeHandler extends Handler {

	private final CaptureActivity activity;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.meeting_zxing_decode) {
			// obj, arg1 and arg2 carry the frame bytes, width and height, as packed by
			// CameraManager's preview callback.
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.meeting_zxing_quit) {
			// Ending Looper.loop lets the thread finish, so quitSynchronously's join can return.
			Looper.myLooper().quit();
		}
	}

	/**
	 * 解码一帧预览数据
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState reuses the hints set in the constructor instead of resetting them on
			// every call.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 本帧未识别到
		} finally {
			// reset runs whether or not the frame decoded, clearing reader state before the next
			// frame.
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			Message message = Message.obtain(activity.getHandler(), R.id.meeting_zxing_decode_succeeded, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail travels under BARCODE_BITMAP, where CaptureActivityHandler reads it
			// back.
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, toBitmap(source));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// Even a miss is reported, because the failed message is what makes
			// CaptureActivityHandler request the next frame.
			Message message = Message.obtain(activity.getHandler(), R.id.meeting_zxing_decode_failed);
			message.sendToTarget();
		}
	}

	/**
	 * 预览帧的灰度缩略图（宽高各为一半）
	 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		// Example: a 1280x720 frame gives a 640x360 thumbnail of grey ARGB pixels.
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}
}
