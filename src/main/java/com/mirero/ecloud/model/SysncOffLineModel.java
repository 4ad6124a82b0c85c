package com.mirero.ecloud.model;

/**
 * 暂存的阅读回执
 * A read receipt kept until the group members are stored. Two receipts are equal when sender,
 * receiver, message id, message type and read time are equal, so a repeated notice is queued once.
 */
public class SysncOffLineModel {

	private int senderid;
	private int recverid;
	private long msgid;
	private int msgtype;
	private int readtime;

	public int getSenderid() {
		return senderid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public int getRecverid() {
		return recverid;
	}

	public void setRecverid(int recverid) {
		this.recverid = recverid;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SysncOffLineModel)) {
			return false;
		}
		SysncOffLineModel other = (SysncOffLineModel) o;
		return senderid == other.senderid && recverid == other.recverid && msgid == other.msgid
				&& msgtype == other.msgtype && readtime == other.readtime;
	}

	@Override
	public int hashCode() {
		int result = senderid;
		result = 31 * result + recverid;
		result = 31 * result + (int) (msgid ^ (msgid >>> 32));
		result = 31 * result + msgtype;
		result = 31 * result + readtime;
		return result;
	}
}
