/*
 * Holds the parameters sent to join a conference. They are built from an SDK-side join request
 * whose values the constructor copies field by field. After that, the getters and setters read and
 * replace single fields, with no validation or derived state. Whatever the SDK request carries,
 * including nulls, is what this object holds.
 */
package com.cydelix.http.biz.req;

import com.cydelix.sdk.SDKJoinConferenceReq;
import com.cydelix.tangmeeting.util.SystemUtils;

public class JoinConferenceReq {

    private String userId;// 用户id(UId)
    private String name;// 用户名
    private String email;// 用户email
    /**
     * The conference password is kept as plain text and handed out unchanged by getPcode.
     */
    private String pcode;// 会议密码
    private String iconUrl;// 用户icon路径
    private String conferenceId;// 会议号
    private String from;// MC Html传入，用来区别由instant参数带过去的域名
    private String ucDomain;// uc域名
    private int appId = 6;
    private int clientType = 6;// 设备类型
    private String reqFrom; // 请求来源， INTERNAL(内部) /EXTERNAL(外部)
    private String tempUserId;// 临时userId
    private String countryCode;// 国家编号，用于国际话务进行区分
    private int joinConfType = 0;// 加入会议的方式
    private String clientOsFrom = "android";// 平台名称
    /**
     * SystemUtils.getAppVersion() runs as each object is created, before the constructor body,
     * which then assigns clientCurrentVersion from the SDK request instead.
     */
    private String clientCurrentVersion = SystemUtils.getAppVersion();// 当前版本号

    /**
     * Copies all sixteen fields straight from the SDK request with no checks or trimming. A null
     * argument throws NullPointerException at the first getter call, and null strings in the
     * request stay null here.
     */
    public JoinConferenceReq(SDKJoinConferenceReq joinConferenceReq) {
        this.userId = joinConferenceReq.getUserId();
        this.name = joinConferenceReq.getName();
        this.email = joinConferenceReq.getEmail();
        this.pcode = joinConferenceReq.getPcode();
        this.iconUrl = joinConferenceReq.getIconUrl();
        this.conferenceId = joinConferenceReq.getConferenceId();
        this.from = joinConferenceReq.getFrom();
        this.ucDomain = joinConferenceReq.getUcDomain();
        this.appId = joinConferenceReq.getAppId();
        this.clientType = joinConferenceReq.getClientType();
        this.reqFrom = joinConferenceReq.getReqFrom();
        this.tempUserId = joinConferenceReq.getTempUserId();
        this.countryCode = joinConferenceReq.getCountryCode();
        this.joinConfType = joinConferenceReq.getJoinConfType();
        this.clientOsFrom = joinConferenceReq.getClientOsFrom();
        this.clientCurrentVersion = joinConferenceReq.getClientCurrentVersion();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Like every setter below, this stores the given value as is, so null or empty input is
     * accepted and replaces the copied value.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getUcDomain() {
        return ucDomain;
    }

    public void setUcDomain(String ucDomain) {
        this.ucDomain = ucDomain;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * appId and clientType are plain ints with no range check, so zero or negative values are
     * stored as given.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getReqFrom() {
        return reqFrom;
    }

    public void setReqFrom(String reqFrom) {
        this.reqFrom = reqFrom;
    }

    public String getTempUserId() {
        return tempUserId;
    }

    public void setTempUserId(String tempUserId) {
        this.tempUserId = tempUserId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getJoinConfType() {
        return joinConfType;
    }

    /**
     * joinConfType is an int code that this class never interprets, so any value passes through
     * unchanged.
     */
    public void setJoinConfType(int joinConfType) {
        this.joinConfType = joinConfType;
    }

    public String getClientOsFrom() {
        return clientOsFrom;
    }

    public void setClientOsFrom(String clientOsFrom) {
        this.clientOsFrom = clientOsFrom;
    }

    public String getClientCurrentVersion() {
        return clientCurrentVersion;
    }

    /**
     * Replaces the version taken from the SDK request; a null clears it.
     */
    public void setClientCurrentVersion(String clientCurrentVersion) {
        this.clientCurrentVersion = clientCurrentVersion;
    }
}
