/*
 * Carries one conference invitation: an id, title, start and end times, invite type, inviter id,
 * conference type and location, each set and read through accessors. String constants give
 * lowercase key names alongside the fields; nothing in this class reads or writes by those keys.
 * toString prints every field for logging.
 */
package com.mirero.ecloud.model;

public class ChatConfInvitationModel {
    public static final String MSGTYPE = "msgtype";
    public static final String CONFID = "confid";
    public static final String TITLE = "title";
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String INVITETYPE = "invitetype";
    public static final String INVITE = "invite";
    public static final String CONFTYPE = "conftype";
    /**
     * The constant is named LOCATINO but holds the key "location".
     */
    public static final String LOCATINO = "location";

    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 会议ID
     */
    private String confId;
    /**
     * 会议标题
     */
    private String title;
    /**
     * 开始时间
     */
    private int startTime;
    /**
     * 结束时间
     */
    private int endTime;
    /**
     * 邀请类型
     */
    private int inviteType;
    /**
     * 邀请人ID
     */
    private int inviteId;
    /**
     * 会议类型
     */
    private int confType;
    /**
     * 会议地点
     */
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Strings are printed between single quotes and ints bare. A null string prints as the
        // text null, so an unset confId shows confId='null', and unset ints show 0, e.g.
        // startTime=0.
        return "ChatConfInvitationModel{" +
                "msgType=" + msgType +
                ", confId='" + confId + '\'' +
                ", title='" + title + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", inviteType=" + inviteType +
                ", inviteId=" + inviteId +
                ", confType=" + confType +
                ", location='" + location + '\'' +
                '}';
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * startTime and endTime are plain ints; the class does not check that the end comes after the
     * start.
     */
    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    /**
     * inviteId is an int, unlike the string confId.
     */
    public int getInviteId() {
        return inviteId;
    }

    public void setInviteId(int inviteId) {
        this.inviteId = inviteId;
    }

    public int getConfType() {
        return confType;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }
}
