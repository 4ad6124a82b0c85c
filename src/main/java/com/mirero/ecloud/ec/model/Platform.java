/*
 * Plain field holder with getters and setters and no checks, so any value a caller sets is kept as
 * given. Every int field defaults to 0 except appstatus.
 */
package com.mirero.ecloud.ec.model;

/**
 * 服务号 (row of ecloud_platform): id, owner, service id, code, name, description, icon url and local
 * icon, attention state, present (the screen column), app state.
 */
public class Platform {

	private int id;
	private int userid;
	private int pid;
	private String code;
	private String title;
	private String desc;
	private String imgurl;
	private String imgpath;
	/**
	 * attention and present are ints, not booleans, and the class sets no bounds on their values.
	 */
	private int attention;
	private int present;
	/**
	 * Starts at 1 rather than 0, so an object built without an explicit app status reads back as
	 * 1.
	 */
	private int appstatus = 1;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getPresent() {
		return present;
	}

	public void setPresent(int present) {
		this.present = present;
	}

	public int getAppstatus() {
		return appstatus;
	}

	public void setAppstatus(int appstatus) {
		this.appstatus = appstatus;
	}
}
