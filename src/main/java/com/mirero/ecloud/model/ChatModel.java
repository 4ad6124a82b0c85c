/*
 * Serializable record of one conversation entry: chat id, user, self and creator ids, content and
 * its type, chat time, subject, top and show flags, unread count, deletion mark, creation time,
 * group type and a member id list. Its natural order from compareTo puts a larger chattime first,
 * so Collections.sort on a list of these gives the latest chats at the head. toString names every
 * instance field, which makes it useful for logging.
 */
package com.mirero.ecloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天IO对象
 * 
 * 
 * 
 */
public class ChatModel implements Serializable,Comparable<ChatModel>{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
	 * class. Changing it makes previously serialized forms fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8292036682120420904L;


	@Override
	public String toString() {
		// Wraps the String fields in single quotes and prints userIds through the list's own
		// toString. A list that was never set prints as null.
		return "ChatModel{" +
				"chatid='" + chatid + '\'' +
				", userid=" + userid +
				", content='" + content + '\'' +
				", contenttype=" + contenttype +
				", chattime=" + chattime +
				", subject='" + subject + '\'' +
				", chattype=" + chattype +
				", isTop=" + isTop +
				", sex=" + sex +
				", creatorid=" + creatorid +
				", unReadCount=" + unReadCount +
				", selfid=" + selfid +
				", deleted=" + deleted +
				", createTime=" + createTime +
				", is_show=" + is_show +
				", userIds=" + userIds +
				", grouptype=" + grouptype +
				'}';
	}
	private int isTop;

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public List<Integer> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Integer> userIds) {
		this.userIds = userIds;
	}

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getUserIds.
	 */
	private List<Integer> userIds;
	private int is_show;
	public int getIs_show() {
		return is_show;
	}

	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}

	private String chatid;
	private int userid;
	private String content;
	private int contenttype;
	private int chattime;
	/**
	 * Starts as an empty string, so getSubject and toString give non-null text until
	 * setSubject(null) is called.
	 */
	private String subject = "";
	private int chattype;
	private int sex;
	private int unReadCount;// 未读消息条数
	private int selfid;
	private int deleted;// 删除标记
	private int createTime;
	/**
	 * Defaults to 3 instead of 0, so a new instance reports grouptype 3 until setGrouptype is
	 * called.
	 */
	private int grouptype = 3;
	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	private int creatorid;// 创建者id


	// 按聊天时间倒序排列
	@Override
	public int compareTo(ChatModel another) {
		// Returns another's time minus this one's, so a later chattime sorts earlier. With
		// this.chattime 100 and another 250, the result is 150, which is positive and places this
		// after another. Equal times give 0, and a stable sort such as Collections.sort keeps
		// those entries in their original order.
		return another.getChattime()-chattime;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
}
