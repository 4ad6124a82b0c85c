package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that claims a gesture once the horizontal travel since ACTION_DOWN exceeds the touch
 * slop. Vertical travel is not measured.
 */
public class ScrollerListView extends ListView
{
	private int mTouchSlop;
	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_SCROLLING = 1;
	private int mTouchState;
	private float mLastMotionX;
	private float xDistance, yDistance, xLast, yLast;

	public ScrollerListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public ScrollerListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		/**
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		/**
		 * Shortcut the most recurring case: the user is in the dragging state
		 * and he is moving his finger. We want to intercept this motion.
		 */
		final int action = ev.getAction();

		// Once scrolling, every later MOVE is intercepted until UP or CANCEL resets the state.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST))
		{
			return true;
		}

		final float x = ev.getX();

		switch (action)
		{
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			// With a slop of 16 px, a 17 px horizontal drift switches to scrolling.
			if (xDiff > mTouchSlop)
			{
				/**
				 * 横向滑动
				 */
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			/**
			 * Release the drag.
			 */
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}
}
