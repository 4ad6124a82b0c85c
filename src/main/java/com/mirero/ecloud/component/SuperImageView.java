/*
 * Displays the drawable through an image matrix that first fits the whole image centered and then
 * lets a pinch zoom it between that fit scale and four times it, with a one-finger drag while
 * zoomed in. fitCenter rebuilds the matrix and records baseScale whenever the drawable or the view
 * size changes. Every scale and drag step is followed by keepInBounds and then setImageMatrix, so
 * the single shared matrix is always corrected before it is shown.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片 view：图片先居中完整显示，双指缩放（1 到 4 倍），放大后可单指拖动。
 */
public class SuperImageView extends ImageView {

	/**
	 * Relative to baseScale, not absolute: the zoom ceiling is baseScale * MAX_SCALE.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/**
	 * X scale set by the last fitCenter, and 1 until the first fit; zooming never goes below it,
	 * and dragging works only above it.
	 */
	private float baseScale = 1f;
	/**
	 * Previous touch position, used as the origin of the next drag delta.
	 */
	private float lastX, lastY;

	public SuperImageView(Context context) {
		this(context, null);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = currentScale();
				float factor = detector.getScaleFactor();
				// Clamps the requested scale into [baseScale, baseScale*4]; e.g. base 0.5, current
				// 1.8, gesture factor 1.25 gives 2.25, clamped to 2.0.
				float target = Math.max(baseScale, Math.min(current * factor, baseScale * MAX_SCALE));
				// Recomputed so postScale lands exactly on the target: 2.0 / 1.8 ≈ 1.11 in the
				// example above.
				factor = target / current;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInBounds();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only ever gets uniform scales plus translations, so the X scale equals the Y
		// scale.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 让图片以完整显示的比例居中
	 */
	private void fitCenter() {
		Drawable drawable = getDrawable();
		// Before layout the size is 0, and a drawable without an intrinsic width cannot be fitted,
		// so the matrix is left alone.
		if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		// Keeps the aspect ratio; e.g. a 2000x1000 image in a 1000x1000 view gets scale 0.5 and is
		// shifted down 250 to center its 500-pixel height.
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Recorded on every fit, so a new drawable or a size change also resets any zoom.
		baseScale = currentScale();
		setImageMatrix(matrix);
	}

	/**
	 * 图片比 view 大的方向不留空白，比 view 小的方向居中
	 */
	private void keepInBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The drawable bounds mapped through the matrix give the on-screen rectangle of the image.
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// E.g. a 1000-wide view showing a 600-wide image at left 100: dx = 200 - 100 = 100,
			// which centers it.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// Larger than the view: only a gap at one edge is closed, never both.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用这里，那时字段还没有初始化
		if (matrix != null) {
			fitCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change refits and drops the current zoom.
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first so it can track all pointers of a pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drag only with a single finger, outside a scale gesture, and while zoomed above the
			// fit scale.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && currentScale() > baseScale) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInBounds();
				setImageMatrix(matrix);
			}
			// Updated even when not dragging, so the first move after a pinch measures from here
			// instead of jumping.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// True on ACTION_DOWN keeps the rest of the gesture coming to this view; while zoomed,
		// later events are claimed too.
		return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN || currentScale() > baseScale;
	}
}
