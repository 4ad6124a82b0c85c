/*
 * Implements a horizontally swipeable row with two children. The first is measured to the row's
 * full width and the second is laid out just past its right edge, so scrolling by the menu's width
 * reveals it. Touches pass to the children until a mostly horizontal move exceeds the touch slop.
 * The group then intercepts, follows the finger, and on release settles on screen 0 or 1 through a
 * Scroller animation.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可横向滑动的列表行：第一个子 view 是主界面（屏 0，占满宽度），第二个子 view 是右侧菜单（屏 1，
 * 如删除）。左滑露出菜单，右滑收回；每次切换通过 ScreenListener 通知，tag 为本 view 的 tag。
 */
public class SwLin extends ViewGroup {

	public interface ScreenListener {
		/** 手指按下时调用；返回 true 表示这次触摸只用来收起别的行的菜单 */
		boolean startTouch(String tag);

		/** 滑动结束停在 whichScreen（0 主界面，1 菜单） */
		void changeScreen(int whichScreen, String tag);

		/** 触摸被取消 */
		void canTouch(boolean flag);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * 0 while the main view shows, 1 while the menu shows; onLayout re-applies it after each
	 * layout.
	 */
	private int mCurScreen = 0;
	private float mLastX;
	private float mDownX;
	private float mDownY;
	/**
	 * Set once a move passes the slop; only then do moves scroll the row and releases pick a
	 * screen.
	 */
	private boolean mDragging = false;
	private ScreenListener mScreenListener;

	public SwLin(Context context) {
		this(context, null);
	}

	public SwLin(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenListener(ScreenListener listener) {
		this.mScreenListener = listener;
	}

	public int getCurrentScreen() {
		return mCurScreen;
	}

	private int getMenuWidth() {
		return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (getChildCount() > 0) {
			View main = getChildAt(0);
			measureChild(main, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = main.getMeasuredHeight();
		}
		if (getChildCount() > 1) {
			View menu = getChildAt(1);
			LayoutParams lp = menu.getLayoutParams();
			// A positive layout width fixes the menu's width; match_parent and wrap_content are
			// negative values and fall back to at most the row width.
			int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			// The menu is forced to the main view's measured height so both halves line up.
			menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Keeps an open menu visible after layout, since layout itself places the menu off to the
		// right.
		scrollTo(mCurScreen == 1 ? getMenuWidth() : 0, 0);
	}

	/**
	 * 滑到指定的屏（0 主界面，1 菜单）
	 */
	public void showScreen(int whichScreen) {
		// Out-of-range values clamp, so 5 becomes 1 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, 1));
		int destX = whichScreen == 1 ? getMenuWidth() : 0;
		mCurScreen = whichScreen;
		mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private String tagString() {
		return String.valueOf(getTag());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// 别的行的菜单正打开着：这次触摸用来收起它
			if (mScreenListener != null && mScreenListener.startTouch(tagString())) {
				// Intercepting the down event takes the whole gesture away from the children, so
				// this touch does not click the row.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				// Stops the parent list from taking the gesture for vertical scrolling once the
				// swipe is clearly horizontal.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving left gives a positive delta and scrolls toward the menu. With a
				// 160 px menu at scroll 100, an 80 px left move gives 180, which is clamped to
				// 160.
				int deltaX = (int) (mLastX - event.getX());
				int newX = Math.max(0, Math.min(getScrollX() + deltaX, getMenuWidth()));
				scrollTo(newX, 0);
			}
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				int whichScreen;
				// Velocity is in pixels per second. A fling faster than 600 decides the screen by
				// its direction; otherwise position decides: with a 160 px menu, a scroll of 90
				// exceeds 80 and opens it.
				if (velocityX < -600) {
					whichScreen = 1;
				} else if (velocityX > 600) {
					whichScreen = 0;
				} else {
					whichScreen = getScrollX() > getMenuWidth() / 2 ? 1 : 0;
				}
				showScreen(whichScreen);
				if (mScreenListener != null) {
					mScreenListener.changeScreen(whichScreen, tagString());
				}
			}
			recycleVelocityTracker();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture animates back to the screen shown before it.
			showScreen(mCurScreen);
			if (mScreenListener != null) {
				mScreenListener.canTouch(false);
			}
			recycleVelocityTracker();
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
