package com.mirero.ecloud.model;

/**
 * 联系人简短信息
 * userid, name and sex of a contact plus the sync update type (0 delete, 1 new, 2 update).
 */
public class UserShortInfo extends Employee {

	private int updatetype;

	public UserShortInfo(int userid, String username, int sex, int updatetype) {
		setUserid(userid);
		setUsername(username);
		setSex(sex);
		this.updatetype = updatetype;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
