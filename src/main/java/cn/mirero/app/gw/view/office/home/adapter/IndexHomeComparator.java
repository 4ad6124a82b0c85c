/*
 * Comparators that sort home-list beans by time in descending order, newest first. Each compare
 * returns 1 when the first bean is older, -1 when it is newer and 0 when the times match. When
 * either bean is null it returns -1. The report comparator reads getTime, and the other three read
 * getDatetime.
 */
package cn.mirero.app.gw.view.office.home.adapter;

import cn.mirero.app.gw.net.bean.office.home.AppHomeListBean;
import cn.mirero.app.gw.net.bean.office.home.ApproveBean;
import cn.mirero.app.gw.net.bean.office.home.NoticeBean;
import cn.mirero.app.gw.net.bean.office.home.ReportBean;

import java.util.Comparator;

/**
 * 
 * <p>类名： IndexHomeComparator.java</p>
 * <p>描述： 首页列表排序</p>
 */
public class IndexHomeComparator {
	/**
	 * Each factory returns a new comparator instance per call.
	 */
	public static ApproveComparator getApproveComparator() {
		return new ApproveComparator();
	};
	public static NoticeComparator getNoticeComparator() {
		return new NoticeComparator();
	};
	public static AppHomeListComparator getAppHomeListComparator() {
		return new AppHomeListComparator();
	};
	public static ReportComparator getReportComparator() {
		return new ReportComparator();
	};

	public static class ApproveComparator implements Comparator<ApproveBean> {

		@Override
		public int compare(ApproveBean x, ApproveBean y) {
			if (x != null && y != null) {
				// With x at 200 and y at 100, a is 100 and -1 is returned, so x sorts before y.
				long a = x.getDatetime()-y.getDatetime();
				if (a == 0)
					return 0;
				else if (a < 0)
					return 1;
				else
					return -1;
			} else {
				// Returns -1 whichever argument is null.
				return -1;
			}
		}
	};

	public static class NoticeComparator implements Comparator<NoticeBean> {

		@Override
		public int compare(NoticeBean x, NoticeBean y) {
			if (x != null && y != null) {
				long a = x.getDatetime()-y.getDatetime();
				if (a == 0)
					return 0;
				else if (a < 0)
					return 1;
				else
					return -1;
			} else {
				return -1;
			}
		}
	};

	public static class AppHomeListComparator implements Comparator<AppHomeListBean> {

		@Override
		public int compare(AppHomeListBean x, AppHomeListBean y) {
			if (x != null && y != null) {
				long a = x.getDatetime()-y.getDatetime();
				if (a == 0)
					return 0;
				else if (a < 0)
					return 1;
				else
					return -1;
			} else {
				return -1;
			}
		}
	};

	public static class ReportComparator implements Comparator<ReportBean> {

		@Override
		public int compare(ReportBean x, ReportBean y) {
			if (x != null && y != null) {
				// Reports are ordered by getTime rather than a datetime field, with the same
				// newest-first rule.
				long a = x.getTime()-y.getTime();
				if (a == 0)
					return 0;
				else if (a < 0)
					return 1;
				else
					return -1;
			} else {
				return -1;
			}
		}
	};
}
