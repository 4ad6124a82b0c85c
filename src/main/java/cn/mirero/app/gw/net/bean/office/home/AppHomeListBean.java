/*
 * Carries a single read-only datetime value that serves as its sort key.
 */
package cn.mirero.app.gw.net.bean.office.home;

/**
 * 应用首页列表项，按时间排序（IndexHomeComparator）
 */
public class AppHomeListBean {

	private long datetime;

	public long getDatetime() {
		return datetime;
	}
}
