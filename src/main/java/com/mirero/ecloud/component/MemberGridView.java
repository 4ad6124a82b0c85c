/*
 * GridView meant to sit inside a scrolling parent. It measures itself tall enough to show all its
 * rows, so it never needs to scroll itself.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 聊天信息界面的成员网格：放在 ScrollView 中，按全部行的高度展开，自身不滚动。
 */
public class MemberGridView extends GridView {

	public MemberGridView(Context context) {
		super(context);
	}

	public MemberGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a MeasureSpec.
		// With AT_MOST the grid takes the full height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
