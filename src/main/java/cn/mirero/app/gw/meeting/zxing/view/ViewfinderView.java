/*
 * Draws the scanner overlay: a centred square frame computed from the view size, a mask over
 * everything outside it, and either a pulsing horizontal line inside the frame or a captured
 * bitmap scaled into it. While no bitmap is set, each onDraw advances the line's alpha and posts a
 * redraw of the frame area 100 ms later, which keeps the animation running. drawResultBitmap stops
 * that loop and drawViewfinder starts it again.
 */
package cn.mirero.app.gw.meeting.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.mirero.app.gw.R;

/**
 * 覆盖在相机预览上的取景框：框外半透明遮罩，框线和闪动的扫描线；
 * 识别成功后在框内显示识别到的那一帧。
 */
public final class ViewfinderView extends View {

	/**
	 * Alpha steps for the line; with the 100 ms redraw, one full pulse of eight steps takes 800
	 * ms.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 100L;
	/** 取景框边长的上下限(像素) */
	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 675;

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private int scannerAlpha;
	/**
	 * Reused by getFramingRect on every draw instead of allocating a new Rect per frame.
	 */
	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.meeting_viewfinder_mask);
		resultColor = resources.getColor(R.color.meeting_result_view);
		frameColor = resources.getColor(R.color.meeting_viewfinder_frame);
		laserColor = resources.getColor(R.color.meeting_viewfinder_laser);
		scannerAlpha = 0;
	}

	/**
	 * 取景框：居中的正方形，边长为较短边的3/4
	 */
	private Rect getFramingRect() {
		// Example: 1080x1920 gives 810, capped to 675, so left = 202 and top = 622; 300x280 gives
		// 210, raised to 240; a short side of 200 gives 200, so the frame then fills that side.
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height) * 3 / 4;
		if (size < MIN_FRAME_SIZE) {
			size = Math.min(MIN_FRAME_SIZE, Math.min(width, height));
		} else if (size > MAX_FRAME_SIZE) {
			size = MAX_FRAME_SIZE;
		}
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		frame.set(left, top, left + size, top + size);
		return frame;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();

		// 框外遮罩
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The right and bottom strips start one pixel past frame.right and frame.bottom, so the
		// unmasked area includes that last column and row, where the border is drawn.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// 识别到的帧画在框内
			paint.setAlpha(255);
			// A null source rect scales the whole bitmap into the frame.
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			// 框线
			paint.setColor(frameColor);
			canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

			// 框中间闪动的扫描线
			paint.setColor(laserColor);
			// setColor resets the alpha, so the pulse value has to be applied after it.
			paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
			scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
			int middle = frame.height() / 2 + frame.top;
			// Three pixels tall, from middle - 1 to middle + 1, and starts inside the 2-pixel left
			// border.
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

			// 只重绘框内
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * 清除识别结果，回到取景状态
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 在框内显示识别到的帧
	 */
	public void drawResultBitmap(Bitmap barcode) {
		// The bitmap is kept as given; the redraw this triggers posts no further animation frames
		// while it is set.
		resultBitmap = barcode;
		invalidate();
	}
}
