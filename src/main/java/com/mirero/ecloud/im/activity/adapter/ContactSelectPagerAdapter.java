/*
 * Feeds a ViewPager from a fixed list of prebuilt page views. Each page's view is also its key, so
 * pages are added to and removed from the container but never rebuilt.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 选人界面的两页：第 0 页通讯录，第 1 页高级搜索。每页是已建好的 View。
 */
public class ContactSelectPagerAdapter extends PagerAdapter {
	private ArrayList<View> mListViews;

	public ContactSelectPagerAdapter(ArrayList<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mListViews.get(position);
		// Inserted at index 0 on demand; the list keeps the view so it can be added again later.
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
