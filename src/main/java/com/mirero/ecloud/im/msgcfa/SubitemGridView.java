/*
 * Lets a grid sit inside a scrolling list row by measuring its full height instead of scrolling.
 */
package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的网格：不自己滚动，高度按全部格子展开。
 */
public class SubitemGridView extends GridView {

	public SubitemGridView(Context context) {
		super(context);
	}

	public SubitemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubitemGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds in its 30 size bits;
		// AT_MOST with that size makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
