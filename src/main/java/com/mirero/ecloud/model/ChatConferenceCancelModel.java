/*
 * Carries one conference cancel reminder: the conference id, an int handlers value and a title,
 * with getters and setters only.
 */
package com.mirero.ecloud.model;

/**
 * 会议取消提醒
 */
public class ChatConferenceCancelModel {
	public static final String CONFID = "confid";
	public static final String HANDLERSL = "handlers";
	/**
	 * The TITLE key holds "title" though the field is named confTitle; HANDLERSL holds "handlers".
	 */
	public static final String TITLE = "title";

	// 会议ID
	private String confId;
	/**
	 * 处理人用户ID
	 */
	private int handlers;
	/**
	 * 会议标题
	 */
	private String confTitle;

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public String getConfTitle() {
		return confTitle;
	}

	public void setConfTitle(String confTitle) {
		this.confTitle = confTitle;
	}

	public int getHandlers() {
		return handlers;
	}

	public void setHandlers(int handlers) {
		this.handlers = handlers;
	}

}
