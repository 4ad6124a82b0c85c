/*
 * Holds one user's request to join or leave a conference: the numeric user id, conference login id
 * and password, account type, language, requested update and a user code, each with a plain getter
 * and setter.
 */
package com.mirero.ecloud.model;

public class ConferenceUser {
    private int userId;
    private String confUserId;
    private String confPwd;
    private int acctType;//用户帐号类型，0－普通帐号，1－手机号码帐号
    /**
     * Defaults to 0, which is neither of the listed languages.
     */
    private int confLang; //会议语言 1中文 2 英文
    /**
     * An unset instance reads 0, which by the listed codes asks to join, so leaving must be
     * requested by setting 1 explicitly.
     */
    private int updateType; //更新操作,0-请求加入会议， 1-请求退出会议
    private String confUserCode;  //用户信息

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getConfUserId() {
        return confUserId;
    }

    public void setConfUserId(String confUserId) {
        this.confUserId = confUserId;
    }

    public String getConfPwd() {
        return confPwd;
    }

    public void setConfPwd(String confPwd) {
        this.confPwd = confPwd;
    }

    public int getAcctType() {
        return acctType;
    }

    public void setAcctType(int acctType) {
        this.acctType = acctType;
    }

    public int getConfLang() {
        return confLang;
    }

    public void setConfLang(int confLang) {
        this.confLang = confLang;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getConfUserCode() {
        return confUserCode;
    }

    public void setConfUserCode(String confUserCode) {
        this.confUserCode = confUserCode;
    }
}
