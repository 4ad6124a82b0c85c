/*
 * Extends the Cordova web view to report a rightward horizontal swipe through an optional
 * listener. Every touch still goes to the web view first. While the view is clickable, the down
 * position and time are recorded, and on release the swipe is tested against fixed distance and
 * duration thresholds. Each touch entry point asks ancestor views not to intercept, so the web
 * view keeps the whole gesture.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.apache.cordova.CordovaWebView;

/**
 * 支持向右滑动手势回调的 WebView
 */
@SuppressLint("NewApi")
public class GestureWebView extends CordovaWebView {

	public interface GestureChangeListener {
		public void onGestureChange();
	}

	/**
	 * 判定为移动的最小距离；以及当前触摸点的X,Y坐标值，和按下时的X,Y坐标值
	 */
	private final int mMaxVelocity = 150;
	private long mDownTime;
	private float mLastTouchX;
	private float mLastTouchY;
	private float mDownXValue;
	private float mDownYValue;
	/**
	 * Sticky within one gesture: once moved() returns true it stays true until the next
	 * ACTION_DOWN clears it.
	 */
	private boolean mHasMoved = false;
	private GestureChangeListener mGestureChangeListener;

	public GestureWebView(final Context context) {
		super(context);
	}

	public GestureWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGestureListener(final GestureChangeListener gestureChangeListener) {
		this.mGestureChangeListener = gestureChangeListener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// The web view handles the event normally first. Swipe tracking only observes the event
		// and never alters what super did.
		final boolean r = super.onTouchEvent(event);

		// When the view is not clickable, no positions are recorded and no swipe can fire.
		if (isClickable()) {

			switch (event.getAction()) {
			// 手机按下
			case MotionEvent.ACTION_DOWN: {
				mLastTouchX = event.getX();
				mDownXValue = event.getX();
				mLastTouchY = event.getY();
				mDownYValue = event.getY(); // 获取纵坐标
				mDownTime = event.getEventTime();
				mHasMoved = false;
				break;
			}
			// 手机松开
			case MotionEvent.ACTION_UP: {
				final float disX = event.getX();
				final float disY = event.getY();
				final long upTime = event.getEventTime();
				// Distances are absolute, so direction is checked separately by comparing down X
				// with up X. Example: down at (100, 500) at time 1000 and up at (450, 600) at time
				// 1400 gives X=350>300, Y=100<350 and time=400>250, so the listener fires.
				final float X = Math.abs(mDownXValue - disX);
				final float Y = Math.abs(mDownYValue - disY);
				final long time = upTime - mDownTime;

				// 向右滑动距离大于300 && 纵向偏移小于350 && 时间大于250毫秒
				if (mDownXValue < disX && X > 300 && Y < 350 && time > 250) {
					// 通知手势监听
					if (mGestureChangeListener != null) {
						mGestureChangeListener.onGestureChange();
					}
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				mHasMoved = moved(event);
				break;
			default:
				break;
			}

		}

		// Asks parents such as scrolling containers not to take over this touch stream, whatever
		// was consumed.
		requestDisallowInterceptTouchEvent(true);
		// A clickable view returns true even if the web view ignored the event, so it keeps
		// receiving the stream through ACTION_UP, which the swipe test needs.
		if (r || isClickable()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The comparison is always against the down point, because mLastTouchX and mLastTouchY are
	 * only set on ACTION_DOWN. A shift of more than 150 px on either axis counts.
	 */
	private boolean moved(final MotionEvent event) {
		if (mHasMoved) {
			return true;
		}
		final float currentX = event.getX();
		if (Math.abs(currentX - mLastTouchX) > mMaxVelocity) {
			return true;
		}
		final float currentY = event.getY();
		if (Math.abs(currentY - mLastTouchY) > mMaxVelocity) {
			return true;
		}
		return false;
	}

	/**
	 * Repeats the no-intercept request before dispatch, so parents see it before this view's own
	 * handlers run.
	 */
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent arg0) {
		requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

}
