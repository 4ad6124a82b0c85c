/*
 * Calls the registered listener on each first-finger press in the list, then lets ListView's usual
 * interception and handling proceed unchanged.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 会话、通讯录和选人列表：手指按下列表时通知界面（界面据此收起搜索遮罩和软键盘），
 * 触摸事件本身照常交给 ListView 处理。
 */
public class TouchListView extends ListView {

	/**
	 * Null until setTouchEventListener is called; presses are then not reported.
	 */
	private TouchEventListener touchEventListener;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchEventListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 在拦截阶段通知，行内的子 View 消费了事件时也能收到
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touchEventListener != null) {
			// Runs once per gesture, for the first finger only, before any row sees the event.
			touchEventListener.onListViewTouch();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface TouchEventListener {
		void onListViewTouch();
	}
}
