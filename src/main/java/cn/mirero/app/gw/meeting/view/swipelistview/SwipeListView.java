/*
 * onDown records where a touch starts and decides whether that row may swipe. On each move,
 * checkStartSwipe turns the gesture into a swipe once horizontal motion dominates. onSwipeMove
 * then drags the front view, clamped to ±openWidth, and onSwipeEnd snaps it open or shut.
 * openedItems, mapping position to direction, is the shared state: layoutChildren reapplies it to
 * recycled rows, while closeOpenedItems, data changes and setAdapter clear it. Each row's mode
 * comes from the listener's onChangeSwipeMode and falls back to swipeMode.
 */
package cn.mirero.app.gw.meeting.view.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.mirero.app.gw.R;

/**
 * 可横向滑动列表项的 ListView：每一项由上层的 front view（R.id.swipelist_frontview）和下层的
 * back view（R.id.swipelist_backview）组成，横向滑动 front view 露出 back view 上的按钮。
 * 滑过打开距离的一半松手即打开，否则收回；不可用(isEnabled为false)的项不能滑动。
 * 列表纵向滚动或数据变化时收起所有已打开的项。状态变化通过 SwipeListViewListener 回调。
 */
public class SwipeListView extends ListView {

	/** 使用列表自身的滑动模式 */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** 滑动动作：露出 back view */
	public static final int SWIPE_ACTION_REVEAL = 0;

	/**
	 * Duration in milliseconds of the open and close snap animations.
	 */
	private static final int ANIMATION_TIME = 200;
	/** 打开后露出的宽度(dp) */
	private static final int DEFAULT_OPEN_WIDTH_DIP = 80;

	private int swipeMode = SWIPE_MODE_BOTH;
	private int openWidth;
	private int touchSlop;

	private SwipeListViewListener swipeListViewListener;

