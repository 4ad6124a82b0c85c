package com.mirero.ecloud.model;

/**
 * 已读通知: a chat was read on another terminal of the same user up to timestamp.
 */
public class ReadedNotice {

	private String chatID;
	private int timestamp;

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
