/*
 * ViewPager that ignores touch for paging. Pages change only when code selects them, and touches
 * still reach the child views.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 选人界面的两页（通讯录 / 高级搜索）。页面只由按钮切换（高级搜索按钮、返回通讯录按钮，
 * 它们同时改标题和按钮状态），所以不响应左右滑动翻页；页内的列表照常滚动。
 */
public class ContactSelectViewPager extends ViewPager {

	public ContactSelectViewPager(Context context) {
		super(context);
	}

	public ContactSelectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves every touch to the child views, so lists inside the page still
		// scroll.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here as well means a swipe never drags the pager itself.
		return false;
	}
}
