/*
 * Pairs a group's base info with the ids of its members. Both are stored and returned as the same
 * references they were given, and both are null until set.
 */
package com.mirero.ecloud.model;

import java.util.ArrayList;

/**
 * 虚拟组: base info and the ids of its members.
 */
public class VirtualGroupInfo {

	private VirtualGroupBaseInfo baseInfo;
	private ArrayList<Integer> memberList;

	public VirtualGroupBaseInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(VirtualGroupBaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public ArrayList<Integer> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<Integer> memberList) {
		this.memberList = memberList;
	}
}
