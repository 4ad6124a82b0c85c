/*
 * Read-only update-check result; ifforce is text and ifupdate is a number, so they are compared
 * with "1" and 1 respectively.
 */
package cn.mirero.app.gw.net.bean.group;

/**
 * 版本更新检查的返回数据（Update.CHECK_UPDATE_URL）
 * status 0 表示成功；ifforce "1" 表示强制更新；ifupdate 1 表示有新版本；url 为安装包地址
 */
public class CheckUpdateBean {

	private int status;
	private String msg;
	private String ifforce;
	private int ifupdate;
	private String url;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getIfforce() {
		return ifforce;
	}

	public int getIfupdate() {
		return ifupdate;
	}

	public String getUrl() {
		return url;
	}
}
