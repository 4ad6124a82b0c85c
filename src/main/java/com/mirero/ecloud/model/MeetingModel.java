/*
 * Holds one entry of the conference list as plain fields with a getter and setter each. The same
 * type carries both conference rows and day headers, so the code that builds or draws the list
 * tells them apart from the fields. No method here checks that the fields agree with each other.
 */
package com.mirero.ecloud.model;

/**
 * 会议列表项
 * A row of the conference list: a conference, or a day header (meetingTitleHead set and
 * meetingTime null).
 */
public class MeetingModel {

	private String conferenceId;
	private int creatorId;
	private String meetTitle;
	/**
	 * Start and end are int timestamps set separately; nothing here checks that end is not before
	 * start.
	 */
	private int startTimeStamp;
	private int endTimeStamp;
	/**
	 * meetingTime is display text kept apart from the int timestamps, so changing one does not
	 * update the other.
	 */
	private String meetingTime;
	private String meetingTitleHead;
	private int meetingState;
	/**
	 * The is* fields are ints rather than booleans; any value can be stored, and readers must
	 * agree on what nonzero means.
	 */
	private int isAccept;
	private int isHasRead;
	private int isHaveFile;
	private int isHaveVideo;
	private int isImportantMeeting;

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getMeetTitle() {
		return meetTitle;
	}

	public void setMeetTitle(String meetTitle) {
		this.meetTitle = meetTitle;
	}

	public int getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(int startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public int getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(int endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public String getMeetingTime() {
		return meetingTime;
	}

	public void setMeetingTime(String meetingTime) {
		this.meetingTime = meetingTime;
	}

	public String getMeetingTitleHead() {
		return meetingTitleHead;
	}

	public void setMeetingTitleHead(String meetingTitleHead) {
		this.meetingTitleHead = meetingTitleHead;
	}

	public int getMeetingState() {
		return meetingState;
	}

	public void setMeetingState(int meetingState) {
		this.meetingState = meetingState;
	}

	public int getIsAccept() {
		return isAccept;
	}

	public void setIsAccept(int isAccept) {
		this.isAccept = isAccept;
	}

	public int getIsHasRead() {
		return isHasRead;
	}

	public void setIsHasRead(int isHasRead) {
		this.isHasRead = isHasRead;
	}

	public int getIsHaveFile() {
		return isHaveFile;
	}

	public void setIsHaveFile(int isHaveFile) {
		this.isHaveFile = isHaveFile;
	}

	public int getIsHaveVideo() {
		return isHaveVideo;
	}

	public void setIsHaveVideo(int isHaveVideo) {
		this.isHaveVideo = isHaveVideo;
	}

	public int getIsImportantMeeting() {
		return isImportantMeeting;
	}

	public void setIsImportantMeeting(int isImportantMeeting) {
		this.isImportantMeeting = isImportantMeeting;
	}
}