	/** 已打开的项：位置 -> 1 向右打开，-1 向左打开 */
	private SparseIntArray openedItems = new SparseIntArray();

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFrontView;
	/**
	 * swiping is true from the moment checkStartSwipe accepts a gesture until onSwipeEnd.
	 * swipeAllowed is decided once per gesture in onDown.
	 */
	private boolean swiping;
	private boolean swipeAllowed;
	/**
	 * The last translation applied to the dragged front view. onSwipeEnd reads it to choose
	 * between opening and closing.
	 */
	private float swipeTranslation;

	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Positions may shift after a data change, so the keys could point at the wrong rows.
			// They are dropped without animation or onClosed calls, and the next layoutChildren
			// pass sets the front views back to zero.
			openedItems.clear();
			if (swipeListViewListener != null) {
				swipeListViewListener.onListChanged();
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private ListAdapter observedAdapter;

	public SwipeListView(Context context) {
		super(context);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		openWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_OPEN_WIDTH_DIP, getResources().getDisplayMetrics());
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag of the list closes open rows. Fling and idle states leave
				// them as they are.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					closeOpenedItems();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.swipeListViewListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The previous adapter is unregistered so its later changes no longer clear this list's
		// state.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		openedItems.clear();
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	/**
	 * 收起所有已打开的项
	 */
	public void closeOpenedItems() {
		// The loop runs backwards because removeAt shifts later entries down, so index i stays
		// valid.
		for (int i = openedItems.size() - 1; i >= 0; i--) {
			int position = openedItems.keyAt(i);
			// A negative value (opened leftwards) is reported as fromRight = true, the same
			// mapping onSwipeEnd uses.
			boolean fromRight = openedItems.valueAt(i) < 0;
			openedItems.removeAt(i);
			View front = getFrontView(position);
			// Off-screen rows have no view to animate. layoutChildren gives them translation 0
			// when they scroll back in, because their entry is gone.
			if (front != null) {
				animateFront(front, 0);
			}
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, fromRight);
			}
		}
	}

	/**
	 * 布局后按打开状态放置各可见项的 front view（复用的行也不会带着别的行的打开状态）
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.swipelist_frontview);
			// The row being dragged is skipped, so a layout pass in the middle of a gesture does
			// not snap it back.
			if (front != null && !(swiping && front == downFrontView)) {
				front.animate().cancel();
				// Example: with openWidth 80dp at density 2 (160px), a row opened leftwards gets
				// -160 and a closed row gets 0.
				front.setTranslationX(openedItems.get(getFirstVisiblePosition() + i, 0) * openWidth);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from child views, such as a
			// clickable front view, so later moves arrive in onTouchEvent.
			if (checkStartSwipe(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按下处没有可点击的子控件时，事件直接到这里
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// On later moves, the swiping flag alone keeps the swipe going.
			if (swiping || checkStartSwipe(ev)) {
				onSwipeMove(ev);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When no swipe happened, UP and CANCEL go to ListView for normal item click handling.
			if (swiping) {
				onSwipeEnd();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		swiping = false;
		downX = ev.getX();
		downY = ev.getY();
		// pointToPosition returns INVALID_POSITION for a touch outside any row, and swiping then
		// stays disallowed for the whole gesture.
		downPosition = pointToPosition((int) downX, (int) downY);
		downFrontView = null;
		swipeAllowed = false;
		if (downPosition == INVALID_POSITION) {
			return;
		}
		// Child views are indexed relative to the first visible position.
		View child = getChildAt(downPosition - getFirstVisiblePosition());
		if (child == null) {
			return;
		}
		final int position = downPosition;
		downFrontView = child.findViewById(R.id.swipelist_frontview);
		if (downFrontView != null) {
			// These listeners are installed on every down, capturing this gesture's position,
			// because rows are recycled. Any click listener set on these views earlier is
			// replaced.
			downFrontView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (swipeListViewListener != null) {
						swipeListViewListener.onClickFrontView(position);
					}
				}
			});
		}
		View backView = child.findViewById(R.id.swipelist_backview);
		if (backView != null) {
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (swipeListViewListener != null) {
						swipeListViewListener.onClickBackView(position);
					}
				}
			});
		}
		ListAdapter adapter = getAdapter();
		// A swipe needs a front view, an adapter, an enabled item and a mode other than
		// SWIPE_MODE_NONE.
		swipeAllowed = downFrontView != null && adapter != null
				&& adapter.isEnabled(downPosition) && getSwipeMode(downPosition) != SWIPE_MODE_NONE;
	}

	private int getSwipeMode(int position) {
		int mode = SWIPE_MODE_DEFAULT;
		if (swipeListViewListener != null) {
			mode = swipeListViewListener.onChangeSwipeMode(position);
		}
		// Example: if the listener returns SWIPE_MODE_LEFT for a row, that wins. If it returns
		// SWIPE_MODE_DEFAULT, the list-wide swipeMode (initially BOTH) applies.
		return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
	}

	/**
	 * 横向移动超过 touchSlop 且大于纵向移动时开始滑动
	 */
	private boolean checkStartSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (!swipeAllowed) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Example: with touchSlop 16px, dx 20 and dy 5 start a swipe. Neither dx 20 with dy 25 nor
		// dx 10 does.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		int opened = openedItems.get(downPosition, 0);
		boolean right = dx > 0;
		// The direction limits of the mode apply only to closed rows. An open row may be dragged
		// either way to close it.
		if (opened == 0) {
			int mode = getSwipeMode(downPosition);
			if ((mode == SWIPE_MODE_LEFT && right) || (mode == SWIPE_MODE_RIGHT && !right)) {
				return false;
			}
		}
		swiping = true;
		// The swipe starts from the row's current open offset, so a release before any onSwipeMove
		// runs keeps its state.
		swipeTranslation = opened * openWidth;
		// Stops parent views from intercepting, so an enclosing scroller cannot take the gesture
		// over.
		getParent().requestDisallowInterceptTouchEvent(true);
		// 取消列表项的按下/点击状态
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Passing a CANCEL to ListView's own handling drops the row's pressed state and any
		// pending click.
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (swipeListViewListener != null) {
			if (opened == 0) {
				swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, right);
			} else {
				swipeListViewListener.onStartClose(downPosition, opened > 0);
			}
		}
		return true;
	}

	private void onSwipeMove(MotionEvent ev) {
		// Translation is measured from the open offset. Example: a row opened left (-160) dragged
		// 100px right gives -60.
		float base = openedItems.get(downPosition, 0) * openWidth;
		float translation = base + ev.getX() - downX;
		if (translation > openWidth) {
			translation = openWidth;
		} else if (translation < -openWidth) {
			translation = -openWidth;
		}
		int mode = getSwipeMode(downPosition);
		// In a one-sided mode, the front view cannot cross zero to the forbidden side.
		if ((mode == SWIPE_MODE_LEFT && translation > 0) || (mode == SWIPE_MODE_RIGHT && translation < 0)) {
			translation = 0;
		}
		swipeTranslation = translation;
		downFrontView.setTranslationX(translation);
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(downPosition, translation);
		}
	}

	private void onSwipeEnd() {
		swiping = false;
		int position = downPosition;
		int wasOpened = openedItems.get(position, 0);
		// The threshold uses integer division. Example: openWidth 160 gives 80, so |81| opens and
		// |80| closes.
		if (Math.abs(swipeTranslation) > openWidth / 2) {
			// The direction follows the final sign. Dragging a left-opened row past +half (mode
			// permitting) opens it to the right.
			int direction = swipeTranslation > 0 ? 1 : -1;
			openedItems.put(position, direction);
			animateFront(downFrontView, direction * openWidth);
			if (swipeListViewListener != null) {
				swipeListViewListener.onOpened(position, direction > 0);
			}
		} else {
			openedItems.delete(position);
			animateFront(downFrontView, 0);
			// onClosed fires only if the row was open before. A closed row dragged less than half
			// way fires no callback.
			if (wasOpened != 0 && swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, wasOpened < 0);
			}
		}
	}

	private void animateFront(View front, float translation) {
		// Cancelling first lets the new target replace any animation still running.
		front.animate().cancel();
		front.animate().translationX(translation).setDuration(ANIMATION_TIME);
	}

	/**
	 * 可见项的 front view，项不可见时返回null
	 */
	private View getFrontView(int position) {
		int index = position - getFirstVisiblePosition();
		// Rows outside the visible range have no child view.
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index).findViewById(R.id.swipelist_frontview);
	}
}
