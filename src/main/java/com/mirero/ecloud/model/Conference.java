/*
 * Mutable model of one conference: id, title, creator and user ids, start time and length, level,
 * type, mode, address, member count, invitees, password, notice, repetition and circulate
 * settings, plus msgid, t and mdkey. Field declarations are scattered between the accessors rather
 * than grouped, so some fields are declared after the methods that use them, which Java permits.
 * The getters and setters only store and return values and never compute or check them.
 */
package com.mirero.ecloud.model;

import java.util.List;

/**
 * 
 * 会议model
 * 
 * 
 * 
 */
public class Conference {
	private String  conferenceId;
	private String msgid;
	/**
	 * The title field starts as null, as do conferenceId, msgid, address, remark, mdkey, password
	 * and confUserName.
	 */
	private String  title;
	/**
	 * t is a primitive long that starts at 0, unlike starttime and length, which are boxed.
	 */
	private  long t;
	private int     creatorAcct;
	/**
	 * starttime and length are boxed Long values that start as null. Assigning getStarttime() or
	 * getLength() to a long before either is set throws a NullPointerException on unboxing.
	 */
	private Long starttime;
	private Long length;
	private int conferenceLevel; //会议级别
	private String address;//会议地址
	private int conferenceType;
	private int memberCount;//与会人数
	private int confUserId;
	private int terminal; //录入终端
	private int delType;
	private int language;
	private int circulateType;
	private int circulateNode;
	/**
	 * circulateStartTime and circulateEndTime are ints, while starttime is a Long. The class does
	 * no conversion between them and does not compare the two circulate times.
	 */
	private int circulateStartTime;
	private int circulateEndTime;
	private int messagenotice;//会议通知
	/**
	 * inviteeList is stored and returned by reference, so changes to the caller's list show
	 * through getInviteeList. It starts as null.
	 */
	private List<Integer> inviteeList;
	public int getDelType() {
		return delType;
	}
	public void setDelType(int delType) {
		this.delType = delType;
	}
	private String remark; //会议描述
	private int conferenceMode; //会议形式
	private String mdkey;

	/**
	 * isSuccess is an int rather than a boolean. The class gives its values no meaning and stores
	 * whatever is set.
	 */
	private int isSuccess;
	public int getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Declared after its accessors. Java resolves fields regardless of order, so getPassword and
	 * setPassword refer to this field.
	 */
	private String  password;
	
	public String getConfUserName() {
		return confUserName;
	}

	public void setConfUserName(String confUserName) {
		this.confUserName = confUserName;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public List<Integer> getInviteeList() {
		return inviteeList;
	}

	public void setInviteeList(List<Integer> inviteeList) {
		this.inviteeList = inviteeList;
	}

	private String confUserName;
	public int getMessagenotice() {
		return messagenotice;
	}

	public void setMessagenotice(int messagenotice) {
		this.messagenotice = messagenotice;
	}

	/**
	 * userid is separate from creatorAcct and confUserId, and setting one leaves the others
	 * unchanged.
	 */
	private int userid;
	
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	private int repetitionType; //重复类型
    public void setRepetitionType(int repetitionType) {
		this.repetitionType = repetitionType;
	}
    public int getRepetitionType() {
		return repetitionType;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Long getLength() {
		return length;
	}
	public void setLength(Long length) {
		this.length = length;
	}
	public void setStarttime(Long starttime) {
		this.starttime = starttime;
	}
    public Long getStarttime() {
		return starttime;
	}
	/**
	 * setT takes a primitive long, so t cannot be cleared to null the way setStarttime(null)
	 * clears starttime.
	 */
	public void setT(long t) {
		this.t = t;
	}
	public long getT() {
		return t;
	}
	public void setConferenceMode(int conferenceMode) {
			this.conferenceMode = conferenceMode;
		}
	public int getConferenceMode() {
			return conferenceMode;
		}
	public String getMdkey() {
		return mdkey;
	}
	public void setMdkey(String mdkey) {
		this.mdkey = mdkey;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getMsgid() {
		return msgid;
	}
	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}
	public String getConferenceId() {
		return conferenceId;
	}
	
	public void setCreatorAcct(int creatorAcct) {
		this.creatorAcct = creatorAcct;
	}
	public int getCreatorAcct() {
		return creatorAcct;
	}
	
	public int getConfUserId() {
		return confUserId;
	}
	public void setConfUserId(int confUserId) {
		this.confUserId = confUserId;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public int getConferenceLevel() {
		return conferenceLevel;
	}
	public void setConferenceLevel(int conferenceLevel) {
		this.conferenceLevel = conferenceLevel;
	}
	public int getConferenceType() {
		return conferenceType;
	}
	public void setConferenceType(int conferenceType) {
		this.conferenceType = conferenceType;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getCirculateType() {
		return circulateType;
	}
	public void setCirculateType(int circulateType) {
		this.circulateType = circulateType;
	}
	public int getCirculateNode() {
		return circulateNode;
	}
	public void setCirculateNode(int circulateNode) {
		this.circulateNode = circulateNode;
	}
	public int getCirculateStartTime() {
		return circulateStartTime;
	}
	public void setCirculateStartTime(int circulateStartTime) {
		this.circulateStartTime = circulateStartTime;
	}
	public int getCirculateEndTime() {
		return circulateEndTime;
	}
	public void setCirculateEndTime(int circulateEndTime) {
		this.circulateEndTime = circulateEndTime;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
