package com.mirero.ecloud.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议成员变更请求 (JSON body): conference, user, conference user id, the kind of change (1 add or
 * forward, 3 exit), the member ids, and the signature fields msgid, t, mdkey, terminal.
 */
public class Memberinfo {

	private String conferenceId;
	private int userid;
	private int confUserId;
	private int modify;
	private List<Integer> mbrArray = new ArrayList<Integer>();
	private String msgid;
	private long t;
	private String mdkey;
	private int terminal;

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setConfUserId(int confUserId) {
		this.confUserId = confUserId;
	}

	public int getModify() {
		return modify;
	}

	public void setModify(int modify) {
		this.modify = modify;
	}

	public List<Integer> getMbrArray() {
		return mbrArray;
	}

	public void setMbrArray(List<Integer> mbrArray) {
		this.mbrArray = mbrArray;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}
}
