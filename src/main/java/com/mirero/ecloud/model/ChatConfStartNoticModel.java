/*
 * Carries one conference start reminder: id, title, two separate int times, conference type,
 * location and creator id, each behind a getter and setter. String constants give lowercase key
 * names for the fields; the class does not use them and has no toString.
 */
package com.mirero.ecloud.model;

/**
 * 会议开始提醒
 */
public class ChatConfStartNoticModel {

	public static final String CONFID = "confid";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	public static final String STARTTIME = "starttime";
	public static final String CONFTYPE = "conftype";
	public static final String LOCATION = "location";
	public static final String CREATORID = "creatorid";

	// 会议ID
	private String confId;

	// 会议主题
	private String title;

	/**
	 * time and startTime are independent ints; nothing here derives one from the other.
	 */
	private int time;

	private int startTime;

	// 会议类型
	private int confType;

	private String location;

	/**
	 * creatorid reads 0 until set.
	 */
	private int creatorid;

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getConfType() {
		return confType;
	}

	public void setConfType(int confType) {
		this.confType = confType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
