/*
 * Runs barcode decoding on a worker thread that owns its own Looper, so messages posted to its
 * handler are handled off the calling thread. The constructor builds the decode hints once. run()
 * prepares the Looper, creates the DecodeHandler with those hints and then loops. getHandler()
 * waits on a one-shot latch until run() has made the handler, so start() must be called before it
 * or the caller blocks indefinitely.
 */
package cn.mirero.app.gw.meeting.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import cn.mirero.app.gw.meeting.zxing.activity.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：带自己的 Looper，预览帧交给其中的 DecodeHandler 解码
 */
final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	/**
	 * Counted down once in run(), right after handler is assigned; the latch also makes that
	 * assignment visible to the thread returning from getHandler().
	 */
	private final CountDownLatch handlerInitLatch;

	/**
	 * @param decodeFormats 要识别的码制，为空时识别二维码、Data Matrix 及常见一维码
	 * @param characterSet 字符集，为null时由 zxing 判断
	 */
	DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
		// Holds at most two hints: POSSIBLE_FORMATS always, and CHARACTER_SET only when one was
		// given.
		hints = new Hashtable<DecodeHintType, Object>(3);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>(EnumSet.of(BarcodeFormat.QR_CODE,
					BarcodeFormat.DATA_MATRIX, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
					BarcodeFormat.CODABAR));
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// 继续，返回当前的 handler
		}
		// After an interrupt this can still be null if run() had not yet created the handler.
		return handler;
	}

	@Override
	public void run() {
		// Must come before the handler is built so the DecodeHandler can bind to this thread's
		// Looper.
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		// Blocks here, dispatching messages, until the Looper is quit.
		Looper.loop();
	}
}
