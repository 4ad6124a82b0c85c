package com.mirero.ecloud.model;

/**
 * 地区 (row of user_region) with its parent region and sync update type. toString is the display
 * name, which the region lists show.
 */
public class UserRegion {

	private int regionid;
	private String regionname;
	private int parentid;
	private int updatetype;

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	@Override
	public String toString() {
		return regionname;
	}
}
