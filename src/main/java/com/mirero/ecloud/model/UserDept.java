/*
 * Carries one employee-department row from the contact sync as plain mutable fields, each with a
 * getter and setter and no logic. Values pass through unchecked, so the string fields may be null
 * and nothing limits the ints.
 */
package com.mirero.ecloud.model;

/**
 * 部门人员关系
 * One employee-department link from the contact sync (im_dept_user plus the user columns that come
 * with it), with its update type (0 delete, 1 new, 2 update).
 */
public class UserDept {

	private int deptid;
	private int userid;
	private String usercode;
	private String username;
	private String usernameEn;
	private int sex;
	private int rankid;
	private int workid;
	private int areaid;
	private String logourl;
	private int sort;
	/**
	 * Stored as an int exactly as supplied. No unit or range is enforced here.
	 */
	private int updateTime;
	/**
	 * Only the class comment gives meaning to 0, 1 and 2. Nothing here rejects other values, so
	 * the code that applies the sync must handle them.
	 */
	private int updatetype;

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
