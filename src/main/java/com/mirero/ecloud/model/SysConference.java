package com.mirero.ecloud.model;

/**
 * 会议同步请求 (JSON body): user, the timestamp to sync from, and the signature fields.
 */
public class SysConference {

	private int userid;
	private int timestamp;
	private String msgid;
	private long t;
	private String mdkey;
	private int terminal;

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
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
