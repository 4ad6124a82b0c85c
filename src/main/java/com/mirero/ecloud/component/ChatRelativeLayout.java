/*
 * Extends RelativeLayout so that it reports every size change to one optional listener. The chat
 * screen can use this to react when the visible height changes.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 聊天界面的 RelativeLayout：尺寸变化（软键盘弹出或收起）时通知监听者。
 */
public class ChatRelativeLayout extends RelativeLayout {

	private OnSizeChangedListener onSizeChangedListener;

	public ChatRelativeLayout(Context context) {
		super(context);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass runs first, so the view has its new size before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener is optional; with none set, the size change is handled only by
		// RelativeLayout.
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * Receives the new and old width and height, unchanged from onSizeChanged.
	 */
	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
