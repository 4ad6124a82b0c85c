/*
 * Mutable holder for a conference member change: conference id, member count, data type, user id,
 * terminal, operation type and a list of BaseMemInfo entries, exposed through plain getters and
 * setters.
 */
package com.mirero.ecloud.model;

import java.util.List;

public class ConfeMemberInfo {

	private String conferenceId;

	/**
	 * memberNum is stored apart from baseMemInfos. Nothing here keeps it equal to the list size,
	 * so the two values can differ.
	 */
	private int memberNum;

	private int datatype;

	private int userId;

	private int terminal;

	private int opertype;

	/**
	 * The setter keeps the caller's list reference, and the field stays null until it is set.
	 */
	private List<BaseMemInfo> baseMemInfos;

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public int getOpertype() {
		return opertype;
	}

	public void setOpertype(int opertype) {
		this.opertype = opertype;
	}

	public List<BaseMemInfo> getBaseMemInfos() {
		return baseMemInfos;
	}

	public void setBaseMemInfos(List<BaseMemInfo> baseMemInfos) {
		this.baseMemInfos = baseMemInfos;
	}

}
