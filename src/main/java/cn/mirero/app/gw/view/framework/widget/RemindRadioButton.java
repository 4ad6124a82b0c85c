/*
 * A RadioButton that can draw a filled red dot over its normal look. showRedSign() and
 * hiddenRedSign() set a flag and invalidate the view. onDraw() draws the dot only while the flag
 * is set.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.mirero.app.gw.view.util.UiHelper;

/**
 * 
 * <pre>
 * desc   : 该类 扩展RadioButton实现消息提示
 * </pre>
 */
public class RemindRadioButton extends RadioButton {

	/**
	 * Starts false, so a new button shows no dot until showRedSign() is called.
	 */
	private boolean showSign = false;
	private Paint paint;
	private Paint textPaint;
	private UiHelper uiHelper = null;

	public RemindRadioButton(Context context) {
		super(context);
		init();
	}

	public RemindRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RemindRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		uiHelper = UiHelper.getInstance(getContext());
		paint = new Paint();
		paint.setColor(Color.rgb(216, 44, 44));
		paint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(30f);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setStyle(Paint.Style.FILL);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The dot is drawn after the button's own content, so it sits on top.
		super.onDraw(canvas);
		if (showSign) {

			int width = getWidth();
			int height = getHeight();
			// Sized from the shorter side, using integer division. For a 200 x 100 px button,
			// rectBounder is 100, so the dot is centered at (125, 17), since 50 - 100 / 3 = 17,
			// with radius 10.
			int rectBounder = Math.min(width, height);
			int centerX = width / 2;
			int centerY = height / 2;
			int circleX = centerX + rectBounder / 4;
			int circleY = centerY - rectBounder / 3;

			canvas.drawCircle(circleX, circleY, rectBounder / 10, paint);

		}
	}

	public void showRedSign() {
		showSign = true;
		invalidate();
	}

	public void hiddenRedSign() {
		showSign = false;
		invalidate();
	}

}
