package com.mirero.ecloud.model;

/**
 * 特殊名单成员
 * An entry of the special (hidden) list: the user or department id, the id type (0 user, 1 dept),
 * its hide type bits and the operation (3 delete, otherwise add or update).
 */
public class SpecialMemberModel {

	private int specialId;
	private int idType;
	private int hideType;
	private int operType;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
