/*
 * Plain field holder with no logic. Unlike PlatformChat it keeps only a summary of the latest
 * message rather than the messages themselves, and newscount is a stored number the class never
 * works out on its own.
 */
package com.mirero.ecloud.ec.model;

/**
 * 服务号会话列表项: service, name, local icon, last message and time, unread count.
 */
public class PlatformChatList {

	private int pid;
	private String name;
	private String iconPath;
	private String content;
	/**
	 * An int, like PlatformChat.chattime.
	 */
	private int chattime;
	private int newscount;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getNewscount() {
		return newscount;
	}

	public void setNewscount(int newscount) {
		this.newscount = newscount;
	}
}
