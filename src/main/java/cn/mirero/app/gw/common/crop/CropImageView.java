/*
 * Keeps the crop frame in bitmap pixel coordinates and maps it to the screen through the scale and
 * offsets computed by updateScale. onDraw draws the bitmap fitted and centred, dims the four bands
 * around the frame, and outlines the frame. A drag converts the finger's movement into bitmap
 * pixels and moves the frame, clamped to the bitmap. The frame's size is set only by
 * resetCropRect, when the bitmap or aspect changes, never by touch.
 */
package cn.mirero.app.gw.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：图片居中缩放显示，上面一个可拖动的裁剪框（按给定宽高比取最大，否则为整张图），框外变暗
 */
public class CropImageView extends View {

	private Bitmap bitmap;
	private int aspectX = 0;
	private int aspectY = 0;

	/** 裁剪框，图片坐标 */
	private RectF cropRect = new RectF();

	/**
	 * Screen pixels per bitmap pixel. The two offsets are the margins that centre the scaled
	 * bitmap in the view.
	 */
	private float scale = 1f;
	private float offsetX = 0f;
	private float offsetY = 0f;

	/**
	 * The previous finger position, in view pixels, used to compute each move's delta.
	 */
	private float lastX;
	private float lastY;

	private Paint maskPaint = new Paint();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF viewRect = new RectF();

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ARGB with alpha 0x99 (153 of 255, about 60%) over black, for the area outside the frame.
		maskPaint.setColor(0x99000000);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Two density-independent pixels, converted to screen pixels.
		borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetCropRect();
		// Does nothing until the view has a size; onSizeChanged runs it again once layout happens.
		updateScale();
		invalidate();
	}

	/** 宽高比，任一为 0 时不限（裁剪框为整张图） */
	public void setAspect(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		resetCropRect();
		invalidate();
	}

	/** 裁剪框在图片上的区域 */
	public Rect getCropRect() {
		Rect rect = new Rect();
		// The float frame is rounded to whole pixels and then clipped, so rounding can never reach
		// past the bitmap's edge.
		cropRect.round(rect);
		if (bitmap != null) {
			rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		return rect;
	}

	private void resetCropRect() {
		if (bitmap == null) {
			cropRect.setEmpty();
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float w = bw;
		float h = bh;
		if (aspectX > 0 && aspectY > 0) {
			// Picks the largest frame of the given ratio that fits. For a 400×300 bitmap at 1:1,
			// 400 > 300, so w = 300 and the frame is (50, 0, 350, 300). For 300×400 the else
			// branch sets h = 300, giving (0, 50, 300, 350).
			if (bw * aspectY > bh * aspectX) {
				w = bh * aspectX / aspectY;
			} else {
				h = bw * aspectY / aspectX;
			}
		}
		cropRect.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
	}

	private void updateScale() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fits the whole bitmap inside the view. For a 1080×1500 view and a 400×300 bitmap: scale
		// = min(2.7, 5) = 2.7, offsetX = 0, and offsetY = (1500 − 810) / 2 = 345.
		scale = Math.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
		offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScale();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		RectF dst = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth()
				* scale, offsetY + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, null, dst, bitmapPaint);

		viewRect.set(offsetX + cropRect.left * scale, offsetY + cropRect.top
				* scale, offsetX + cropRect.right * scale, offsetY
				+ cropRect.bottom * scale);
		// Top, bottom, left and right bands are drawn separately, so the frame's interior is left
		// undimmed.
		canvas.drawRect(0, 0, getWidth(), viewRect.top, maskPaint);
		canvas.drawRect(0, viewRect.bottom, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(0, viewRect.top, viewRect.left, viewRect.bottom, maskPaint);
		canvas.drawRect(viewRect.right, viewRect.top, getWidth(),
				viewRect.bottom, maskPaint);
		canvas.drawRect(viewRect, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dividing by scale turns screen movement into bitmap pixels. At scale 2.7, a 27 px
			// drag moves the frame 10 px.
			float dx = (event.getX() - lastX) / scale;
			float dy = (event.getY() - lastY) / scale;
			lastX = event.getX();
			lastY = event.getY();
			moveCropRect(dx, dy);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 平移裁剪框，不超出图片 */
	void moveCropRect(float dx, float dy) {
		// Clamps the shift to the room left on each side. With left 50, right 350 and width 400,
		// dx is limited to [−50, 50], so 80 becomes 50. Callers must make sure bitmap is set.
		dx = Math.max(-cropRect.left,
				Math.min(dx, bitmap.getWidth() - cropRect.right));
		dy = Math.max(-cropRect.top,
				Math.min(dy, bitmap.getHeight() - cropRect.bottom));
		cropRect.offset(dx, dy);
	}
}
