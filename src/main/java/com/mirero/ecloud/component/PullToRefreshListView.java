/*
 * ListView with a pull-down header that asks its listener to load more data. onScroll records the
 * first visible row, and onTouchEvent uses it to start a drag only at the top. Touch then moves
 * the list through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and
 * changeHeaderViewByState redraws the header for each state. The header's top padding controls how
 * much of it shows: minus its height hides it and 0 shows it fully. The owner must call
 * onRefreshComplete when loading ends, or the header stays in REFRESHING.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 聊天记录列表：顶部下拉加载更早的消息。
 * 下拉头是第 0 行，所以数据行的位置比适配器位置大 1。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉距离与头部移动距离的比例
	private static final int RATIO = 3;

	/**
	 * The four states of the header; state holds the current one.
	 */
	private static final int DONE = 0;// 收起
	private static final int PULL_TO_REFRESH = 1;// 下拉中，未到松开刷新的位置
	private static final int RELEASE_TO_REFRESH = 2;// 松开即刷新
	private static final int REFRESHING = 3;// 加载中

	/**
	 * Turns the arrow 180° when the drag passes the release point; the reverse animation turns it
	 * back.
	 */
	private RotateAnimation mAnimation;// 箭头向上的动画
	private RotateAnimation mReverseAnimation;// 箭头向下的动画

	private LinearLayout headView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextview;
	private TextView mLastUpdatedTextView;
	/**
	 * The header's natural height. It is both the hidden top padding and the drag distance needed
	 * for RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;

	private Context mContext;
	private OnRefreshListener refreshListener;
	private boolean isRefreshable = true;
	/**
	 * True once the start Y of the current gesture has been recorded; it is cleared on UP or
	 * CANCEL.
	 */
	private boolean isRecored;
	/**
	 * Set when a drag goes back from RELEASE_TO_REFRESH to PULL_TO_REFRESH, so the arrow turns
	 * back once.
	 */
	private boolean isBack;
	private int startY;
	/**
	 * 0 means the header row is the first visible row, that is, the list is at its top.
	 */
	private int firstItemIndex;
	private int state = DONE;

	public PullToRefreshListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		headView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.im_pullrefresh_head, null);
		mArrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		mTipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// With both specs 0 (UNSPECIFIED) the header reports its natural height before it is laid
		// out.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		// 头部平时藏在列表上方
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		// Added as a non-selectable header, so it is row 0 and data rows are shifted down by one.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		// fillAfter keeps the arrow at its final angle after the animation ends.
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
		// The state is DONE at this point, so this hides the header and sets the initial tip text.
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 触摸列表时通知界面（收起表情、菜单和键盘）
			if (refreshListener != null) {
				refreshListener.onListViewTouch();
			}
			// The start is recorded only once per gesture and only when the list is already at its
			// top.
			if (isRefreshable && firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release a short pull collapses the header, and a pull past the header height
			// starts a refresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// While refreshing, moves are not tracked and only normal list scrolling happens.
			if (!isRefreshable || state == REFRESHING) {
				break;
			}
			// A drag that began lower down starts tracking once the top row comes into view.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (!isRecored) {
				break;
			}
			// Finger travel is divided by RATIO, so the header moves slower than the finger. A 240
			// px pull gives an offset of 80.
			int offset = (tempY - startY) / RATIO;
			if (state == RELEASE_TO_REFRESH) {
				// Keeps the list pinned to its top while the header is being pulled.
				setSelection(0);
				// Moving back above the threshold, but still down, returns to PULL_TO_REFRESH and
				// flags the arrow to turn back. Moving to or above the start collapses the header.
				if (offset < headContentHeight && offset > 0) {
					state = PULL_TO_REFRESH;
					isBack = true;
					changeHeaderViewByState();
				} else if (offset <= 0) {
					state = DONE;
					changeHeaderViewByState();
				}
			} else if (state == PULL_TO_REFRESH) {
				setSelection(0);
				// With a header height of 60, an offset of 60 or more switches to
				// RELEASE_TO_REFRESH.
				if (offset >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
					changeHeaderViewByState();
				} else if (offset <= 0) {
					state = DONE;
					changeHeaderViewByState();
				}
			} else if (state == DONE && offset > 0) {
				// The first downward movement from the collapsed state begins a pull.
				state = PULL_TO_REFRESH;
				changeHeaderViewByState();
			}
			if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				// The header follows the drag: with height 60 and offset 80 the padding is 20, so
				// the header is fully shown with 20 px of space above it.
				headView.setPadding(0, offset - headContentHeight, 0, 0);
			}
			break;
		}
		// Every event is also passed to ListView, so normal scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	// 按当前状态更新下拉头
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			// Clears any running rotation first, so the new one starts from a known angle.
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);
			mTipsTextview.setText(mContext.getResources().getString(R.string.pull_release_to_load));
			break;
		case PULL_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			// The reverse turn plays only after coming back from RELEASE_TO_REFRESH, not when a
			// pull first starts.
			if (isBack) {
				isBack = false;
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			mTipsTextview.setText(mContext.getResources().getString(R.string.pull_to_load));
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while loading, wherever the finger let go.
			headView.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextview.setText(mContext.getResources().getString(R.string.pull_loading));
			break;
		case DONE:
			// Negative padding equal to the height hides the header above the list again.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mTipsTextview.setText(mContext.getResources().getString(R.string.pull_to_load));
			break;
		}
	}

	/**
	 * Called only on release from RELEASE_TO_REFRESH; without a listener nothing loads and the
	 * header stays in REFRESHING.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 加载完成，收起下拉头
	 */
	public void onRefreshComplete() {
		// Returns to DONE and hides the header; it is safe to call when no refresh is running.
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * false 时不再响应下拉（没有更早的消息了）
	 */
	public void setRefreshable(boolean refreshable) {
		// Turning refresh off also collapses any header that is showing, so it cannot be left in a
		// refresh that will not finish.
		isRefreshable = refreshable;
		if (!refreshable) {
			onRefreshComplete();
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setHeadUpdatedText(String updatedText) {
		mLastUpdatedTextView.setText(updatedText);
	}

	/**
	 * Sets the adapter through ListView directly; the header added in initView stays in place.
	 */
	public void setListViewAdapter(BaseAdapter mAdapter) {
		super.setAdapter(mAdapter);
	}

	// 刷新数据接口
	public interface OnRefreshListener {
		// 下拉松开，加载更早的消息
		public void onRefresh();

		// 手指按下列表
		public void onListViewTouch();

		public void onScrollStateChanged(AbsListView view, int scrollState);
	}

}
