/*
 * Holds a single read-only time value; unlike its siblings, the field is named time.
 */
package cn.mirero.app.gw.net.bean.office.home;

/**
 * 汇报项，按时间排序（IndexHomeComparator）
 */
public class ReportBean {

	private long time;

	public long getTime() {
		return time;
	}
}
