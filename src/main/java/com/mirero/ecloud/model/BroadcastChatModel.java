/*
 * Holds one broadcast chat record as private fields with getters and setters and no behaviour of
 * its own. It pairs a string chatid with an int userid and keeps the receivers in the single
 * string sendUsers.
 */
package com.mirero.ecloud.model;

public final class BroadcastChatModel {
	/**
	 * 表id
	 */
	private int _id;

	/**
	 * 聊天id
	 */
	private String chatid;

	/**
	 * 聊天主题
	 */
	private String subject;

	/**
	 * 聊天内容
	 */
	private String content;

	/**
	 * 聊天时间
	 */
	private int sendTime;

	/**
	 * 用户ID
	 */
	private int userid;

	/**
	 * 消息的接收人集合
	 */
	private String sendUsers;
	
	/**
	 * 消息内容类型
	 */
	private int contentType = 0;
	
	/**
	 * 回复人数
	 */
	private int replyCount = 0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The receivers come back as the one stored string; this class neither splits nor checks it.
	 */
	public String getSendUsers() {
		return sendUsers;
	}

	public void setSendUsers(String sendUsers) {
		this.sendUsers = sendUsers;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * contentType and replyCount start at 0 from their initializers, as do _id, sendTime and
	 * userid by default, while the strings read null until set.
	 */
	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
