package com.mirero.ecloud.ec.model;

/**
 * 服务号消息
 * Base of the platform (service account) messages: sender and receiver, creation time, the content
 * type ("text", "music" or "news") and a title.
 */
public class PlatformMessage {

	private String touser;
	private String fromuser;
	private int createtime;
	private String title;

	protected String contenttype;

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
