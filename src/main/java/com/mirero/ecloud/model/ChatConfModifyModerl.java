/*
 * Carries one change notice for a conference as before-and-after pairs for title, start time, end
 * time, place and remark, plus the conference id and a modify type. Each value has its own getter
 * and setter and none depends on another, so a reader compares old with new itself. String
 * constants give lowercase key names for the same values, but this class never uses them. toString
 * lists all twelve fields for logging.
 */
package com.mirero.ecloud.model;

/**
 * 会议修改提醒模型
 */
public class ChatConfModifyModerl {
    /**
     * There are twelve keys, one per field, each the field name in lower case; the class only
     * declares them.
     */
    public static final String CONFID = "confid";
    public static final String OLDTITLE = "oldtitle";
    public static final String NEWTITLE = "newtitle";
    public static final String OLDSTARTTIME = "oldstarttime";
    public static final String NEWSTARTTIME = "newstarttime";
    public static final String OLDENDTIME = "oldendtime";
    public static final String NEWENDTIME = "newendtime";
    public static final String OLDREMARK = "oldremark";
    public static final String NEWREMARK = "newremark";
    public static final String MODIFYTYPE = "modifytype";
    public static final String OLDPLACE = "oldplace";
    public static final String NEWPLACE = "newplace";
    /**
     * 会议ID
     */
    private String confId;
    /**
     * 会议的旧标题
     */
    private String oldTitle;
    /**
     * 会议的新标题
     */
    private String newTitle;
    /**
     * 会议旧的开始时间
     */
    private int oldStartTime;
    /**
     * 会议新的开始时间
     */
    private int newStartTime;
    /**
     * 会议旧的结束时间
     */
    private int oldEndTime;
    /**
     * 会议新的结束时间
     */
    private int newEndTime;

    /**
     * 修改类型
     */
    private int modifyType;

    /**
     * 会议旧地点
     */
    private String oldPlace;
    /**
     * 会议新地点
     */
    private String newPlace;

    /**
     * 旧备注内容
     */
    private String oldRemark;
    /**
     * 新备注内容
     */
    private String newRemark;

    @Override
    public String toString() {
        // Fields print in declaration order, not constant order. String fields are quoted, so an
        // unset oldPlace shows oldPlace='null', while ints print bare and read 0 until set.
        return "ChatConfModifyModerl{" +
                "confId='" + confId + '\'' +
                ", oldTitle='" + oldTitle + '\'' +
                ", newTitle='" + newTitle + '\'' +
                ", oldStartTime=" + oldStartTime +
                ", newStartTime=" + newStartTime +
                ", oldEndTime=" + oldEndTime +
                ", newEndTime=" + newEndTime +
                ", modifyType=" + modifyType +
                ", oldPlace='" + oldPlace + '\'' +
                ", newPlace='" + newPlace + '\'' +
                ", oldRemark='" + oldRemark + '\'' +
                ", newRemark='" + newRemark + '\'' +
                '}';
    }

    public String getNewRemark() {
        return newRemark;
    }

    public void setNewRemark(String newRemark) {
        this.newRemark = newRemark;
    }

    public String getOldRemark() {
        return oldRemark;
    }

    public void setOldRemark(String oldRemark) {
        this.oldRemark = oldRemark;
    }

    /**
     * confId is the only value without an old/new pair.
     */
    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getOldTitle() {
        return oldTitle;
    }

    public void setOldTitle(String oldTitle) {
        this.oldTitle = oldTitle;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public int getOldStartTime() {
        return oldStartTime;
    }

    public void setOldStartTime(int oldStartTime) {
        this.oldStartTime = oldStartTime;
    }

    /**
     * No check ties newStartTime to newEndTime; the two may be set in any order.
     */
    public int getNewStartTime() {
        return newStartTime;
    }

    public void setNewStartTime(int newStartTime) {
        this.newStartTime = newStartTime;
    }

    public int getOldEndTime() {
        return oldEndTime;
    }

    public void setOldEndTime(int oldEndTime) {
        this.oldEndTime = oldEndTime;
    }

    public int getNewEndTime() {
        return newEndTime;
    }

    public void setNewEndTime(int newEndTime) {
        this.newEndTime = newEndTime;
    }

    /**
     * modifyType is a bare int; this class gives no meaning to its values and does not tie it to
     * which old/new pairs differ.
     */
    public int getModifyType() {
        return modifyType;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    /**
     * Places are strings and, like the other strings, start null; nothing here turns null into an
     * empty string.
     */
    public String getOldPlace() {
        return oldPlace;
    }

    public void setOldPlace(String oldPlace) {
        this.oldPlace = oldPlace;
    }

    public String getNewPlace() {
        return newPlace;
    }

    public void setNewPlace(String newPlace) {
        this.newPlace = newPlace;
    }
}
