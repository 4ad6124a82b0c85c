/*
 * Holds client configuration values, and each field starts at a built-in default, so a new
 * instance already carries a full set of settings. Getters and setters use camelCase names over
 * snake_case fields and only read or overwrite the stored int or String. None of them checks a
 * range, so a value such as 0 or a negative count is kept as given.
 */
package com.mirero.ecloud.model;

/**
 * 配置参数
 */
public class ConfigInfo {
    /**
     * These initializers run on every construction, so any getter called before its setter returns
     * the value here; for example, getHeartbeatInterval() gives 60 and getStatusPullMax() gives
     * 400.
     */
    private int startup_run = 1;
    private int show_noti_icon = 1;
    private int sych_msg = 1;
    private int micro_mode = 0;
    private int msg_noti_type = 3;
    private int language = 1;
    private int font = 0;
    private int font_size = 0;
    private String background = "";
    private int file_size_max = 5;
    private  int status_pull_timeout = 180;
    private  int subscribe_max = 100;
    private int heartbeat_interval = 60;
    private int serverip_valid_span = 24;
    /**
     * status_pull_max and status_pull_max_recent_contact are separate limits with defaults 400 and
     * 100, and setting one does not change the other.
     */
    private  int status_pull_max = 400;
    private  int status_pull_max_recent_contact = 100;
    private  int self_info_submit_span  = 24;
    private  int  is_voice_permit = 1;
    /**
     * The only field whose name starts with a capital letter; its accessors are
     * getGroupMaxMemberNum and setGroupMaxMemberNum, and its default is 80.
     */
    private int GroupMaxMemberNum = 80;

    /**
     * The body is empty, so all defaults come from the field initializers above.
     */
    public ConfigInfo() {
    }

    public void setStartupRun(int startup_run) {
        this.startup_run = startup_run;
    }

    public int getStartupRun() {
        return startup_run;
    }

    public void setShowNotiIcon(int show_noti_icon) {
        this.show_noti_icon = show_noti_icon;
    }

    public int getShowNotiIcon() {
        return show_noti_icon;
    }

    public void setSychMsg(int sych_msg) {
        this.sych_msg = sych_msg;
    }

    public int getSychMsg() {
        return sych_msg;
    }

    /**
     * The accessor name reads MicoMode while the field is micro_mode, so a search for the field
     * name will not find these methods.
     */
    public void setMicoMode(int micro_mode) {
        this.micro_mode = micro_mode;
    }

    public int getMicoMode() {
        return micro_mode;
    }

    public void setMsgNotiType(int msg_noti_type) {
        this.msg_noti_type = msg_noti_type;
    }

    public int getMsgNotiType() {
        return msg_noti_type;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getFont() {
        return font;
    }

    public void setFontSize(int font_size) {
        this.font_size = font_size;
    }

    public int getFontSize() {
        return font_size;
    }

    /**
     * Stores whatever reference is passed, so after setBackground(null), getBackground returns
     * null instead of the initial value.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackground() {
        return background;
    }

    public void setFileSizeMax(int file_size_max) {
        this.file_size_max = file_size_max;
    }

    public int getFileSizeMax() {
        return file_size_max;
    }

    public void setStatusPullTimeout(int status_pull_timeout) {
        this.status_pull_timeout = status_pull_timeout;
    }

    public int getStatusPullTimeout() {
        return status_pull_timeout;
    }

    public void setSubscribeMax(int subscribe_max) {
        this.subscribe_max = subscribe_max;
    }

    public int getSubscribeMax() {
        return subscribe_max;
    }

    public void setHeartbeatInterval(int heartbeat_interval) {
        this.heartbeat_interval = heartbeat_interval;
    }

    public int getHeartbeatInterval() {
        return heartbeat_interval;
    }

    /**
     * In the same way, ServiceipValidSpan maps to the field serverip_valid_span, whose default is
     * 24.
     */
    public void setServiceipValidSpan(int serverip_valid_span) {
        this.serverip_valid_span = serverip_valid_span;
    }

    public int getServiceipValidSpan() {
        return serverip_valid_span;
    }

    public void setStatusPullMax(int status_pull_max) {
        this.status_pull_max = status_pull_max;
    }

    public int getStatusPullMax() {
        return status_pull_max;
    }

    public void setStatusPullMaxRecentContact(int status_pull_max_recent_contact) {
        this.status_pull_max_recent_contact = status_pull_max_recent_contact;
    }

    public int getStatusPullMaxRecentContact() {
        return status_pull_max_recent_contact;
    }

    public void setSelfInfoSubmitSpan(int self_info_submit_span) {
        this.self_info_submit_span = self_info_submit_span;
    }

    public int getSelfInfoSubmitSpan() {
        return self_info_submit_span;
    }

    public void setIsVoicePermit(int is_voice_permit) {
        this.is_voice_permit = is_voice_permit;
    }

    public int getIsVoicePermit() {
        return is_voice_permit;
    }

    public void setGroupMaxMemberNum(int GroupMaxMemberNum) {
        this.GroupMaxMemberNum = GroupMaxMemberNum;
    }

    public int getGroupMaxMemberNum() {
        return GroupMaxMemberNum;
    }
}
