package cn.mirero.app.gw.view.office.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter that hands a page removed from the pager back to getView as convertView, the way a
 * ListView adapter reuses rows.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayList<View> scrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = null;
		if (!scrapViews.isEmpty()) {
			convertView = scrapViews.remove(scrapViews.size() - 1);
		}
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	/**
	 * The ViewGroup form of PagerAdapter calls this one, so subclasses may override it and call
	 * super.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = (View) object;
		((ViewGroup) container).removeView(view);
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns the page for position. convertView is a page the pager no longer shows, or null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
