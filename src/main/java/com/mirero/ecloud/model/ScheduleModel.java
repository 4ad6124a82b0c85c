/*
 * Holds one schedule and the notice that carried it. Each field is a plain value with a getter and
 * a setter, and none of them is checked. The two list screens read these values: starttime and
 * endtime are whole seconds that the screens multiply by 1000L. readFlag 0 shows the title in bold
 * until the row is opened. date, when it is not empty, becomes the day header of a list row.
 */
package com.mirero.ecloud.model;

/**
 * 日程
 * A schedule row (schedule table) with the member ids and operation of the notice it came from.
 * Start and end are in seconds.
 */
public class ScheduleModel {

	private int id;
	private String scheduleId;
	private int creatorId;
	private String creatorName;
	private String title;
	private String content;
	/**
	 * An empty or null chatid means the schedule has no discussion group.
	 * ScheduleListActivity.startChat then does nothing, and the publish screen sends "".
	 */
	private String chatid;
	private long starttime;
	private long endtime;
	private int readFlag;
	private int selfId;
	/**
	 * Index into R.array.schedule_type. The publish screen turns any value outside that array into
	 * 1.
	 */
	private int type;// 提醒类型
	private String date;
	/**
	 * The setter stores the array reference it is given and the getter returns that same array.
	 */
	private int[] users;
	private int operType;// 1新建 2修改

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int[] getUsers() {
		return users;
	}

	public void setUsers(int[] users) {
		this.users = users;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
