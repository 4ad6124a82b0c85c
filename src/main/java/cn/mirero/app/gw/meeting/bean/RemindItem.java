/*
 * Holds the data for one reminder: an id, a theme text and the reminder time as a long, with
 * public fields and plain accessors that check nothing.
 */
package cn.mirero.app.gw.meeting.bean;

/**
 * 
 * Description: 提醒所需字段
 */
public class RemindItem {

    public String remindId;

    public String remindTheme;

    public long remindTime; // 提醒时间

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public String getRemindTheme() {
        return remindTheme;
    }

    public void setRemindTheme(String remindTheme) {
        this.remindTheme = remindTheme;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public String toString() {
        // Lists the three fields in declaration order for logging.
        return "RemindItem [remindId=" + remindId + ", remindTheme="
                + remindTheme + ", remindTime=" + remindTime + "]";
    }

}
