/*
 * Custom View that draws a full background ring and, on top of it, an arc whose sweep is
 * progress/max of the circle. Progress and max are guarded by the object's lock, so they can be
 * set from another thread. The setters clamp the values and call postInvalidate to schedule a
 * redraw, and onDraw copies both values under the same lock before drawing.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.mirero.app.gw.R;

/**
 * 圆环进度条：灰色底环上画出 progress/max 的弧（RecordPopWindow 试听录音时显示播放进度）
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private int ringColor;
	private int progressColor;
	private float ringWidth;

	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ringColor = context.getResources().getColor(R.color.common_progress_ring);
		progressColor = context.getResources().getColor(R.color.common_progress_arc);
		// Ring thickness is 4 dp converted to pixels, e.g. 8 px at density 2.0.
		ringWidth = 4 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	public synchronized int getMax() {
		return max;
	}

	/** 最大值，小于 1 时按 1 计 */
	public synchronized void setMax(int max) {
		// Lowering max pulls progress down with it, so 0 <= progress <= max always holds, and a
		// max of at least 1 keeps the sweep division in onDraw from dividing by zero.
		this.max = max < 1 ? 1 : max;
		if (progress > this.max) {
			progress = this.max;
		}
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** 当前进度，限制在 0 到 max 之间；可在非 UI 线程调用 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		this.progress = progress > max ? max : progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval's edge, so the oval is inset by half the stroke to
		// keep the ring inside the largest centred square; e.g. a 200x300 view with ringWidth 8
		// gets the oval (4, 54, 196, 246).
		float half = ringWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + half;
		float top = (getHeight() - size) / 2 + half;
		oval.set(left, top, left + size - ringWidth, top + size - ringWidth);

		paint.setColor(ringColor);
		canvas.drawOval(oval, paint);

		int p, m;
		synchronized (this) {
			p = progress;
			m = max;
		}
		paint.setColor(progressColor);
		// -90 starts the arc at the top, and the float multiplication avoids integer truncation;
		// e.g. progress 25 of max 100 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * p / m, false, paint);
	}
}
