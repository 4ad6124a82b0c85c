package com.mirero.ecloud.model;

/**
 * 聊天成员
 * A member of a chat, a fixed group, a schedule or a read list (im_chat_member, im_fgroup_member,
 * schedule_member or chat_reader joined with im_user). In the member grid the same bean also stands
 * for a control cell, told apart by itemtype. state is the member's login type (1 mobile, 2 wireless,
 * 3 PC, 0 offline) when the list was loaded.
 */
public class ChatMemberModel {

	private int userid;
	private String username;
	private int sex;
	private String album;
	private String localAlbum;
	private String chatid;
	private int time;// 阅读时间
	private Integer state = 0;// 登录类型
	private int itemtype;// 列表项类型

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLocalAlbum() {
		return localAlbum;
	}

	public void setLocalAlbum(String localAlbum) {
		this.localAlbum = localAlbum;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
}
