/*
 * Holds one whitelist entry with its operation code, as four unchecked ints.
 */
package com.mirero.ecloud.model;

/**
 * 白名单成员: whiteId may see the special member specialId (id type 0 user, 1 dept); operation 3
 * deletes the entry.
 */
public class WhiteMemberModel {

	private int specialId;
	private int whiteId;
	private int idType;
	private int operType;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getWhiteId() {
		return whiteId;
	}

	public void setWhiteId(int whiteId) {
		this.whiteId = whiteId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	@Override
	public String toString() {
		// Prints all four fields. For example, specialId 5, whiteId 9, idType 0 and operType 3
		// give WhiteMemberModel{specialId=5, whiteId=9, idType=0, operType=3}.
		return "WhiteMemberModel{specialId=" + specialId + ", whiteId=" + whiteId + ", idType=" + idType
				+ ", operType=" + operType + "}";
	}
}
