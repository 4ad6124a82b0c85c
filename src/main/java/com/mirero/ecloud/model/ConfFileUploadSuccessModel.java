/*
 * Mutable holder for a conference file change: conference id, user id, message id, lists of
 * removed and added file entries, and the t and mdkey strings. It has no behavior beyond getters
 * and setters.
 */
package com.mirero.ecloud.model;

import java.util.List;
import java.util.Map;

public class ConfFileUploadSuccessModel {
	private String  conferenceId;
	private  long  userid;
	private String msgid;
	/**
	 * Both file lists are kept by reference from the setters. Their entries are untyped maps whose
	 * keys this class does not define.
	 */
	private List<Map<String, Object>> filedellist;
	private List<Map<String, Object>> fileaddlist;
	private String t;
	private String mdkey;
	public String getConferenceId() {
		return conferenceId;
	}
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	/**
	 * This second accessor pair differs only in the case of the final i. It reads and writes the
	 * same conferenceId field, so either spelling sees updates made through the other.
	 */
	public String getConferenceid() {
		return conferenceId;
	}
	public void setConferenceid(String conferenceid) {
		this.conferenceId = conferenceid;
	}
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public List<Map<String, Object>> getFiledellist() {
		return filedellist;
	}
	public void setFiledellist(List<Map<String, Object>> filedellist) {
		this.filedellist = filedellist;
	}
	public List<Map<String, Object>> getFileaddlist() {
		return fileaddlist;
	}
	public void setFileaddlist(List<Map<String, Object>> fileaddlist) {
		this.fileaddlist = fileaddlist;
	}
	public String getT() {
		return t;
	}
	public void setT(String t) {
		this.t = t;
	}
	public String getMdkey() {
		return mdkey;
	}
	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}

}
