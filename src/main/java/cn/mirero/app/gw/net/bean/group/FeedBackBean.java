/*
 * Minimal read-only response holding only a status code and a message.
 */
package cn.mirero.app.gw.net.bean.group;

/**
 * 意见反馈、手机报已读上报的返回数据：status 0 表示成功
 */
public class FeedBackBean {

	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
