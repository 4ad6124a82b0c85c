/*
 * All notice fields are read-only except isread, whose setter lets a notice be marked as read
 * locally without fetching the list again.
 */
package cn.mirero.app.gw.net.bean.office.home;

/**
 * OA公告（OfficeHome.NOTICE_URL）
 * isread 0 表示未读；datetime 为发布时间的毫秒数
 */
public class NoticeBean {

	private String docsubject;
	private String source;
	private String url;
	private long datetime;
	private int isread;

	public String getDocsubject() {
		return docsubject;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	public long getDatetime() {
		return datetime;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}
}
