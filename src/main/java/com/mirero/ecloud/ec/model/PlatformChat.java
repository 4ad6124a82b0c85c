/*
 * Mutable record for one message in a service-account conversation: the stored columns as plain
 * fields plus an attachment list that starts empty. attachSize is a separate stored count, and
 * nothing here keeps it equal to chatAttachs.size(), so the list can stay empty while the count is
 * above zero.
 */
package com.mirero.ecloud.ec.model;

import java.util.ArrayList;

/**
 * 服务号消息记录 (row of platform_chat): owner, service, message type, time, direction (1 received,
 * 2 sent), read flag, send state, number of attachments and text. chatAttachs holds the articles of a
 * news message once they are loaded (PlatFormDao.loadPlatformChatAttach).
 */
public class PlatformChat {

	private int id;
	private int userid;
	private int pid;
	/**
	 * msgType is a free string; nothing here ties it to the content types used by PlatformMessage.
	 */
	private String msgType;
	private int chattime;
	/**
	 * The setter accepts any int, not only the two documented direction values.
	 */
	private int fromToflag;
	private int newflag;
	private int status;
	private int attachSize;
	private String content;
	/**
	 * Has no setter: callers fill it through getChatAttachs, which returns this same list object,
	 * not a copy.
	 */
	private ArrayList<ChatAttachment> chatAttachs = new ArrayList<ChatAttachment>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getFromToflag() {
		return fromToflag;
	}

	public void setFromToflag(int fromToflag) {
		this.fromToflag = fromToflag;
	}

	public int getNewflag() {
		return newflag;
	}

	public void setNewflag(int newflag) {
		this.newflag = newflag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(int attachSize) {
		this.attachSize = attachSize;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<ChatAttachment> getChatAttachs() {
		return chatAttachs;
	}
}
