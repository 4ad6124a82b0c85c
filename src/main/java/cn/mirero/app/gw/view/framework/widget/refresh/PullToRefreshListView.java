/*
 * Supplies the inner ListView for the pull-to-refresh base and decides, from the list's scroll
 * position, whether a pull may start at the top or the bottom. A list with no adapter, no items or
 * no laid-out children counts as ready at both ends. setAdapter and setOnItemClickListener pass
 * straight through to the inner list.
 */
package cn.mirero.app.gw.view.framework.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。布局中的 ListView 属性(分隔线等)作用于内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 外层已使用布局中的 id
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// Ready only when item 0 is the first one shown and its top edge sits at or below the top
		// padding, meaning the list is not scrolled at all.
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		int lastIndex = adapter.getCount() - 1;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// Ready only when the last adapter item is visible and the bottom of the last child fits
		// inside the bottom padding. For example, with a height of 800 and a bottom padding of 20,
		// last.getBottom() must be 780 or less.
		return lv.getLastVisiblePosition() >= lastIndex
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
