/*
 * Holds one rank and its sync update type. toString returns rankname, so string conversion shows
 * the name, and it yields null before setRankname is called.
 */
package com.mirero.ecloud.model;

/**
 * 职级 (row of user_rank) with its sync update type.
 */
public class UserRank {

	private int rankid;
	private String rankname;
	private int updatetype;

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public String getRankname() {
		return rankname;
	}

	public void setRankname(String rankname) {
		this.rankname = rankname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	@Override
	public String toString() {
		return rankname;
	}
}
