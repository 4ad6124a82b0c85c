/*
 * Draws the image clipped to the circle inscribed in the view, rebuilding a circular clip path
 * from the current size on every draw.
 */
package cn.mirero.app.gw.view.office.oneself.relay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：只绘制视图内切圆之内的图片
 */
public class MyRoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public MyRoundImageView(Context context) {
		super(context);
	}

	public MyRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		clipPath.reset();
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50, 30).
		clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		// The canvas is saved before clipping and restored after ImageView draws, so the clip does
		// not leak into later drawing.
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
