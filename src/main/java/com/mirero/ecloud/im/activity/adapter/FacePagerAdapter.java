/*
 * Pages the emoji panel by handing a ViewPager views the caller already built; the adapter adds
 * them to and removes them from the container but never creates them.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情面板的分页，每页是一个已填好表情的 View。
 */
public class FacePagerAdapter extends PagerAdapter {
	private ArrayList<View> mPageViews;

	public FacePagerAdapter(ArrayList<View> pageViews) {
		this.mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
