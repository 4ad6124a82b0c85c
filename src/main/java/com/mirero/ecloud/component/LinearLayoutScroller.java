/*
 * LinearLayout that scrolls its content smoothly with its own Scroller. smoothScrollTo and
 * smoothScrollBy start the animation, and computeScroll applies each frame with scrollTo until it
 * ends.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 高级搜索页的内容容器：竖排的 LinearLayout，能把内容平滑滚动到指定位置
 * （折叠搜索条件时把条件区滚出可见区域，展开时滚回顶部）。
 */
public class LinearLayoutScroller extends LinearLayout {

	private Scroller mScroller;

	public LinearLayoutScroller(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public LinearLayoutScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 平滑滚动到 (x, y)
	 */
	public void smoothScrollTo(int x, int y) {
		// Measured from the final position of the last scroll, so the target is absolute even
		// while an earlier animation is still running.
		int dx = x - mScroller.getFinalX();
		int dy = y - mScroller.getFinalY();
		smoothScrollBy(dx, dy);
	}

	public void smoothScrollBy(int dx, int dy) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
		// Triggers a redraw, which calls computeScroll and starts the frame loop.
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller is still running, each frame moves the content and asks for another
		// frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
