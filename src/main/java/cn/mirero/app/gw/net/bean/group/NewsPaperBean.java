/*
 * Read-only newspaper status; ifread is a String, so the unread check compares it with "0" as
 * text.
 */
package cn.mirero.app.gw.net.bean.group;

/**
 * 手机报状态（GroupHome.NEWSPAPER_URL）
 * ifread "0" 表示当期未阅读；url 为当期手机报链接，包含发布日期（...=yyyy-MM-dd）
 */
public class NewsPaperBean {

	private int status;
	private String ifread;
	private String url;

	public int getStatus() {
		return status;
	}

	public String getIfread() {
		return ifread;
	}

	public String getUrl() {
		return url;
	}
}
