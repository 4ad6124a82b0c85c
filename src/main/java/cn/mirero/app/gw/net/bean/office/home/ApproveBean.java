/*
 * Holds only a read-only datetime, the same shape as the home list item.
 */
package cn.mirero.app.gw.net.bean.office.home;

/**
 * OA助手--审批项（OfficeHome.APPROVE_URL），按时间排序（IndexHomeComparator）
 */
public class ApproveBean {

	private long datetime;

	public long getDatetime() {
		return datetime;
	}
}
