/*
 * Holds one job title and its sync update type. toString returns workname, so string conversion
 * shows the name, and it yields null before setWorkname is called.
 */
package com.mirero.ecloud.model;

/**
 * 职务 (row of user_work) with its sync update type.
 */
public class UserWork {

	private int workid;
	private String workname;
	private int updatetype;

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	@Override
	public String toString() {
		return workname;
	}
}
