package com.mirero.ecloud.model;

/**
 * 人员变更
 * One changed employee from the contact sync: userid and update type (0 delete, 1 new, 2 update,
 * 3 removed).
 */
public class ChangeEmployee {

	private int userid;
	private int updateType;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
}
