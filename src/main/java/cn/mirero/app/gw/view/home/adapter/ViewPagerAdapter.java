/*
 * Serves a fixed list of prebuilt views as pager pages. Each page is attached to the container
 * when the pager asks for it and detached when the pager drops it, and the view itself serves as
 * the page key.
 */
package cn.mirero.app.gw.view.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以固定的一组 View 作为页面的 ViewPager 适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> pageList;

	public ViewPagerAdapter(List<View> pageList) {
		this.pageList = pageList;
	}

	@Override
	public int getCount() {
		return pageList == null ? 0 : pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so an identity check matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageList.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached, so instantiateItem can add the same view again when the page
		// comes back.
		container.removeView((View) object);
	}
}
