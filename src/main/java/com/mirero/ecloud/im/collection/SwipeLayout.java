/*
 * Gives favourite-list rows the same two-screen swipe as SwLin: a left swipe shows the right-hand
 * menu and a right swipe hides it.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.util.AttributeSet;

import com.mirero.ecloud.im.msgcfa.SwLin;

/**
 * 收藏列表行的左滑布局：左滑露出右侧的取消收藏菜单。与文件消息助手的 SwLin 是同一种滑动行，直接沿用。
 */
public class SwipeLayout extends SwLin {

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
