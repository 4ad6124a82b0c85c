/*
 * A ListView that loads more rows from the bottom. It attaches a footer inflated from
 * pullrefresh_footer, and a tap on that footer shows the progress bar, switches the tip text to
 * the loading string and calls OnRefreshListener.onLoadMore. The host loads its data and then
 * calls onRefreshComplete, which hides the progress bar and restores the 'more' text.
 * removeFootView and showFootView toggle only the inner loading layout, so the footer row itself
 * stays in the list.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.R;

/**
 * 从底部刷新功能的listView
 * 
 */
public class BottomRefreshListView extends ListView {

	private RotateAnimation mAnimation;// 箭头向上的动画
	private RotateAnimation mReverseAnimation;// 箭头向下的动画

	private LayoutInflater mInflater;

	private ProgressBar mFootProgressBar;
	private TextView mFootTipsTextview;
	private TextView mFootLastUpdatedTextView;

	private RelativeLayout loadingLayout;

	private LinearLayout footView;

	private Context mContext;

	private OnRefreshListener refreshListener;

	public BottomRefreshListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public BottomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 初始化底部view和动画
	 */
	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		initFootView();
		initAnimation();
	}

	/**
	 * 初始化底部加载状态view
	 */
	private void initFootView() {
		// footView
		footView = (LinearLayout) mInflater.inflate(
				R.layout.pullrefresh_footer, null);
		mFootTipsTextview = (TextView) footView
				.findViewById(R.id.foot_tipsTextView);
		mFootLastUpdatedTextView = (TextView) footView
				.findViewById(R.id.foot_updatedTextView);
		mFootProgressBar = (ProgressBar) footView
				.findViewById(R.id.foot_progressBar);
		loadingLayout = (RelativeLayout) footView
				.findViewById(R.id.loadingLayout);

		// Added as a non-selectable footer with no data, so item clicks and selection skip it;
		// this happens in the constructor, before any adapter is set.
		addFooterView(footView, null, false);

		footView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				mFootProgressBar.setVisibility(View.VISIBLE);
				mFootTipsTextview.setText(mContext.getResources().getString(R.string.loading));
				// setonRefreshListener must have been called before the footer is tapped; the
				// progress bar stays visible until the host calls onRefreshComplete.
				refreshListener.onLoadMore();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * 初始化刷新动画
	 */
	private void initAnimation() {

		// Rotates from 0 to -180 degrees about the view's centre over 250 ms, and fill-after keeps
		// the final angle; the reverse one turns back from -180 to 0 in 200 ms.
		mAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);

		mReverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

	}

	/**
	 * 刷新完成，内容显示
	 */
	public void onRefreshComplete() {
		mFootProgressBar.setVisibility(View.GONE);
		mFootTipsTextview.setText(mContext.getResources().getString(R.string.more));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setFootUpdatedText(String updatedText) {
		mFootLastUpdatedTextView.setText(updatedText);
	}

	/**
	 * Hides only the loading layout; the footer view itself remains attached to the list.
	 */
	public void removeFootView() {
		loadingLayout.setVisibility(View.GONE);
	}

	public void showFootView() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Because a footer was already added, ListView wraps this adapter so the footer row follows
	 * the data rows.
	 */
	public void setListViewAdapter(BaseAdapter mAdapter) {
		super.setAdapter(mAdapter);
	}

	// 刷新数据接口
	public interface OnRefreshListener {
		public void onLoadMore();
	}

}
