/*
 * Round floating button that paints a filled red circle sized to the view and is its own click
 * listener, so a tap starts the target activity.
 */
package cn.mirero.app.gw.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 悬浮窗中的圆形按钮，点击时打开指定的 activity
 */
public class FloatsWindowView extends View implements View.OnClickListener {

	private final Class<?> targetActivity;

	private final Paint paint;

	public FloatsWindowView(Context context, Class<?> targetActivity) {
		super(context);
		this.targetActivity = targetActivity;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(216, 44, 44));
		paint.setStyle(Paint.Style.FILL);
		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the shorter side, so a 120x100 view gives r = 50 centred at (60, 50).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), targetActivity);
		// Needed because the view's context may not be an Activity, and starting an activity from
		// such a context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
