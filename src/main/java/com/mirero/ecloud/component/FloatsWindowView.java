/*
 * ImageView that, when its layout params are WindowManager.LayoutParams, can be dragged around the
 * screen. DOWN records the finger's raw position and the window's start position. MOVE moves the
 * window by the finger's offset once it passes 8 px. UP swallows the release after a drag, so a
 * tap still clicks and a drag does not.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 悬浮窗 view（如会议悬浮球）：加在 WindowManager 上，手指拖动时跟随移动，轻点时照常触发点击。
 */
public class FloatsWindowView extends ImageView {

	private float mDownRawX;
	private float mDownRawY;
	private int mStartX;
	private int mStartY;
	private boolean mMoved;

	public FloatsWindowView(Context context) {
		super(context);
	}

	public FloatsWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inside a normal layout there is no window to move, so the view behaves as a plain
		// ImageView.
		if (!(getLayoutParams() instanceof WindowManager.LayoutParams)) {
			return super.onTouchEvent(event);
		}
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are screen-based, so they stay stable while the window itself moves
			// under the finger.
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			mStartX = params.x;
			mStartY = params.y;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - mDownRawX);
			int dy = (int) (event.getRawY() - mDownRawY);
			// Below 8 px in both axes, the touch is still treated as a tap. Once passed, mMoved
			// stays true until the next DOWN.
			if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
				mMoved = true;
			}
			if (mMoved) {
				// Moves the window by the whole offset from DOWN: a start of (100, 200) and a drag
				// of (30, -15) place it at (130, 185).
				params.x = mStartX + dx;
				params.y = mStartY + dy;
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.updateViewLayout(this, params);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Consuming UP after a drag keeps the superclass from turning the gesture into a
			// click.
			if (mMoved) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
