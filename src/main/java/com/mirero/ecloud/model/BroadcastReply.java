/*
 * A plain bean with one getter and setter per field; nothing is derived or checked. Each value is
 * exactly what the last setter call stored, unset ints read 0 and unset strings read null.
 */
package com.mirero.ecloud.model;

/**
 * 群发回复: a user's replies to one broadcast (im_broadcast_reply joined with im_user).
 */
public class BroadcastReply {

	private int userid;
	private String username;
	private int sex;
	private String album;
	/**
	 * A separate field from album, so a reply can carry both an album value and a local album
	 * path.
	 */
	private String localalbum;
	private int replytime;
	private int replyTotalCount;
	/**
	 * Stored independently of replyTotalCount; nothing here keeps the new count at or below the
	 * total.
	 */
	private int replyNewCount;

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

	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public int getReplytime() {
		return replytime;
	}

	public void setReplytime(int replytime) {
		this.replytime = replytime;
	}

	public int getReplyTotalCount() {
		return replyTotalCount;
	}

	public void setReplyTotalCount(int replyTotalCount) {
		this.replyTotalCount = replyTotalCount;
	}

	public int getReplyNewCount() {
		return replyNewCount;
	}

	public void setReplyNewCount(int replyNewCount) {
		this.replyNewCount = replyNewCount;
	}
}
